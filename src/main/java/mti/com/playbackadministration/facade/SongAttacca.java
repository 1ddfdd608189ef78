/*
 * Marks an attacca by score location. tickPosition exposes its tick, with -1 meaning there is no
 * location, and toString prints the measure, beat and tick.
 */
package mti.com.playbackadministration.facade;

public class SongAttacca {

    // location in score in the original form
    private SongLocation location;

    public SongAttacca(final SongLocation location) {
        this.location = location;
    }

    public SongLocation getLocation() {
        return location;
    }

    public void setLocation(final SongLocation location) {
        this.location = location;
    }

    /**
     * Returns -1 as the no-location sentinel, so callers must test for it before using the value
     * as a tick.
     */
    public long tickPosition() {
        if (location == null) { return -1;}
        return location.getTick();
    }

    @Override
    public String toString() {
        if (location == null) {
            return "Attacca has no location info";
        }
        return "Measure : " +location.getMeasure() +
                " Beat: " + location.getBeat() + " and tick : " + location.getTick();
    }
}
