/*
 * Drives MIDI playback of one song at a time from a show repository and applies live changes to
 * it: tempo, transposition, cuts, repeats, practice loops, attacca and track mutes. Selecting a
 * song tears down and rebuilds the sequencer, virtual device, receiver and start/stop helper, then
 * builds a fresh temporal event checker that inherits the old checker's listeners. During
 * playback, control meta messages from the sequencer are handed to that checker on the main
 * thread. The checker calls back through jumpTo and handleAttaccaPoint to move within a song or
 * advance to the next one. Most change methods follow one pattern: ignore other songs, update the
 * sequence, and if the sequencer is running, stop it, apply the change and restart from the
 * stopped tick.
 */
package mti.com.playbackadministration.sequencer;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.selronia.javax.sound.midi.InvalidMidiDataException;
import jp.selronia.javax.sound.midi.MetaEventListener;
import jp.selronia.javax.sound.midi.MetaMessage;
import jp.selronia.javax.sound.midi.MidiSystem;
import jp.selronia.javax.sound.midi.MidiUnavailableException;
import jp.selronia.javax.sound.midi.RefreshableSequencer;
import jp.selronia.javax.sound.midi.Sequence;

import mti.com.playbackadministration.ByteUtils;
import mti.com.playbackadministration.DebugLog;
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
import mti.com.playbackadministration.facade.events.AttaccaStartedSongEvent;
import mti.com.playbackadministration.facade.events.AttaccaStartedSongListener;
import mti.com.playbackadministration.facade.events.BeatEvent;
import mti.com.playbackadministration.facade.events.BeatListener;
import mti.com.playbackadministration.facade.events.SongEndEvent;
import mti.com.playbackadministration.facade.events.SongEndListener;
import mti.com.playbackadministration.facade.events.TempoChangeEvent;
import mti.com.playbackadministration.facade.events.TempoChangeListener;
import mti.com.playbackadministration.facade.events.internal.AttaccaPointListener;
import mti.com.playbackadministration.facade.events.internal.MetaMessageTypes;
import mti.com.playbackadministration.repository.ReadOnlyPlaybackShaping;
import mti.com.playbackadministration.repository.ReadOnlyShowRepository;
import mti.com.playbackadministration.repository.SequencerControlParameters;
import mti.com.playbackadministration.score.MetronomeTimeline;
import mti.com.playbackadministration.score.MidiEventReceiver;
import mti.com.playbackadministration.score.SequenceTemporalEventChecker;
import mti.com.playbackadministration.score.StandardCutZoneDetermination;
import mti.com.playbackadministration.score.TemporalEventCheckerConfiguration;
import mti.com.playbackadministration.score.TickRange;
import mti.com.playbackadministration.score.VirtualDevice;

public class StandardSequencerControl implements SequencerControl, JumpToEventListener, MetaEventListener{
	
	/**
	 * Replaced on every song selection by transitionToNewSequencer, so other objects holding the
	 * previous instance do not see later songs.
	 */
	private RefreshableSequencer sequencer;
	private VirtualDevice virtualDevice;
	private MidiEventReceiver midiEventReceiver;
	private SequenceTemporalEventChecker sequenceTemporalEventChecker;
	/**
	 * Built with a null metronome timeline here; it only gets a real timeline once a song is
	 * picked.
	 */
	private SequencerStartStop sequencerStartStop;
	private final ReadOnlyShowRepository showRepository;
	/**
	 * Index of the song whose parameters the apply methods act on; calls naming any other index
	 * return without effect.
	 */
	private int playingSongIndex = 0;
	/**
	 * Zero means no pause to resume from, so a stop at tick 0 is indistinguishable from never
	 * having played.
	 */
	private long pausedAtTickPosition = 0;
	private final List<AttaccaStartedSongListener> attaccaStartedSongListeners = new ArrayList<AttaccaStartedSongListener>();
	
