/*
 * Public control surface of the playback engine. It covers transport (play, stop), song selection,
 * practice loops, seeking by measure and beat, and per-song edits: cuts, attacca, transposition,
 * repeats, tempo changes and track adjustments. It also covers state queries and listener
 * registration. It extends AttaccaPointListener, so every implementer also receives attacca point
 * callbacks. Most operations declare PlaybackException; the state queries and listener
 * registrations do not.
 */
package mti.com.playbackadministration.sequencer;

import mti.com.playbackadministration.error.PlaybackException;
import mti.com.playbackadministration.facade.IsPlayingResponse;
import mti.com.playbackadministration.facade.PlayBackState;
import mti.com.playbackadministration.facade.PracticeLoop;
import mti.com.playbackadministration.facade.SongAttacca;
import mti.com.playbackadministration.facade.SongCut;
import mti.com.playbackadministration.facade.SongRepeat;
import mti.com.playbackadministration.facade.SongTempoChange;
import mti.com.playbackadministration.facade.SongTrackAdjustments;
import mti.com.playbackadministration.facade.SongTranspose;
import mti.com.playbackadministration.facade.TrackAdjustment;
import mti.com.playbackadministration.facade.events.AttaccaStartedSongListener;
import mti.com.playbackadministration.facade.events.BeatListener;
import mti.com.playbackadministration.facade.events.SongEndListener;
import mti.com.playbackadministration.facade.events.TempoChangeListener;
import mti.com.playbackadministration.facade.events.internal.AttaccaPointListener;

public interface SequencerControl extends AttaccaPointListener {
    void play() throws PlaybackException;
    void stop() throws PlaybackException;
    void pickSong(final int index) throws PlaybackException;
    void insertPracticeLoop(final PracticeLoop practiceLoop) throws PlaybackException;
    void clearPracticeLoop() throws PlaybackException;
    /**
     * The measure is passed as a String, while the beat is an int.
     */
    void goToMeasureBeat(final String measure, final int beat) throws PlaybackException;
    void endRepeat() throws PlaybackException;
    /**
     * Like the other apply and adjust methods, this takes an int index alongside its settings,
     * matching the index type of pickSong and getPlayingSongIndex.
     */
    void applyCuts(final int index, final SongCut[] songCuts) throws PlaybackException;
    void applyAttacca(final int index, final SongAttacca songAttacca) throws PlaybackException;
    void applyTransposition(final int index, final SongTranspose transposition) throws PlaybackException;
    void applyRepeats(final int index, final SongRepeat[] repeats) throws PlaybackException;
    void applyTempoChange(final int index, final SongTempoChange tempoChange) throws PlaybackException;
    int getPlayingSongIndex();
    PlayBackState sequencerState();
    IsPlayingResponse isSongPlaying();
    /**
     * The listener methods only add; this interface offers no way to remove a listener.
     */
    void addToBeatListeners(final BeatListener beatListener);
    void addToAttaccaStartedSongListeners(final AttaccaStartedSongListener attaccaStartedSongListener);
    void addToTempoChangeListeners(final TempoChangeListener tempoChangeListener);
    void addToSongEndListeners(final SongEndListener songEndListener);
    void adjustTrack(final int index, final int channel, final TrackAdjustment trackAdjustment) throws PlaybackException;
    void adjustTracks(final SongTrackAdjustments songTrackAdjustments) throws PlaybackException;
}
