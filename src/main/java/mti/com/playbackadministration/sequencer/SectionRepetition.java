/*
 * Contract for tracking song repeats and an optional practice loop against the sequencer's tick
 * position, deciding when playback must jump back.
 */
package mti.com.playbackadministration.sequencer;

import mti.com.playbackadministration.error.PlaybackException;
import mti.com.playbackadministration.score.TickRange;

public interface SectionRepetition {
    long getLastRepeatTimestamp();
    /**
     * In StandardSectionRepetition, a true result means a jump was issued for this tick.
     */
    boolean sequencePositionAdvice(final long ticks) throws PlaybackException;
    boolean willJump(final long ticks);
    void setupPracticeSection(final TickRange tickRange);
    void removePracticeSection();
    void endRepeat();
    TickRange getPracticeSection();
    boolean hasActiveRepeat();
    long getEndTick();
    long getStartTick();
}