	/**
	 * Wires the receiver into the virtual device and registers this object as both meta listener
	 * and checker callback before opening the sequencer; any failure is logged and rethrown as a
	 * PlaybackException.
	 */
	public StandardSequencerControl(final ReadOnlyShowRepository showRepository) throws PlaybackException{
		try{
			this.showRepository = showRepository;
			this.sequencer = (RefreshableSequencer) MidiSystem.getSequencer();
			this.virtualDevice = new VirtualDevice();
			this.midiEventReceiver = new MidiEventReceiver();
			virtualDevice.addReceiver(midiEventReceiver);
			sequencer.addMetaEventListener(this);
			sequenceTemporalEventChecker = new SequenceTemporalEventChecker();
			sequenceTemporalEventChecker.setSequencer(sequencer);
			sequenceTemporalEventChecker.addAttaccaPointListener(this);
			sequenceTemporalEventChecker.addToJumpToEventListeners(this);
			sequencerStartStop = new StandardSequencerStartStop(sequencer, null);
			MidiSystem.addMidiDevice(virtualDevice);
			sequencer.open();
		}catch (final Exception e) {
			DebugLog.e("StdSequencerControl", e);
			throw new PlaybackException(e);
		}
	}
	
	@Override
	public void meta(@NonNull final MetaMessage message) {
		// Both control message types carry a tick position after a leading byte that is skipped;
		// the remaining bytes are converted by ByteUtils.
		if(message.getType() == MetaMessageTypes.PLAYBACK_CONTROL_MESSAGE){
			final byte[] data = message.getData();
			final byte[] tickPositionBytes = Arrays.copyOfRange(data, 1, data.length);
			final long tickPosition = ByteUtils.bytesToLong(tickPositionBytes);
			DebugLog.d("StdSequencerControl", "********** PLAYBACK_CONTROL_MESSAGE received at " + tickPosition);
			//this makes sure this on Main Thread
			class TickChecker implements Runnable{
				private StandardSequencerControl controller;
				private long tickPosition;
				
				TickChecker(final StandardSequencerControl controller, final long tickPosition) {
					this.controller = controller;
					this.tickPosition = tickPosition;
				}
				
				@Override
				public void run() {
					if(controller.sequenceTemporalEventChecker != null){
						try {
							controller.sequenceTemporalEventChecker.checkTick(tickPosition);
						} catch (PlaybackException e) {
							DebugLog.e("StdSequencerControl", e);
						}
					}
				}
			}
			
			// Posting hands the check to the main looper instead of running it on the thread that
			// delivered the meta event; errors are only logged there.
			new Handler(Looper.getMainLooper()).post(new TickChecker(this, tickPosition));
		}
		//this is where we handle the jump to be muted message
		else if(message.getType() == MetaMessageTypes.PRE_JUMP_MUTE_MESSAGE){
			final byte[] data = message.getData();
			final byte[] tickPositionBytes = Arrays.copyOfRange(data, 1, data.length);
			final long tickPosition = ByteUtils.bytesToLong(tickPositionBytes);
			DebugLog.d("StdSequencerControl", "********** PRE_JUMP_MUTE_MESSAGE received at " + tickPosition);
			//this makes sure this on Main Thread
			class PreJumpMuteChecker implements Runnable{
				private StandardSequencerControl controller;
				private long tickPosition;
				
				PreJumpMuteChecker(final StandardSequencerControl controller, final long tickPosition) {
					this.controller = controller;
					this.tickPosition = tickPosition;
				}
				
				@Override
				public void run() {
					if(controller.sequenceTemporalEventChecker != null){
						try {
							controller.sequenceTemporalEventChecker.checkPreJumpMute(tickPosition);
						} catch (PlaybackException e) {
							DebugLog.e("StdSequencerControl", e);
						}
					}
				}
			}
			// Same hand-off as the tick check, but the checker decides whether to mute ahead of a
			// jump.
			new Handler(Looper.getMainLooper()).post(new PreJumpMuteChecker(this, tickPosition));
		}
	}
	
	@Override
	public void pickSong(final int songIndex) throws PlaybackException {
		pickSong(songIndex, false);
	}
	
