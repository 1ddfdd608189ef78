/*
 * Holds the target tick of a jump, fixed when constructed.
 */
package mti.com.playbackadministration.sequencer;

public class JumpToEvent {
    private final long toTick;

    public JumpToEvent(long toTick) {
        this.toTick = toTick;
    }

    public long getToTick() {
        return toTick;
    }
}
