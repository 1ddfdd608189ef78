/*
 * Describes a span of a song that is played more than once. The span runs between two
 * SongLocations and carries an iteration count. A TickRange built from the two locations' ticks
 * lets playback test whether a tick lies inside the span. The range is set at construction and
 * changes only through refreshTicks, which writes new ticks into both locations and the range
 * together. The constructor reads both ticks at once, so neither location may be null.
 */
package mti.com.playbackadministration.facade;

import mti.com.playbackadministration.score.TickRange;

public class SongRepeat {
    private SongLocation startLocation;
    private SongLocation endLocation;
    private int iterations;
    private final TickRange range;

    public SongRepeat(SongLocation startLocation, SongLocation endLocation, int iterations) {
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.iterations = iterations;
        this.range = new TickRange(this.startLocation.getTick(), this.endLocation.getTick());
    }

    public SongLocation getStartLocation() {
        return startLocation;
    }

    /**
     * Swapping a location here leaves the TickRange on the old ticks until refreshTicks runs
     * again.
     */
    public void setStartLocation(SongLocation startLocation) {
        this.startLocation = startLocation;
    }

    public SongLocation getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(SongLocation endLocation) {
        this.endLocation = endLocation;
    }

    public int getIterations() {
        return iterations;
    }

    public void setIterations(int iterations) {
        this.iterations = iterations;
    }

    public boolean inRange(long tickTime) {
        return range.contains(tickTime);
    }

    public long start() {
        return startLocation.getTick();
    }

    public long end() {
        return getEndLocation().getTick();
    }

  /**
   * The locations are written first because start() and end() read the ticks back from them before
   * they are copied into the range.
   */
  public void refreshTicks(long start, long end) {
    startLocation.setTick(start);
    endLocation.setTick(end);
    range.setStart(start());
    range.setEnd(end());
  }
}