	/**
	 * Order matters: positional changes get their MIDI ticks before custom events are ensured. The
	 * new sequencer must exist before the sequence and shaping are applied. The checker is built
	 * last because it captures the current sequencer, start/stop helper and sequence.
	 */
	private void pickSong(final int songIndex, final boolean startSequencer) throws PlaybackException{
		try {
			sequencerStartStop.stop();
			final SequencerControlParameters controlParams = showRepository.sequenceControlParameters(songIndex);
			controlParams.augmentPositionalChangesWithMidiTicks();
			if(controlParams.ensureCustomEventsForChanges()){
				refreshSequencer(controlParams.getSequence());
			}
			transitionToNewSequencer(virtualDevice, midiEventReceiver, 
					sequencerStartStop, controlParams.metronomeTimeline());
			// A newly picked song never resumes from the previous song's pause point.
			pausedAtTickPosition = 0;
			this.playingSongIndex = songIndex;
			newSequencePlaybackState(controlParams);
			createTemporalEventChecker(controlParams.getShaping(), getPlayingSongIndex());
			// A practice section carried over from the previous checker is dropped so it does not
			// apply to the new song.
			sequenceTemporalEventChecker.clearPracticeLoop();
			// Listeners hear the tempo at the start of the new song, with the shaping's tempo
			// factor applied.
			fireTempoEvent(controlParams.getShaping(), getTempoChangeListeners(), 0);
			DebugLog.d("StdSequencerControl", "****** Successfully selected song @ index : " + songIndex);
			if(startSequencer){
				startSequencerFrom(controlParams.getSequence(), 0);
			}
		} catch (InvalidMidiDataException e) {
			DebugLog.e("StdSequencerControl", e);
			throw new PlaybackException(e);
		} catch (MidiUnavailableException e) {
			DebugLog.e("StdSequencerControl", e);
			throw new PlaybackException(e);
		}
	}

	@Override
	public void applyTempoChange(final int songIndex, final SongTempoChange songTempoChange) throws PlaybackException {
		try {
			sequenceValidation();
			if(playingSongIndex != songIndex){
				return;
			}
			final SequencerControlParameters songParameters = this.showRepository.sequenceControlParameters(songIndex);
			final ReadOnlyPlaybackShaping shaping = songParameters.getShaping();
			final Sequence sequence = songParameters.getSequence();
			if(!sequencer.isRunning()){
				sequencer.setTempoFactor(shaping.tempoFactor());
				sequencer.setSequence(sequence);
				return;
			}
			final long stoppedAtTickPosition = stopSequencer();
			sequencer.setTempoFactor(shaping.tempoFactor());
			startSequencerFrom(sequence, stoppedAtTickPosition);
		} catch (InvalidMidiDataException e) {
			DebugLog.e("StdSequencerControl", e);
			throw new PlaybackException(e);
		}
	}

	@Override
	public void applyTransposition(final int songIndex, final SongTranspose songTranspose) throws PlaybackException {
		if(playingSongIndex != songIndex){
			return;
		}
		
		final SequencerControlParameters songParameters = this.showRepository.sequenceControlParameters(songIndex);
		// The step change is set on the live receiver, so notes passing through it are shifted
		// even before any restart.
		midiEventReceiver.setStepChange(songParameters.getShaping().transpositionHalfSteps());
		if(!sequencer.isRunning()){
			return;
		}
		// Restarts from the stopped tick so the transposed receiver takes over mid-song without
		// losing position.
		restartSequencer(songParameters.getSequence());
	}

	@Override
	public void applyCuts(final int songIndex, final SongCut[] cuts) throws PlaybackException {
		if(playingSongIndex != songIndex){
			return;
		}
		// Cut zones come from the passed cuts, while the sequence and custom events come from the
		// repository's current parameters for the song.
		final StandardCutZoneDetermination cutZoneDetermination = new StandardCutZoneDetermination(cuts);
		final SequencerControlParameters songParameters = this.showRepository.sequenceControlParameters(songIndex);
		if(songParameters.ensureCustomEventsForChanges()){
			refreshSequencer(songParameters.getSequence());
		}
		// The checker only receives the new zones while playback is stopped, so it never evaluates
		// a half-applied change.
		if(!sequencer.isRunning()){
			sequenceTemporalEventChecker.setCutZoneDetermination(cutZoneDetermination);
			return;
		}
		final long stoppedAtTickPosition = stopSequencer();
		sequenceTemporalEventChecker.setCutZoneDetermination(cutZoneDetermination);
		startSequencerFrom(songParameters.getSequence(), stoppedAtTickPosition);
	}

