/*
 * Holds one beat of the score: its measure label, its beat number and the tick range it covers,
 * whose end can be moved once the next beat's start is known.
 */
package mti.com.playbackadministration.score;

public class BeatInfo {
    private final String measure;
    private final int beat;
    private final TickRange range;



    public BeatInfo(String measure, int beat, TickRange range) {
        this.measure = measure;
        this.beat = beat;
        this.range = range;
    }

    public String getMeasure() {
        return measure;
    }

    public int getBeat() {
        return beat;
    }

    public boolean inRange(long tick) {
        return range.contains(tick);
    }

    public void tickRangeEnd(long newEnd) {
        range.setEnd(newEnd);
    }

    public long startOfBeat() {
        return range.getStart();
    }



}
