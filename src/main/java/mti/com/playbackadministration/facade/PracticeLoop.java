/*
 * Immutable pair of start and end measure labels passed to the sequencer as a practice loop;
 * measures are strings, as in jumpToMeasureBeat.
 */
package mti.com.playbackadministration.facade;

public class PracticeLoop { // practice loop will have precendent overrides when declared

    private final String startMeasure;
    private final String endMeasure;

    public PracticeLoop(String startMeasure, String endMeasure) {
        this.startMeasure = startMeasure;
        this.endMeasure = endMeasure;
    }

    public String getStartMeasure() {
        return startMeasure;
    }

    public String getEndMeasure() {
        return endMeasure;
    }
}