	@Override
	public void applyRepeats(final int songIndex, final SongRepeat[] repeats) throws PlaybackException {
		if(playingSongIndex != songIndex){
			return;
		}
		// Any active practice section is kept and passed into the replacement repetition, so
		// changing repeats does not cancel a practice loop.
		final SectionRepetition sectionRepetition = this.sequenceTemporalEventChecker.getSectionRepetition();
		final TickRange practiceLoopSection = sectionRepetition != null 
				? sectionRepetition.getPracticeSection() 
				: null;
		final StandardSectionRepetition newSectionRepetition = new StandardSectionRepetition(sequencerStartStop, 
				sequencer.getSequence(), repeats, practiceLoopSection);
		final SequencerControlParameters songParameters = this.showRepository.sequenceControlParameters(songIndex);
		if(songParameters.ensureCustomEventsForChanges()){
			refreshSequencer(songParameters.getSequence());
		}
		if(!sequencer.isRunning()){
			sequenceTemporalEventChecker.setSectionRepetition(newSectionRepetition);
			return;
		}
		final long stoppedAtTickPosition = stopSequencer();
		sequenceTemporalEventChecker.setSectionRepetition(newSectionRepetition);
		startSequencerFrom(songParameters.getSequence(), stoppedAtTickPosition);
	}

	@Override
	public void insertPracticeLoop(final PracticeLoop practiceLoop) throws PlaybackException {
		validatePracticeLoop(practiceLoop);
		final SequencerControlParameters songParameters = this.showRepository.sequenceControlParameters(playingSongIndex);
		final MetronomeTimeline metronomeTimeline = songParameters.metronomeTimeline();
		// Measures are resolved to ticks at beat 0; -1 means the timeline has no such measure.
		final long practiceLoopStartPosition = metronomeTimeline.tickPosition(practiceLoop.getStartMeasure(), 0);
		final long practiceLoopEndPosition = metronomeTimeline.tickPosition(practiceLoop.getEndMeasure(), 0);
		if(practiceLoopStartPosition == -1 || practiceLoopEndPosition == -1){
			// If both measures are missing the message names the starting one, since that is
			// tested first.
			throw new PlaybackException("Could not locate " + (practiceLoopStartPosition == -1 ? "starting" : "ending") + " measure.");
		}
		final TickRange practiceLoopSection = new TickRange(practiceLoopStartPosition, practiceLoopEndPosition);
		// Returns true when the sequence needed new events for the loop bounds, and only then is
		// the sequencer refreshed.
		if(songParameters.ensureEventsForPracticeLoop(practiceLoopStartPosition, 
				practiceLoopEndPosition)){
			refreshSequencer(songParameters.getSequence());
		}
		if(!sequencer.isRunning()){
			sequenceTemporalEventChecker.activatePracticeLoop(practiceLoopSection);
			return;
		}
		final long stoppedAtTickPosition = stopSequencer();
		sequenceTemporalEventChecker.activatePracticeLoop(practiceLoopSection);
		startSequencerFrom(songParameters.getSequence(), stoppedAtTickPosition);
	}

	@Override
	public void clearPracticeLoop() throws PlaybackException {
		sequenceTemporalEventChecker.clearPracticeLoop();
	}

	@Override
	public PlayBackState sequencerState() {
		if(sequencer.isRunning()){
			return PlayBackState.PLAYING;
		}
		if(pausedAtTickPosition > 0){
			return PlayBackState.PAUSED;
		}
		if(sequenceTemporalEventChecker.songEnded()){
			return PlayBackState.STOPPED;
		}
		return (showRepository.showNotLoaded()) ? PlayBackState.NOTREADY : PlayBackState.READY;
	}

