/*
 * Maps a tick position to the tick a cut zone jumps to.
 */
package mti.com.playbackadministration.score;

public interface CutZoneDetermination {
    long cutZoneJumpTo(long ticks);
}
