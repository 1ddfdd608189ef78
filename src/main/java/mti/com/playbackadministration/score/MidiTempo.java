/*
 * Holds a tempo value, filled from bpm by MetronomeTimeline, and the tick range it applies to.
 */
package mti.com.playbackadministration.score;

public class MidiTempo {
    private TickRange tickRange;
    private double value;

    public MidiTempo(TickRange tickRange, double value){
        this.tickRange = tickRange;
        this.value = value;
    }

    public long startOfTempo() {
        return tickRange.getStart();
    }

    public double getValue() {
        return value;
    }

    /**
     * An end at or before the start is ignored, as is a missing range.
     */
    public void setTickRangeEnd(long newEnd) {
        if ((tickRange != null) && newEnd > tickRange.getStart()) {
            tickRange.setEnd(newEnd);
        }
    }

    /**
     * Without a range, no tick matches.
     */
    public boolean appliesToTick(long tickPosition) {
        if (tickRange == null) {
            return false;
        }

        return tickRange.contains(tickPosition);
    }
}
