package mti.com.playbackadministration.facade.events;

import java.util.EventListener;

/**
 * An interface to an object that can subscribe to be called whenever the system
 * has reached a particular beat
 */
public interface BeatListener extends EventListener {
    /**
     * Called once for each beat reached, with its measure and beat.
     */
    void acceptBeat(BeatEvent beatEvent);
}
