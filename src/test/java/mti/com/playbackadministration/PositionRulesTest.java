/*
 * Checks that a TickRange holds the ticks from its start up to, but not including, its end, and
 * that ByteUtils turns a long into bytes and back without change.
 */
package mti.com.playbackadministration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mti.com.playbackadministration.score.TickRange;

/**
 * The rules that beats, cuts and repeats rest on, and the tick as control events carry it.
 */
public class PositionRulesTest {

    @Test
    public void tickRangeHoldsItsStartButNotItsEnd() {
        TickRange beat = new TickRange(480, 960);
        assertTrue(beat.contains(480));
        assertTrue(beat.contains(959));
        assertFalse(beat.contains(960));
        assertFalse(beat.contains(479));
        // An empty range, and a range whose end comes before its start, both contain nothing.
        assertFalse(new TickRange(960, 960).contains(960));
        assertFalse(new TickRange(960, 0).contains(960));
    }

    @Test
    public void tickSurvivesTheTripThroughBytes() {
        // Zero, a value past 32 bits, the largest long and a negative value.
        for (long tick : new long[] {0, 1872, 1L << 40, Long.MAX_VALUE, -48}) {
            assertEquals(tick, ByteUtils.bytesToLong(ByteUtils.longToBytes(tick)));
        }
    }
}
