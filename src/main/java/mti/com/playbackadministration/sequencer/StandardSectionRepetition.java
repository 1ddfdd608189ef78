/*
 * Decides, for each reported tick, whether playback must jump back for a song repeat or a practice
 * loop. sequencePositionAdvice is the entry point. The practice loop alone governs when no
 * applicable repeat fits inside it; otherwise processForNormalRepeat runs. willJump predicts a
 * jump a few ticks ahead so playback can be muted beforehand. The shared state is activeRepeat,
 * iterationCount and lastRepeatTimestamp, and every jump goes through sequencerStartStop.jumpTo.
 */
package mti.com.playbackadministration.sequencer;

import android.os.SystemClock;

import jp.selronia.javax.sound.midi.Sequence;

import mti.com.playbackadministration.DebugLog;
import mti.com.playbackadministration.error.PlaybackException;
import mti.com.playbackadministration.facade.SongRepeat;
import mti.com.playbackadministration.facade.events.internal.MetaMessageTypes;
import mti.com.playbackadministration.score.TickRange;

public class StandardSectionRepetition implements SectionRepetition {
    private final Sequence sequence;
    private final SequencerStartStop sequencerStartStop;
    private final SongRepeat[] repeats;
    /**
     * Repeat currently being tracked; it stays set until resetState clears it, even after playback
     * leaves its range.
     */
    private SongRepeat activeRepeat;
    /**
     * Jumps already made for activeRepeat; compared against repetitionCeiling to decide whether
     * another jump is allowed.
     */
    private int iterationCount;
    /**
     * Uptime in milliseconds of the last repeat jump; 0 until the first jump.
     */
    private long lastRepeatTimestamp;
    /**
     * Optional practice loop range; null means no loop.
     */
    private TickRange practiceSection;

    /*
     * Window of time after a repeat jump during which the repeat state is not reset, so that
     * leaving the repeat range right after the jump does not clear the iteration count too early.
     */
    private static int POST_REPEAT_NO_RESET_THRESHOLD_MS = 30;

    public StandardSectionRepetition(final SequencerStartStop sequencerStartStop,
                                     final Sequence sequence, final SongRepeat[] repeats, final TickRange practiceSection) {
        this.sequencerStartStop = sequencerStartStop;
        this.sequence = sequence;
        this.repeats = repeats;
        this.practiceSection = practiceSection;
    }

    @Override
    public long getLastRepeatTimestamp() {
        return lastRepeatTimestamp;
    }

