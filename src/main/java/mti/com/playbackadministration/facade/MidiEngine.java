/*
 * Implements the playback facade by delegating to two collaborators built in the constructor: a
 * mutable show repository that stores the loaded songs and their edits, and a sequencer control
 * that reads the same repository through its read-only view. Each edit method writes the
 * repository first and then informs the sequencer, so the stored show keeps the change even if the
 * sequencer call throws. Start and stop listeners are kept here and fired after the sequencer call
 * returns. Tempo, beat, attacca and song-end listeners are handed straight to the sequencer
 * control.
 */
package mti.com.playbackadministration.facade;

import java.util.ArrayList;
import java.util.List;

import mti.com.playbackadministration.DebugLog;
import mti.com.playbackadministration.error.PlaybackException;
import mti.com.playbackadministration.facade.events.AttaccaStartedSongListener;
import mti.com.playbackadministration.facade.events.BeatListener;
import mti.com.playbackadministration.facade.events.PlaybackStartListener;
import mti.com.playbackadministration.facade.events.PlaybackStopListener;
import mti.com.playbackadministration.facade.events.SongEndListener;
import mti.com.playbackadministration.facade.events.TempoChangeListener;
import mti.com.playbackadministration.facade.events.internal.PlaybackStartedEvent;
import mti.com.playbackadministration.facade.events.internal.PlaybackStopedEvent;
import mti.com.playbackadministration.repository.MutableShowRepository;
import mti.com.playbackadministration.repository.ReadOnlyShowRepository;
import mti.com.playbackadministration.repository.ShowRepository;
import mti.com.playbackadministration.sequencer.SequencerControl;
import mti.com.playbackadministration.sequencer.StandardSequencerControl;

public class MidiEngine implements IMidiFramework {

    // Translates Data into high level events
    private final MutableShowRepository showRepository;

    /**
     * Receives every playback command and most listener registrations, and reads show data through
     * the same object as showRepository.
     */
    private final SequencerControl sequencerControl;
    /**
     * Listeners owned by the engine itself are notified in insertion order; null is rejected at
     * registration, but duplicates are kept.
     */
    private final List<PlaybackStartListener> playbackStartListeners;
    private final List<PlaybackStopListener> playbackStopListeners;

    /**
     * Creates everything eagerly, and any exception thrown during construction is logged and
     * rethrown as a PlaybackException with the original as its cause.
     */
    public MidiEngine(final String assetsPath) throws PlaybackException {
        try {
            playbackStartListeners = new ArrayList<>();
            playbackStopListeners = new ArrayList<>();
            // All initialization of dependencies should happen here
            // its important to know that if any of these throw an error
            // then the playback engine is considered in a corrupted state
            // and the application will not recover from this and need to be restarted.
            showRepository = new ShowRepository();
            // The cast requires ShowRepository to also implement ReadOnlyShowRepository; otherwise
            // the ClassCastException would surface as a PlaybackException from the catch below.
            sequencerControl = new StandardSequencerControl((ReadOnlyShowRepository) showRepository);
        }catch(final Exception ex) {
            DebugLog.e("MidiEngine", ex);
            throw new PlaybackException(ex);
        }
    }

    @Override
    public void inBackground() {

    }

    @Override
    public void inForeground() {

    }

    @Override
    public void shutdown() {

    }

    @Override
    public void loadSongList(Song[] songList) throws PlaybackException {
        showRepository.loadShow(songList);

    }

    @Override
    public void selectSong(int index) throws PlaybackException {
        sequencerControl.pickSong(index);
    }

    @Override
    public void applyTempoChangeToSong(final int index, final SongTempoChange change) throws PlaybackException {
        DebugLog.d("MidiEngine", "Tempo change is : " +  ((change == null) ? "is null": change.getFactor()));
        // A missing change or a factor of zero or below returns silently, leaving both the
        // repository and the sequencer untouched; for example, a factor of 0 returns here without
        // an error.
        if (change ==  null || change.getFactor() <= 0) {
            return;
        }
        // Only the factor is stored in the repository, while the sequencer receives the whole
        // change object.
        showRepository.setTempoFactor(index, change.getFactor());
        //update song as well
        sequencerControl.applyTempoChange(index, change);
    }

    @Override
    public void applyTranspositionToSong(final int index, final SongTranspose transpose) throws PlaybackException {
       // Unlike the tempo path, the transpose is passed on without a null check, so handling null
       // is left to the repository and the sequencer.
       showRepository.overrideTranspose(index, transpose);
       sequencerControl.applyTransposition(index, transpose);
    }

    @Override
    public void applyCutsToSong(final int index, final SongCut[] cuts) throws PlaybackException {
        showRepository.modifySongCuts(index, cuts);
        // inform the current song
        sequencerControl.applyCuts(index, cuts);
    }

    @Override
    public void applyRepeatsToSong(final int index, final SongRepeat[] repeats) throws PlaybackException {
        showRepository.modifyRepeats(index, repeats);
        sequencerControl.applyRepeats(index, repeats);
    }

