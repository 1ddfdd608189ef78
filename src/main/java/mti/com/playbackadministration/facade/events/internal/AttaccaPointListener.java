package mti.com.playbackadministration.facade.events.internal;

import mti.com.playbackadministration.error.PlaybackException;

/**
 * An interface to an object that can subscribe to be called when the attacca point is encountered
 * on an ongoing song.
 */
public  interface AttaccaPointListener {
    /**
     * May throw PlaybackException, for example when the following song cannot start.
     */
    void handleAttaccaPoint() throws PlaybackException;
}