	@Override
	public IsPlayingResponse isSongPlaying() {
		return sequencer.isRunning() ? IsPlayingResponse.YES : IsPlayingResponse.NO;
	}

	@Override
	public void applyAttacca(final int songIndex, final SongAttacca songAttacca) throws PlaybackException {
		if(playingSongIndex != songIndex){
			return;
		}
		final SequencerControlParameters songParameters = this.showRepository.sequenceControlParameters(songIndex);
		if(songParameters.ensureCustomEventsForChanges()){
			refreshSequencer(songParameters.getSequence());
		}
		if(!sequencer.isRunning()){
			sequenceTemporalEventChecker.setAttacca(songAttacca);
			return;
		}
		final long stoppedAtTickPosition = stopSequencer();
		startSequencerFrom(songParameters.getSequence(), stoppedAtTickPosition);
		sequenceTemporalEventChecker.setAttacca(songAttacca);
	}

	@Override
	public void adjustTracks(final SongTrackAdjustments songTrackAdjustments) throws PlaybackException {
		if(playingSongIndex != songTrackAdjustments.getSongIndex()){
			return;
		}
		final SequencerControlParameters songParameters = this.showRepository.sequenceControlParameters(
				songTrackAdjustments.getSongIndex());
		clearMutedTracks();
		muteTracks(songParameters.getShaping());
		refreshSequencer(songParameters.getSequence());
	}

	@Override
	public void adjustTrack(final int songIndex, final int trackIndex, final TrackAdjustment trackAdjustment) throws PlaybackException {
		final SequencerControlParameters songParameters = this.showRepository.sequenceControlParameters(songIndex);
		if(playingSongIndex == songIndex){
			clearMutedTracks();
			muteTracks(songParameters.getShaping());
		}
		if(!sequencer.isRunning()){
			return;
		}
		restartSequencer(songParameters.getSequence());
	}

	@Override
	public void play() throws PlaybackException {
		//ensure information check in for the sequencer
		sequenceValidation();
		// Example: after stop() at tick 960, play resumes at 960; if never paused it starts at 0.
		long jumpToTickPosition = pausedAtTickPosition > 0 ? pausedAtTickPosition : 0;
		// The pause is used up by resuming, so a song that then ends reports STOPPED, not PAUSED.
		pausedAtTickPosition = 0;
		// Clears the checker's record of an ended song so reaching the end again notifies song-end
		// listeners.
		sequenceTemporalEventChecker.resetSongEndEventSent();
		sequencer.setTickPosition(jumpToTickPosition);
		sequencer.start();
	}

	@Override
	public void stop() throws PlaybackException {
		// The tick is taken before stopping so play can resume exactly there; this goes straight
		// to the sequencer, not through the start/stop helper.
		pausedAtTickPosition = sequencer.getTickPosition();
		sequencer.stop();
	}

	@Override
	public void endRepeat() throws PlaybackException {
		sequenceTemporalEventChecker.exitRepeat();
	}

	@Override
	public void goToMeasureBeat(final String measure, final int beat) throws PlaybackException {
		try {
			sequenceValidation();
			final long tickPosition = sequenceTemporalEventChecker.tickPosition(measure, beat);
			final Sequence sequence = sequencer.getSequence();
			if(tickPosition == -1){
				throw new PlaybackException("Position for measure and/or beat not found");
			}
			DebugLog.d("StdSequencerControl", "***** Jumping to Tick position : " + tickPosition);
			// When stopped, the target becomes the pause point so play resumes there. Beat and
			// tempo listeners are told of the new position, since no playback will report it.
			if(!sequencer.isRunning()){
				pausedAtTickPosition = tickPosition;
				sequencerStartStop.jumpTo(sequence, pausedAtTickPosition);
				final List<BeatListener> listeners = sequenceTemporalEventChecker.getBeatListeners();
				if(listeners != null && !listeners.isEmpty()){
					for(final BeatListener beatListener : listeners){
						// Beat 0 is reported to listeners as beat 1.
						beatListener.acceptBeat(new BeatEvent(measure, beat == 0 ? 1 : beat));
					}
				}
				fireTempoEvent(showRepository.sequenceControlParameters(playingSongIndex).getShaping(), 
						getTempoChangeListeners(), pausedAtTickPosition);
				return;
			}
			sequencerStartStop.jumpTo(sequence, tickPosition);
		}catch (Exception e) {
			DebugLog.e("StdSequencerControl", e);
			throw new PlaybackException(e);
		}
	}

