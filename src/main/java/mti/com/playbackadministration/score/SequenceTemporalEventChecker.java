/*
 * Turns each sequencer tick position into playback events. checkTick works in a fixed order: it
 * refreshes the tempo, takes a cut-zone jump, takes repeat or practice-loop advice, sends the
 * beat, hands off at the attacca point, and finally makes a one-time end-of-song stop. Several of
 * these steps end the tick early, so later steps run only when earlier ones did not act.
 * Collaborators and listener lists are installed all at once by configure, or one by one through
 * the setters and add methods. checkPreJumpMute is separate from checkTick and only mutes the
 * sequencer when the repetition reports a jump at a position.
 */
package mti.com.playbackadministration.score;

import android.os.SystemClock;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import jp.selronia.javax.sound.midi.Sequencer;

import mti.com.playbackadministration.DebugLog;
import mti.com.playbackadministration.error.PlaybackException;
import mti.com.playbackadministration.facade.SongAttacca;
import mti.com.playbackadministration.facade.events.BeatEvent;
import mti.com.playbackadministration.facade.events.BeatListener;
import mti.com.playbackadministration.facade.events.SongEndEvent;
import mti.com.playbackadministration.facade.events.SongEndListener;
import mti.com.playbackadministration.facade.events.TempoChangeEvent;
import mti.com.playbackadministration.facade.events.TempoChangeListener;
import mti.com.playbackadministration.facade.events.internal.AttaccaPointListener;
import mti.com.playbackadministration.sequencer.JumpToEvent;
import mti.com.playbackadministration.sequencer.JumpToEventListener;
import mti.com.playbackadministration.sequencer.SectionRepetition;

public class SequenceTemporalEventChecker {

    /**
     * Minimum milliseconds since the last repeat, measured with SystemClock.uptimeMillis, before
     * checkTick may reach the end-of-song check. For example, a repeat stamped at 1000 and a tick
     * at 1020 give 20, which is below 30, so the song is not ended on that tick.
     */
    private static int POST_REPEAT_NO_END_SONG_THRESHOLD_MS = 30;

    private MetronomeTimeline metronomeTimeline;

    private Sequencer sequencer;

    private List<BeatListener> beatListeners = new ArrayList<>();

    private List<AttaccaPointListener> attaccaPointListeners = new ArrayList<>();

    private List<JumpToEventListener> jumpToEventListeners = new ArrayList<>();

    private List<TempoChangeListener> tempoChangeListeners = new ArrayList<>();

    private List<SongEndListener> songEndListeners = new ArrayList<>();

    /**
     * rawTempo is the timeline tempo last reported, and adjustedTempo is that tempo scaled by the
     * sequencer tempo factor and floored. Both start at 0 and are compared in notifyTempoChanges
     * so listeners hear only changes.
     */
    private double rawTempo;
    private double adjustedTempo;

    /**
     * A non-null attacca disables tryNotifyEndOfSong entirely. Its tickPosition, when not -1, also
     * suppresses beats at and after that tick and triggers the attacca listeners.
     */
    private SongAttacca attacca;

    private CutZoneDetermination cutZoneDetermination;

    private SectionRepetition sectionRepetition;

    /**
     * Latched true once the end-of-song path runs, so later ticks past the last beat neither stop
     * the sequencer again nor send a second event.
     */
    private boolean songEndEventSent;

    private int songIndex;

    public SequenceTemporalEventChecker() {

    }

    /**
     * Re-arms the end-of-song check, so the next tick at or past the last beat stops the sequencer
     * and notifies again.
     */
    public void resetSongEndEventSent() {
        DebugLog.d("SequenceTemporalEventChecker", "********* resetSongEndEventSent ");
        songEndEventSent = false;
    }

    public void setSectionRepetition(final SectionRepetition sectionRepetition) {
        this.sectionRepetition = sectionRepetition;
    }

    public List<BeatListener> getBeatListeners() {
        return beatListeners;
    }

    /**
     * Replaces every collaborator and listener list with the configuration's own objects, without
     * copying. Listeners added through this checker afterwards therefore land in the lists the
     * configuration was built with. Also re-arms the end-of-song notification.
     */
    public void configure(TemporalEventCheckerConfiguration config) {
        songEndEventSent = false;
        songIndex = config.getSongIndex();
        metronomeTimeline = config.getMetronomeTimeline();
        sequencer = config.getSequencer();
        beatListeners = config.getBeatListeners();
        jumpToEventListeners = config.getJumpToEventListeners();
        attacca = config.getAttacca();
        attaccaPointListeners = config.getAttaccaPointListeners();
        cutZoneDetermination = config.getCutZoneDetermination();
        sectionRepetition = config.getSectionRepetition();
        tempoChangeListeners = config.getTempoChangeListeners();
        songEndListeners = config.getSongEndListeners();

    }