    @Override
    public void applyAttaccaToSong(final int index, final SongAttacca attacca) throws PlaybackException {
        showRepository.modifyAttacca(index, attacca);
        //inform the current song
        sequencerControl.applyAttacca(index, attacca);
    }

    @Override
    public void adjustTracksForSong(final SongTrackAdjustments adjustments) throws PlaybackException {
        // A null adjustment set is ignored.
        if (adjustments ==  null) {
            return;
        }
        showRepository.setTrackAdjustments(adjustments);
        sequencerControl.adjustTracks(adjustments);
    }

    @Override
    public void adjustTracksForSongs(final SongTrackAdjustments[] adjustments) throws PlaybackException {
        if (adjustments == null || adjustments.length == 0) {
            return;
        }
        // The entry for the song now playing is held back and applied after all others, so the
        // live song is updated last. For example, with playing index 2 and entries for songs 0, 2
        // and 5, songs 0 and 5 are applied in the loop and song 2 after it.
        final int playingIndex = sequencerControl.getPlayingSongIndex();
        SongTrackAdjustments playingCopy = null;
        for(int i = 0; i< adjustments.length; i++) {
            // If several entries share the playing index, only the last one seen is applied.
            if (adjustments[i].getSongIndex() == playingIndex) {
                playingCopy= adjustments[i];
            } else {
                // for non copy songs
                adjustTracksForSong(adjustments[i]);
            }
        }
        // No entry matched the playing song, so every entry was already applied inside the loop.
        if (playingCopy == null) {
            return;
        }
        adjustTracksForSong(playingCopy); // finalize apply
    }

    @Override
    public void adjustTrackForSong(final int index, final int trackIndex, final TrackAdjustment adjustment) throws PlaybackException {
       showRepository.modifyTrackAdjustment( index, trackIndex, adjustment);
       sequencerControl.adjustTrack(index, trackIndex, adjustment);
    }

    @Override
    public PlayBackState playerState() {
        return sequencerControl.sequencerState();
    }

    @Override
    public IsPlayingResponse isSongPlaying() {
        return sequencerControl.isSongPlaying();
    }

    @Override
    public void startPlayback() throws PlaybackException{
        // Listeners fire only after play() returns, so none are notified if it throws.
        sequencerControl.play();
        firePlaybackStartEvent();
    }

    @Override
    public void stopPlayback() throws PlaybackException {
        // As with start, the stop listeners are skipped if stop() throws.
        sequencerControl.stop();
        firePlaybackStoppedEvent();
    }

    @Override
    public void endRepeat() throws PlaybackException {
        sequencerControl.endRepeat();
    }

    @Override
    public void jumpToMeasureBeat(String measure, int beat) throws PlaybackException {
        sequencerControl.goToMeasureBeat(measure, beat);
    }

    @Override
    public void addToTempoChangeListeners(TempoChangeListener listener) {

        // Null tempo listeners are dropped here, while the beat, attacca and song-end
        // registrations pass their argument through unchecked.
        if (listener ==  null) {return;}
        sequencerControl.addToTempoChangeListeners(listener);
    }

    @Override
    public void addToBeatListeners(BeatListener listener) {
        sequencerControl.addToBeatListeners(listener);
    }

    @Override
    public void addToAttaccaStartedSongListeners(AttaccaStartedSongListener listener) {
        sequencerControl.addToAttaccaStartedSongListeners(listener);
    }

    @Override
    public void addToPlaybackStartListeners(PlaybackStartListener listener) {
        if (listener == null) {
            return;
        }
        playbackStartListeners.add(listener);
    }

    @Override
    public void addToPlaybackStopListeners(PlaybackStopListener listener) {
        if (listener ==  null) {
            return;
        }
        playbackStopListeners.add(listener);
    }

    @Override
    public void addToSongEndListeners(SongEndListener listener) {
        sequencerControl.addToSongEndListeners(listener);
    }

    @Override
    public void definePracticeLoop(final PracticeLoop loop) throws PlaybackException {
        sequencerControl.insertPracticeLoop(loop);
    }

    @Override
    public void clearPracticeLoop() throws PlaybackException {
        sequencerControl.clearPracticeLoop();
    }

    private void firePlaybackStartEvent() {
        if (isBlank(playbackStartListeners)) {return;}
        // Each listener gets its own event, built with the playing song index read when that event
        // is created.
        for(PlaybackStartListener listener: playbackStartListeners) {
            listener.accept(new PlaybackStartedEvent(sequencerControl.getPlayingSongIndex()));
        }
    }

    private void firePlaybackStoppedEvent() {
        if (isBlank(playbackStopListeners)){return;}
        for(final PlaybackStopListener listener: playbackStopListeners) {
            listener.accept(new PlaybackStopedEvent(sequencerControl.getPlayingSongIndex()));
        }
    }

    private boolean isBlank(List<?> list) {
        return (list ==  null) || (list.isEmpty());
    }
}