    @Override
    public boolean sequencePositionAdvice(final long ticks) throws PlaybackException {
        if (practiceSection != null) {
            activateApplicableNormalRepeat(ticks);

            // The loop alone applies when there is no repeat, when the repeat extends past either
            // loop boundary, or when the repeat ends at the loop end and is exhausted. For
            // example, with 3 iterations the ceiling is 2, so this last case needs iterationCount
            // 3.
            boolean onlyPracticeRepeatActive = activeRepeat == null ||
                    repeatOutsidePracticeSection(activeRepeat) ||
                    (activeRepeat.end() == practiceSection.getEnd()
                            && iterationCount > repetitionCeiling());

            if (onlyPracticeRepeatActive) {
                if (ticks >= practiceSection.getEnd()) {
                    DebugLog.d("StdSectionRepetition", "restartSequencerFrom " + practiceSection.getStart());
                    restartSequencerFrom(practiceSection.getStart());
                    // A repeat ending at the loop end is cleared so that the next tick after the
                    // jump selects its repeat afresh.
                    if (activeRepeat != null && activeRepeat.end() == practiceSection.getEnd()) {
                        // here to be safe.
                        resetState();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }

        return processForNormalRepeat(ticks);
    }

    @Override
    public boolean willJump(final long sequencerTicks) {
        // add a little margin to compensate for delay on the processor's part.
        final boolean guardRepeat = activeRepeat != null &&
                activeRepeat.inRange(sequencerTicks) &&
                iterationCount <= repetitionCeiling() &&
                (sequencerTicks + MetaMessageTypes.PRE_JUMP_MUTE_TICK_TIMING) >= activeRepeat.end();

        if (guardRepeat) {
            return true;
        }

        if (null != practiceSection) {
            DebugLog.d("StdSectionRepetition", "********* checking practice loop -- current tick " + sequencerTicks + " against loop end " +
                    practiceSection.getEnd());
            // The loop check ignores repeats and iteration counts; it only compares the tick plus
            // the margin with the loop end.
            return sequencerTicks + MetaMessageTypes.PRE_JUMP_MUTE_TICK_TIMING >=
                    practiceSection.getEnd();
        } else {
            return false;
        }
    }

    @Override
    public void setupPracticeSection(final TickRange tickRange) {
        this.practiceSection = tickRange;
    }

    @Override
    public void removePracticeSection() {
        this.practiceSection = null;
    }

    private boolean repeatOutsidePracticeSection(final SongRepeat songRepeat) {
        // Requires a non-null practiceSection; it is only called inside sequencePositionAdvice's
        // null check.
        return songRepeat.getStartLocation().getTick() < practiceSection.getStart() ||
                songRepeat.getEndLocation().getTick() > practiceSection.getEnd();
    }

    private boolean processForNormalRepeat(final long ticks) throws PlaybackException {
        DebugLog.d("StdSectionRepetition", "********* processForNormalRepeat:tick " + ticks);
        if (normalRepeatsNotPresent()) {
            return false;
        }

        /*
         * Isolate the active repeat.
         */
        if (activeRepeat == null) {
            // Activation and jumping never happen in the same call; the earliest jump comes on a
            // later tick.
            activateApplicableNormalRepeat(ticks);
            return false;
        // still within the repeat range, nothing to do yet
        } else if (activeRepeat.inRange(ticks)) {
            return false;
        }

        /*
         * See if is on the exit edge
         */
        if (ticks == activeRepeat.end() && iterationCount <= repetitionCeiling()) {
            /*
             * If it is at the end, repeat the section.
             */
            DebugLog.d("StdSectionRepetition", "********* iteration count is : " + iterationCount +
                    " ***** iteration ceiling is : " + activeRepeat.getIterations());
            // Recorded before jumping so that resetStateBasedOnTimestamp can ignore stale ticks
            // reported just after the jump.
            lastRepeatTimestamp = SystemClock.uptimeMillis();
            DebugLog.d("StdSectionRepetition", "********* lastRepeatTimestamp is : " + lastRepeatTimestamp);
            return repeatSection();
        }

        /*
         * Break out of the repetition state...
         */
        DebugLog.d("StdSectionRepetition", "********* processForNormalRepeat:resetStateBasedOnTimestamp");
        resetStateBasedOnTimestamp();
        return false;
    }

    private boolean normalRepeatsNotPresent() {
        return repeats == null || repeats.length == 0;
    }

    private int repetitionCeiling() {
        // Zero iterations gives ceiling 0, and repeatSection never increments the count in that
        // case. Because 0 <= 0 always holds, such a repeat jumps at every end until endRepeat or a
        // reset.
        return activeRepeat.getIterations() == 0 ? 0 : (activeRepeat.getIterations() - 1);
    }

    @Override
    public void endRepeat() {
        if (null != activeRepeat) {
            // the +1 makes sure the interrupted final repeat does not jump back to the beginning.
            iterationCount = activeRepeat.getIterations() + 1;
            DebugLog.d("StdSectionRepetition", "********* endRepeat:: iteration count is : " + iterationCount +
                    " ***** iteration ceiling is : " + activeRepeat.getIterations());
        }
    }

    @Override
    public TickRange getPracticeSection() {
        return practiceSection;
    }

    @Override
    public boolean hasActiveRepeat() {
        return activeRepeat != null;
    }

    @Override
    public long getStartTick() {
        // Returns 0 when there is no repeat, so callers must check hasActiveRepeat to tell this
        // apart from a real tick 0.
        if (activeRepeat != null) {
            return activeRepeat.start();
        } else {
            return 0;
        }
    }

    @Override
    public long getEndTick() {
        if (activeRepeat != null) {
            return activeRepeat.end();
        } else {
            return 0;
        }
    }

    private void resetState() {
        DebugLog.d("StdSectionRepetition", "********* resetState:resetting...");
        activeRepeat = null;
        iterationCount = 0;
    }

    private void resetStateBasedOnTimestamp() {
        final long timeSinceLastRepeat = SystemClock.uptimeMillis() - lastRepeatTimestamp;
        DebugLog.d("StdSectionRepetition", "********* resetState:timeSinceLastRepeat " + timeSinceLastRepeat);
        // A zero timestamp means no jump has happened yet, so the state is always reset. Example:
        // a jump at 1000 ms keeps the state for a tick reported at 1020 ms (20 < 30) and resets it
        // at 1035 ms.
        if ((lastRepeatTimestamp != 0) &&
                (timeSinceLastRepeat < StandardSectionRepetition.POST_REPEAT_NO_RESET_THRESHOLD_MS)) {
            DebugLog.d("StdSectionRepetition", "********* resetState:not enough time elapsed, expected > " +
                    StandardSectionRepetition.POST_REPEAT_NO_RESET_THRESHOLD_MS);
            return;
        }

        resetState();
    }

    // returns null if not present
    private SongRepeat tickRepeat(final long ticks) {
        if (repeats == null) {
            return null;
        }

        for (final SongRepeat songRepeat : repeats) {
            if (songRepeat.inRange(ticks)) {
                return songRepeat;
            }
        }

        return null;
    }

    private void activateApplicableNormalRepeat(final long ticks) throws PlaybackException {
        // keep the current repeat until it is reset
        if (null != activeRepeat) {
            return;
        }

        activeRepeat = tickRepeat(ticks);
    }

    private boolean repeatSection() throws PlaybackException {
        if (null == activeRepeat) {
            return false;
        }

        // Zero-iteration repeats never advance the count; see repetitionCeiling.
        if (activeRepeat.getIterations() > 0) {
            // This is only needed when there is an iteration count for this repeat.
            iterationCount++;
        }

        restartSequencerFrom(activeRepeat.start());
        return true;
    }

    private void restartSequencerFrom(final long ticks) throws PlaybackException {
        DebugLog.d("StdSectionRepetition", "********* Jumping to " + ticks + " for repeat ********* ");
        // With StandardSequencerStartStop, jumpTo only sets the tempo and tick position; it
        // neither stops nor starts the sequencer.
        sequencerStartStop.jumpTo(sequence, ticks);
    }
}
