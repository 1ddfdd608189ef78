package mti.com.playbackadministration.facade.events;

/**
 * An interface to an object that can subscribe to be called whenever playback of a song has stopped.
 */
public interface PlaybackStopListener {
    /**
     * Receives the index of the song whose playback stopped.
     */
    void accept(PlaybackStopEvent playbackStopEvent);
}