    public void setSequencer(Sequencer sequencer) {
        this.sequencer = sequencer;
    }

    /**
     * Looks up the timeline's position pair for the tick and sends each listener its own BeatEvent
     * built from it. Nothing is sent when the timeline, the list or the looked-up pair is null.
     */
    public void notifyBeatListeners(final long tickPosition) {
        if (metronomeTimeline == null || beatListeners == null) {
            return;
        }
        final Pair<String, Integer> meter = metronomeTimeline.getPosition(tickPosition);

        if (meter == null) {
            return;
        }

        // The count is read once and the loop indexes the list, so a listener added during
        // delivery is first called on the next beat.
        final int cnt = beatListeners.size();
        for (int i = 0; i < cnt; i++) {
            final BeatEvent beatEvent = new BeatEvent(meter.first, meter.second);
            beatListeners.get(i).acceptBeat(beatEvent);
        }
    }

    /**
     * Check for any action that occurs before a jump occurs
     *
     * @param position
     * @throws PlaybackException
     */
    public void checkPreJumpMute(final long position) throws PlaybackException {
        DebugLog.d("SequenceTemporalEventChecker", "********* checkPreJumpMute at position " + position);
        // Unlike checkTick, a practice section alone counts as being in a repeat here, so practice
        // loops are muted before their jump too.
        boolean inRepeat = sectionRepetition == null ? false : (sectionRepetition.hasActiveRepeat() || sectionRepetition.getPracticeSection() != null);

        if (!inRepeat) {
            return;
        }

        if (sectionRepetition != null && sectionRepetition.willJump(position)) {
            DebugLog.d("SequenceTemporalEventChecker", "    +++++  BEGIN MUTING  +++++  ");
            sequencer.muteNotesUntilNextPositionChange();
        }
    }