	private List<TempoChangeListener> getTempoChangeListeners() {
		return sequenceTemporalEventChecker.getTempoChangeListeners();
	}

	@Override
	public void handleAttaccaPoint() throws PlaybackException {
		final int newSong = playingSongIndex + 1;
		try {
			if(!showRepository.songAvailableForPosition(newSong)){
				sequencerStartStop.stop();
				DebugLog.d("StdSequencerControl", "***** 1.0.1 Next song non-existant so stopping playback ");
				sendOutSongEndEvent();
				return;
			}
			pickSong(newSong, true);
			notifySongAttaccaStartedListeners();
		} catch (PlaybackException e) {
			DebugLog.e("StdSequencerControl", e);
		} catch (final Exception e){
			DebugLog.e("StdSequencerControl", e);
			throw new PlaybackException(e);
		}
	}

	@Override
	public int getPlayingSongIndex() {
		return this.playingSongIndex;
	}
	
	/**
	 * The parameters are the outgoing device, receiver and helper; the fields are then replaced
	 * with new ones. The meta listener is removed first so the closed sequencer no longer delivers
	 * callbacks here.
	 */
	private void transitionToNewSequencer(final VirtualDevice virtualDevice, final MidiEventReceiver midiEventReceiver, 
			final SequencerStartStop sequencerStartStop, final MetronomeTimeline metronomeTimeline) throws MidiUnavailableException {
		// The old sequencer is closed, its device removed and its receiver closed before the new
		// ones are registered.
		sequencerStartStop.stop();
		sequencer.removeMetaEventListener(this);
		sequencer.close();
		MidiSystem.removeMidiDevice(virtualDevice);
		midiEventReceiver.close();
		sequencer = (RefreshableSequencer) MidiSystem.getSequencer();
		this.virtualDevice = new VirtualDevice();
		this.midiEventReceiver = new MidiEventReceiver();
		this.virtualDevice.addReceiver(this.midiEventReceiver);
		sequencer.addMetaEventListener(this);
		MidiSystem.addMidiDevice(this.virtualDevice);
		// The new helper is the first to receive the song's metronome timeline.
		this.sequencerStartStop = new StandardSequencerStartStop(sequencer, metronomeTimeline);
		sequencer.open();
	}
	
	/**
	 * A listener that throws is logged and ends the loop, so later listeners in the list are not
	 * notified.
	 */
	private void sendOutSongEndEvent() {
		try{
			final List<SongEndListener> listeners = sequenceTemporalEventChecker.getSongEndListeners();
			if(listeners != null && !listeners.isEmpty()){
				DebugLog.d("StdSequencerControl", "***** 1.1.1 Notifying interested parties of the song end ");
				for(final SongEndListener listener : listeners){
					listener.accept(new SongEndEvent(playingSongIndex));
				}
			}
		}catch(Exception e){
			DebugLog.e("StdSequencerControl", e);
		}
	}
	
	@Override
	public void addToAttaccaStartedSongListeners(final AttaccaStartedSongListener attaccaStartedSongListener) {
		if(attaccaStartedSongListener != null){
			attaccaStartedSongListeners.add(attaccaStartedSongListener);
		}
	}
	
	@Override
	public void addToTempoChangeListeners(final TempoChangeListener tempoChangeListener) {
		// Delegated to the current checker; the list survives song changes because
		// createTemporalEventChecker copies it into the replacement.
		sequenceTemporalEventChecker.addToTempoChangeListeners(tempoChangeListener);
	}
	
