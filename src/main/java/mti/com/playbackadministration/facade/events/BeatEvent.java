/*
 * Immutable event naming a reached beat by measure label and beat number, with no tick.
 */
package mti.com.playbackadministration.facade.events;

public class BeatEvent {
    private final String measure;
    private final int beat;

    public BeatEvent(String measure, int beat) {
        this.measure = measure;
        this.beat = beat;
    }

    public String getMeasure() {
        return measure;
    }

    public int getBeat() {
        return beat;
    }
}
