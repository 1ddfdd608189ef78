package mti.com.playbackadministration.facade;

/**
 * User setting for one sequence track; a track that is not enabled is muted.
 */
public class TrackAdjustment {
    /**
     * JS sends this as {enabled: boolean} under each track key.
     */
    private boolean enabled;

    public TrackAdjustment(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