	@Override
	public void addToBeatListeners(BeatListener listener) {
		this.sequenceTemporalEventChecker.addListener(listener);
	}
	
	@Override
	public void addToSongEndListeners(final SongEndListener songEndListener) {
		this.sequenceTemporalEventChecker.addToSongEndListeners(songEndListener);
	}
	
	/**
	 * Unmutes every track index of the current sequence; without a sequence or tracks it does
	 * nothing.
	 */
	private void clearMutedTracks() {
		final Sequence sequence = sequencer.getSequence();
		if(sequence == null || 
				sequence.getTracks() == null || 
				sequence.getTracks().length == 0){
			return;
		}
		for(int x = 0, l = sequence.getTracks().length; x < l; x++){
			sequencer.setTrackMute(x, false);
		}
	}

	@Override
	public void jumpTo(final JumpToEvent jumpToEvent) {
		try {
			final SequencerControlParameters songParameters = this.showRepository.sequenceControlParameters(getPlayingSongIndex());
			sequencerStartStop.jumpTo(songParameters.getSequence(), jumpToEvent.getToTick());
		} catch (PlaybackException e) {
			DebugLog.e("StdSequencerControl", e);
		}
	}
	
	/**
	 * Only tracks listed in the map are touched: a disabled adjustment mutes its track, and an
	 * enabled one unmutes it. Map keys are used as track indices.
	 */
	private void muteTracks(final ReadOnlyPlaybackShaping shaping) {
		final Map<Integer, TrackAdjustment> mutedTrackAdjustments = shaping.mutedTracks();
		if(mutedTrackAdjustments == null || mutedTrackAdjustments.isEmpty()){
			return;
		}
		for(final Map.Entry<Integer, TrackAdjustment> muteEntry : mutedTrackAdjustments.entrySet()){
			final TrackAdjustment trackAdjustment = muteEntry.getValue();
			final Integer position = muteEntry.getKey();
			if(!trackAdjustment.isEnabled()){
				sequencer.setTrackMute(position, true);
			}else{
				sequencer.setTrackMute(position, false);
			}
		}
	}
	
	/**
	 * Beat, attacca point, jump, tempo and song-end listeners and any practice section are read
	 * from the outgoing checker before it is replaced. This keeps registrations made before the
	 * first song alive across picks.
	 */
	private SequenceTemporalEventChecker createTemporalEventChecker(final ReadOnlyPlaybackShaping shaping, final int songIndex) {
		final List<BeatListener> beatListeners = sequenceTemporalEventChecker.getBeatListeners();
		final List<AttaccaPointListener> attaccaPointListeners = sequenceTemporalEventChecker.getAttaccaPointListeners();
		final List<JumpToEventListener> jumpToEventListeners = sequenceTemporalEventChecker.getJumpToEventListeners();
		final List<TempoChangeListener> tempoChangeListeners = getTempoChangeListeners();
		final List<SongEndListener> songEndListeners = sequenceTemporalEventChecker.getSongEndListeners();
		final SectionRepetition sectionRepetition = this.sequenceTemporalEventChecker.getSectionRepetition();
		final TickRange practiceLoopSection = (sectionRepetition != null
				? sectionRepetition.getPracticeSection() : null);
		sequenceTemporalEventChecker = new SequenceTemporalEventChecker();
		final TemporalEventCheckerConfiguration configuration = new TemporalEventCheckerConfiguration(beatListeners, 
				attaccaPointListeners, jumpToEventListeners, shaping.getMetronomeTimeline(), sequencer, 
				shaping.attacca(), new StandardCutZoneDetermination(shaping.cuts()), 
				new StandardSectionRepetition(sequencerStartStop, sequencer.getSequence(), shaping.repeats(), practiceLoopSection), 
				tempoChangeListeners, songEndListeners, songIndex);
		sequenceTemporalEventChecker.configure(configuration);
		return sequenceTemporalEventChecker;
	}
	
	/**
	 * Throws when no sequence has been set on the sequencer, which is the state before any song is
	 * picked.
	 */
	private void sequenceValidation() throws PlaybackException {
		if(sequencer == null || sequencer.getSequence() == null){
			throw new PlaybackException("Song not selected");
		}
	}
	
