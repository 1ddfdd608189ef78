/*
 * Concrete stop event; SongIndexEvent supplies the getSongIndex that PlaybackStopEvent requires
 * through SongStartStopEvent.
 */
package mti.com.playbackadministration.facade.events.internal;

import mti.com.playbackadministration.facade.events.PlaybackStopEvent;

public class PlaybackStopedEvent extends SongIndexEvent implements PlaybackStopEvent {
    public PlaybackStopedEvent(int songIndex) {
        super(songIndex);
    }
}
