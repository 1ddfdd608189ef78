/*
 * Mutable song position held two ways, as a measure label with a beat number and as an absolute
 * tick. The tick is set at construction and can be rewritten later through setTick when positions
 * are recalculated.
 */
package mti.com.playbackadministration.facade;

public class SongLocation {
    private String measure;
    private int beat;
    private long tick;

    public SongLocation(String measure, int beat, long tick) {
        this.measure = measure;
        this.beat = beat;
        this.tick = tick;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public int getBeat() {
        return beat;
    }

    public void setBeat(int beat) {
        this.beat = beat;
    }

    public long getTick() {
        return tick;
    }

    public void setTick(long tick) {
        this.tick = tick;
    }
}