    /**
     * Checks for any temporal events and does any necessary processing
     *
     * @param position
     * @throws PlaybackException
     */
    public void checkTick(final long position) throws PlaybackException {
        DebugLog.d("SequenceTemporalEventChecker", "********* checkTick at position " + position);
        // Only an active repeat counts here; practice sections are tested separately below. Only
        // an active repeat keeps the attacca hand-off from running.
        boolean inRepeat = sectionRepetition == null ? false : sectionRepetition.hasActiveRepeat();

        DebugLog.d("SequenceTemporalEventChecker", "********* inRepeat " + inRepeat);

        DebugLog.d("SequenceTemporalEventChecker", "********* position " + position + " ******* endTick " +
                (sectionRepetition == null ? "none" : sectionRepetition.getEndTick()));
        // Slightly confusing logic, but we don't
        // want to accept any beats when there is
        // a jump pending.
        boolean shouldNotifyOfBeat;
        // Example: with a repeat end tick of 1920, positions 1920 and beyond suppress the beat
        // here. The position exactly at 1920 can regain it further down if no jump is advised.
        if (inRepeat && position >= sectionRepetition.getEndTick()) {
            shouldNotifyOfBeat = false;
        } else if (sectionRepetition != null && sectionRepetition.getPracticeSection() != null && position >= sectionRepetition.getPracticeSection().getEnd()) {
            shouldNotifyOfBeat = false;
        } else {
            shouldNotifyOfBeat = true;
        }
        DebugLog.d("SequenceTemporalEventChecker", "********* shouldNotifyOfBeat (1) " + shouldNotifyOfBeat);
        // The tempo is refreshed before any early exit, so tempo listeners hear changes even on
        // ticks that end in a jump.
        notifyTempoChanges();

        if (cutZoneDetermination != null) {
            final long cutJumpTo = cutZoneDetermination.cutZoneJumpTo(position);
            // A value of -1 means no cut covers the position. Otherwise jump listeners get the
            // cut's end tick, and nothing else runs for this tick: no beat, no attacca, no
            // end-of-song check.
            if (cutJumpTo != -1L) {
                notifyJumpToEventListeners(cutJumpTo);
                return;// Note- early exit
            }
        }

        if (sectionRepetition != null) {
            // When sequencePositionAdvice returns true the tick ends with no beat. Otherwise a
            // position exactly on the end tick gets its beat back: with an end tick of 1920,
            // position 1920 is restored while 1925 stays suppressed.
            boolean atEndTick = position == sectionRepetition.getEndTick();
            if (sectionRepetition.sequencePositionAdvice(position)) {
                return;// Note- early exit
            } else {
                shouldNotifyOfBeat = atEndTick || shouldNotifyOfBeat;
            }
        }
        // Note- Don't allow beats after attacca- prevent possible beats
        // after song jump
        if (attacca != null && attacca.tickPosition() != -1
                && position >= attacca.tickPosition()) {
            shouldNotifyOfBeat = false;
        }

        DebugLog.d("SequenceTemporalEventChecker", "********* shouldNotifyOfBeat (2) " + shouldNotifyOfBeat);
        if (shouldNotifyOfBeat) {
            notifyBeatListeners(position);
        }

        // Handle transition to next song
        if (!inRepeat && attacca != null) {
            // Outside an active repeat, reaching the attacca tick calls every attacca listener. A
            // PlaybackException from one listener is logged and the rest still run, and the tick
            // then ends without the end-of-song check.
            final long tickPosition = attacca.tickPosition();
            if (tickPosition != -1 && tickPosition <= position) {
                final int attaccaListenerCount = attaccaPointListeners.size();
                DebugLog.d("SequenceTemporalEventChecker", "********* Picked up an attacca position....on song index: "
                        + songIndex + " attacca values are : " + attacca.toString());
                DebugLog.d("SequenceTemporalEventChecker", "********* Sequencer tick position is : "
                        + position + " attacca tick position is : " + tickPosition);

                for (int i = 0; i < attaccaListenerCount; i++) {
                    try {
                        attaccaPointListeners.get(i).handleAttaccaPoint();
                    } catch (PlaybackException pe) {
                        DebugLog.e("SequenceTemporalEventChecker", pe);
                    }
                }
                return;// Note- and early exit
            }
        }

        // A timestamp of 0 or less skips this guard. Otherwise ticks arriving within the threshold
        // after a repeat cannot end the song.
        if (sectionRepetition != null && sectionRepetition.getLastRepeatTimestamp() > 0) {
            long timeSinceLast = SystemClock.uptimeMillis() - sectionRepetition.getLastRepeatTimestamp();
            DebugLog.d("SequenceTemporalEventChecker", "********* checkTick:timeSinceLastRepeat " + timeSinceLast);
            if (timeSinceLast < POST_REPEAT_NO_END_SONG_THRESHOLD_MS) {
                DebugLog.d("SequenceTemporalEventChecker", "********* checkTick:not enough time elapsed, expected > "
                        + POST_REPEAT_NO_END_SONG_THRESHOLD_MS);
                return;// Note- early exit
            }
        }

        // don't notify end of song if we have an attacca position
        // that we are moving towards.
        tryNotifyEndOfSong(position);
    }

    /**
     * Stops the sequencer and sends one SongEndEvent once the position reaches the start tick of
     * the timeline's last beat. It does nothing while an attacca is set, after the event was sent,
     * or when the timeline reports -1. For example, with the last beat at 7680, a tick at 7600
     * returns and a tick at 7680 ends the song.
     */
    private void tryNotifyEndOfSong(final long position) {

        DebugLog.d("SequenceTemporalEventChecker", "********* tryNotifyEndOfSong:position " + position);
        if (attacca != null) {
            return;
        }
        if (songEndEventSent) {
            return;
        }
        long lastBeatStart = metronomeTimeline.startTickOflastBeat();

        DebugLog.d("SequenceTemporalEventChecker", "********* tryNotifyEndOfSong:lastBeatStart " + lastBeatStart);

        if (lastBeatStart == -1) {
            return;
        }

        if (position < lastBeatStart) {
            return;
        }
        // Set before stopping and notifying, so any call made while those run returns at the flag
        // check.
        songEndEventSent = true;

        DebugLog.d("SequenceTemporalEventChecker", "********* tryNotifyEndOfSong:stop sequencer ");

        sequencer.stop();

        if (songEndListeners != null && !songEndListeners.isEmpty()) {
            DebugLog.d("SequenceTemporalEventChecker", "********* Notifying end of song with index: " + songIndex);
            SongEndEvent sev = new SongEndEvent(songIndex);
            for (SongEndListener listener : songEndListeners) {
                listener.accept(sev);
            }
        }

    }

