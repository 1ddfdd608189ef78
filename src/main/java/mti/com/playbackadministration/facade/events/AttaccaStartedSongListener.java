/*
 * Single-method callback for AttaccaStartedSongEvent, usable as a lambda.
 */
package mti.com.playbackadministration.facade.events;

public interface AttaccaStartedSongListener {
    void accept(AttaccaStartedSongEvent attaccaStartedSongEvent);
}
