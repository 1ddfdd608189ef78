/*
 * Callback interface that receives a JumpToEvent carrying a target tick.
 */
package mti.com.playbackadministration.sequencer;

public interface JumpToEventListener {
    void jumpTo(final JumpToEvent jumpToEvent);
}
