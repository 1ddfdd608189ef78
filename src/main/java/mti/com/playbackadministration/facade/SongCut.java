/*
 * Describes a cut between two score locations and keeps a TickRange of their ticks, which inRange
 * uses for its membership tests.
 */
package mti.com.playbackadministration.facade;

import mti.com.playbackadministration.score.TickRange;

public class SongCut {

    // Start ticklocation
    private SongLocation startLocation;
    // End tick location
    private SongLocation endLocation;
    /**
     * Set from the location ticks in the constructor and updated only by refreshTicks, so
     * replacing a location through its setter leaves this range unchanged.
     */
    private final TickRange tickRange;

    /**
     * Both locations must be non-null because their ticks are read immediately.
     */
    public SongCut(SongLocation startLocation, SongLocation endLocation) {
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.tickRange = new TickRange(startLocation.getTick(), endLocation.getTick());

    }

    public SongLocation getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(SongLocation startLocation) {
        this.startLocation = startLocation;
    }

    public SongLocation getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(SongLocation endLocation) {
        this.endLocation = endLocation;
    }

    /**
     * Return true if the given event tick happens within this cut. requires refreshing
     * @param tick
     */
    public boolean inRange(long tick) {
        return this.tickRange.contains(tick);
    }

    public long endTick() {
       return endLocation.getTick();
    }

    public long startTick() {
        return startLocation.getTick();
    }

    /**
     * Writes the new ticks into the locations first and then copies them back into the range, so
     * the locations and the range agree. For example, refreshTicks(480, 960) makes startTick()
     * return 480 and endTick() return 960.
     */
    public void refreshTicks(final long startTick, final long endTick) {
        startLocation.setTick(startTick);
        endLocation.setTick(endTick);
        tickRange.setStart(startTick());
        tickRange.setEnd(endTick());
    }
}
