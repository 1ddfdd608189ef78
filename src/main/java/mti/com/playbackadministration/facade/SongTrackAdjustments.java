/*
 * Holds a song's per-track adjustments, keyed by sequence track index, along with the song index.
 * modifyTrack either stores a new adjustment or, when given null, re-enables the one already
 * stored.
 */
package mti.com.playbackadministration.facade;

import java.util.Map;

public class SongTrackAdjustments {
    private int songIndex;
    private Map<Integer, TrackAdjustment> adjustments;

    public SongTrackAdjustments(int songIndex, Map<Integer, TrackAdjustment> adjustments) {
        this.songIndex = songIndex;
        this.adjustments = adjustments;
    }

    public int getSongIndex() {
        return songIndex;
    }

    public void setSongIndex(int songIndex) {
        this.songIndex = songIndex;
    }

    public Map<Integer, TrackAdjustment> getAdjustments() {
        return adjustments;
    }

    public void setAdjustments(Map<Integer, TrackAdjustment> adjustments) {
        this.adjustments = adjustments;
    }

    /**
     * Indices below 1 are ignored. A null adjustment with no stored entry changes nothing. A
     * non-null adjustment replaces any earlier one for that index. The map is used as passed in,
     * so it must be non-null and writable.
     */
    public void modifyTrack(int sequenceTrackIndex, TrackAdjustment trackAdjustment) {
        if (sequenceTrackIndex < 1) return;
        if (trackAdjustment == null) {
            trackAdjustment = adjustments.get(sequenceTrackIndex);
            if (trackAdjustment != null) {
                trackAdjustment.setEnabled(true);
            }
            return;
        }
        adjustments.put(sequenceTrackIndex, trackAdjustment);
    }
}