	/**
	 * A running sequencer is stopped, refreshed and restarted at the stopped tick; an idle one is
	 * just refreshed.
	 */
	private void refreshSequencer(final Sequence sequence) throws PlaybackException {
		if(!sequencer.isRunning()){
			sequencer.refreshPlayBackSequence();
			return;
		}
		final long stoppedAtPosition = stopSequencer();
		sequencer.refreshPlayBackSequence();
		startSequencerFrom(sequence, stoppedAtPosition);
	}
	
	/**
	 * Its return value is used everywhere as the tick to restart from.
	 */
	private long stopSequencer(){
		return sequencerStartStop.stop();
	}
	
	/**
	 * Unlike startSequencerFrom, this first stops and then reuses the stopped tick.
	 */
	private void restartSequencer(final Sequence sequence) throws PlaybackException {
		final long stoppedAtTickPosition = stopSequencer();
		sequencerStartStop.startFrom(sequence, stoppedAtTickPosition);
	}
	
	private void startSequencerFrom(final Sequence sequence, final long tickPosition) throws PlaybackException {
		sequencerStartStop.startFrom(sequence, tickPosition);
	}
	
	private void notifySongAttaccaStartedListeners() {
		if(attaccaStartedSongListeners != null){
			for(final AttaccaStartedSongListener listener : attaccaStartedSongListeners){
				listener.accept(new AttaccaStartedSongEvent(playingSongIndex));
			}
		}
	}
	
	/**
	 * Applies the shaping to the fresh sequencer: mutes are reset and reapplied, then tempo factor
	 * and transposition are set.
	 */
	private void newSequencePlaybackState(final SequencerControlParameters songParameters) throws InvalidMidiDataException {
		final ReadOnlyPlaybackShaping shaping = songParameters.getShaping();
		// The sequence goes on first: a sequencer ignores mutes for tracks it does not have yet.
		sequencer.setSequence(songParameters.getSequence());
		clearMutedTracks();
		muteTracks(shaping);
		sequencer.setTempoFactor(shaping.tempoFactor());
		DebugLog.d("StdSequencerControl", "********** Tempo factor is : " + sequencer.getTempoFactor());
		midiEventReceiver.setStepChange(shaping.transpositionHalfSteps());
	}
	
	/**
	 * TextUtils.isEmpty rejects both null and empty measure strings.
	 */
	private void validatePracticeLoop(final PracticeLoop practiceLoop) throws PlaybackException {
		if(practiceLoop == null){
			throw new PlaybackException("Please provide practice loop information");
		}
		final String startMeasure = practiceLoop.getStartMeasure();
		final String endMeasure = practiceLoop.getEndMeasure();
		if(TextUtils.isEmpty(startMeasure) || TextUtils.isEmpty(endMeasure)){
			throw new PlaybackException("Please provide start and end measure");
		}
	}
	
	/**
	 * Nothing is computed when there are no listeners; otherwise one event goes to each listener
	 * in list order.
	 */
	private void fireTempoEvent(final ReadOnlyPlaybackShaping shaping, final List<TempoChangeListener> listeners, final long tickPosition) {
		if(listeners == null || listeners.isEmpty()){
			return;
		}
		// The score tempo is looked up at the given tick, so a jump into a later section reports
		// that section's tempo.
		final double songTempo = shaping.getMetronomeTimeline().tempoOnTickPosition(tickPosition);
		// Example: a score tempo of 120 with a factor of 0.5 reports an effective tempo of 60
		// along with the song tempo of 120.
		// Floored like the tempo reported during playback, e.g. 117 at 1.1 gives 128.
		final double effectiveTempo = Math.floor(songTempo * shaping.tempoFactor());
		final TempoChangeEvent tempoChangeEvent = new TempoChangeEvent(effectiveTempo, songTempo);
		for(final TempoChangeListener listener : listeners){
			listener.accept(tempoChangeEvent);
		}
	}
}
