package mti.com.playbackadministration.facade;

/**
 * Tempo factor applied to a song's written tempo; 1 plays it as written.
 */
public class SongTempoChange {
    /**
     * No range check: zero or negative factors are stored as given.
     */
    private float factor;

    public SongTempoChange(float factor) {
        this.factor = factor;
    }

    public float getFactor() {
        return factor;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }
}
