/*
 * Marker interface for stop notifications; adds nothing to SongStartStopEvent.
 */
package mti.com.playbackadministration.facade.events;

import mti.com.playbackadministration.facade.events.internal.SongStartStopEvent;

public interface PlaybackStopEvent extends SongStartStopEvent {
}
