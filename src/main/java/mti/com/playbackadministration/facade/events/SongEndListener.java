package mti.com.playbackadministration.facade.events;

/**
 * An interface to an object that can subscribe to be called when the end of a song is encountered
 */
public interface SongEndListener {
    /**
     * Receives the index of the song that has just ended.
     */
    void accept(SongEndEvent songEndEvent);
}
