/*
 * Event carrying two tempo values, adjusted and raw. Both are doubles fixed at construction, since
 * the class has no setters.
 */
package mti.com.playbackadministration.facade.events;

public class TempoChangeEvent {
    private double adjustedTempo;
    private double rawTempo;

    public TempoChangeEvent(double adjustedTempo, double rawTempo) {
        this.adjustedTempo = adjustedTempo;
        this.rawTempo = rawTempo;
    }

    public double getAdjustedTempo() {
        return adjustedTempo;
    }

    public double getRawTempo() {
        return rawTempo;
    }
}
