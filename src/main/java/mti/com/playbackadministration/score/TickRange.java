package mti.com.playbackadministration.score;

/**
 * Half-open tick span: start is inside, end is not, so a beat ends where the next one starts.
 * An end at or before the start holds no tick.
 */
public class TickRange {
    private long start;
    private long end;

    /**
     * Neither end is checked; an end at or before the start gives a range that contains nothing.
     */
    public TickRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public boolean contains(long tick) {
        // Example: a range 480 to 960 holds 480 through 959; 960 belongs to the next range.
        return tick >= start && tick < end;
    }
}
