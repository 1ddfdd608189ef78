package mti.com.playbackadministration.facade;

/**
 * This enum replaces while supporting JavaScript boolean data.
 */
public enum IsPlayingResponse {
    /**
     * Callers receive a named value instead of a raw boolean.
     */
    YES,NO
}
