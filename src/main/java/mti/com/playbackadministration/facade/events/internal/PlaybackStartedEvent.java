/*
 * Concrete start event; SongIndexEvent supplies the getSongIndex that PlaybackStartEvent requires
 * through SongStartStopEvent.
 */
package mti.com.playbackadministration.facade.events.internal;

import mti.com.playbackadministration.facade.events.PlaybackStartEvent;

public class PlaybackStartedEvent extends SongIndexEvent implements PlaybackStartEvent {
    public PlaybackStartedEvent(int songIndex) {
        super(songIndex);
    }
}
