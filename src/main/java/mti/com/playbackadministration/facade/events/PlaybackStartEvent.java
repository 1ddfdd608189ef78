/*
 * Marker interface for start notifications; adds nothing to SongStartStopEvent.
 */
package mti.com.playbackadministration.facade.events;

import mti.com.playbackadministration.facade.events.internal.SongStartStopEvent;

public interface PlaybackStartEvent extends SongStartStopEvent {
}
