package mti.com.playbackadministration.facade.events;

/**
 * An interface to an object that can subscribe to be called whenever playback of a song has commenced.
 */
public interface PlaybackStartListener {
    /**
     * Receives the index of the song whose playback began.
     */
    void accept(PlaybackStartEvent playbackStartEvent);
}