    /**
     * Reads the sequencer's own tick rather than the checkTick argument and pushes the timeline's
     * tempo for that tick into the sequencer. The heard tempo is floor(factor × tempo): 120 BPM at
     * factor 0.9 gives 108. A factor of 0 or less leaves the tempo unscaled.
     */
    private void notifyTempoChanges() {
        if (sequencer == null) {
            return;
        }

        long tick = sequencer.getTickPosition();
        double tempo = metronomeTimeline.tempoOnTickPosition(tick);
        sequencer.setTempoInBPM((float)tempo);

        double tempoFactor = sequencer.getTempoFactor();
        double actualTempo;
        if (tempoFactor > 0.0) {
            actualTempo = Math.floor(tempoFactor * tempo);
        } else {
            actualTempo = tempo;
        }

        if (tempo == rawTempo && adjustedTempo == actualTempo) {
            return; // no need to update
        }
        rawTempo = tempo;
        adjustedTempo = actualTempo;

        TempoChangeEvent tce = new TempoChangeEvent(adjustedTempo, rawTempo);
        if (tempoChangeListeners != null && !tempoChangeListeners.isEmpty()) {
            for (TempoChangeListener listener : tempoChangeListeners) {
                listener.accept(tce);
            }
        }
    }

    /**
     * Each listener receives its own JumpToEvent for the same target tick; a null or empty list
     * sends nothing.
     */
    private void notifyJumpToEventListeners(final long tickPosition) {
        if (jumpToEventListeners != null && !jumpToEventListeners.isEmpty()) {

            for (JumpToEventListener listener : jumpToEventListeners) {
                final JumpToEvent event = new JumpToEvent(tickPosition);
                listener.jumpTo(event);
            }
        }
    }

    public void setAttacca(SongAttacca attacca) {
        this.attacca = attacca;
    }

    public void setCutZoneDetermination(CutZoneDetermination cuts) {
        this.cutZoneDetermination = cuts;
    }

    public List<JumpToEventListener> getJumpToEventListeners() {
        return jumpToEventListeners;
    }

    public void addToJumpToEventListeners(JumpToEventListener listener) {

        addListener(listener, jumpToEventListeners);
    }

    /**
     * Add a beat listener if not already added.
     *
     * @param listener
     */
    public void addListener(final BeatListener listener) {
        addListener(listener, beatListeners);
    }

    /**
     * Add an attacca point listener if not already added.
     *
     * @param listener
     */
    public void addAttaccaPointListener(final AttaccaPointListener listener) {
        addListener(listener, attaccaPointListeners);
    }

    public void addToTempoChangeListeners(TempoChangeListener listener) {
        addListener(listener, tempoChangeListeners);
    }

    public void addToSongEndListeners(SongEndListener listener) {
        addListener(listener, songEndListeners);
    }

    /**
     * @param listener
     * @param listeners to add to
     */
    private void addListener(Object listener, final List listeners) {
        // Null listeners are ignored, and duplicates are detected by identity (==), not equals, so
        // one object is registered at most once per list. The raw List lets this single helper
        // serve every listener type.
        if (listener == null) {
            return;
        }

        if (listenerAlreadyRegistered(listener, listeners)) {
            return;
        }

        listeners.add(listener);
    }

    public long tickPosition(String section, int sectionCount) {
        return metronomeTimeline.tickPosition(section, sectionCount);
    }

    public List<AttaccaPointListener> getAttaccaPointListeners() {
        return attaccaPointListeners;
    }

    /**
     * Ends the active repeat when a repetition is set; with none set it does nothing.
     */
    public void exitRepeat() {
        if (sectionRepetition != null) {
            sectionRepetition.endRepeat();
        }
    }

    /**
     * Requires a section repetition to be set, as does clearPracticeLoop.
     */
    public void activatePracticeLoop(final TickRange range) {
        sectionRepetition.setupPracticeSection(range);
    }

    public void clearPracticeLoop() {
        sectionRepetition.removePracticeSection();
    }

    public List<TempoChangeListener> getTempoChangeListeners() {
        return this.tempoChangeListeners;
    }

    public List<SongEndListener> getSongEndListeners() {
        return this.songEndListeners;
    }

    public SectionRepetition getSectionRepetition() {
        return sectionRepetition;
    }


    /**
     * True from the end-of-song stop until the next configure or resetSongEndEventSent.
     */
    public boolean songEnded() {
        return songEndEventSent;
    }

    private boolean listenerAlreadyRegistered(Object listener, List listeners) {
        for (Object l : listeners) {
            if (l == listener) {
                return true;
            }
        }
        return false;
    }

}
