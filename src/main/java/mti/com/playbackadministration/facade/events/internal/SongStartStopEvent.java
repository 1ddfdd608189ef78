/*
 * Common parent of start and stop events, exposing only the song index.
 */
package mti.com.playbackadministration.facade.events.internal;

public interface SongStartStopEvent {
    int getSongIndex();
}
