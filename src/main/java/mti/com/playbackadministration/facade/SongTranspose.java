/*
 * Holds a transposition as a count of half steps. The no-argument constructor leaves it at zero,
 * the same value PlaybackShaping reports when no transpose is set.
 */
package mti.com.playbackadministration.facade;

public class SongTranspose {
    private int numHalfSteps;

    public SongTranspose() {
    }

    public SongTranspose(int numHalfSteps) {
        this.numHalfSteps = numHalfSteps;
    }

    public int getNumHalfSteps() {
        return numHalfSteps;
    }

    public void setNumHalfSteps(int numHalfSteps) {
        this.numHalfSteps = numHalfSteps;
    }
}
