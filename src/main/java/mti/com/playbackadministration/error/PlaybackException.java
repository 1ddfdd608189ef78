package mti.com.playbackadministration.error;

/**
 * Thrown to indicate some exception occured in the playback engine.
 */
public class PlaybackException extends Exception {
    /**
     * Checked exception for every failure the facade reports, so callers must handle playback
     * errors explicitly.
     */
    public PlaybackException() {
        super();
    }

    public PlaybackException(String message) {
        super(message);
    }

    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlaybackException(Throwable cause) {
        super(cause);
    }
}
