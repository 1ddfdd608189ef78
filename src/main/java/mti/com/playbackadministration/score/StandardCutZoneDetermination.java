/*
 * Maps a tick position to the end tick of the first cut whose range contains it, or to -1 when
 * none does. checkTick uses this value as a jump target.
 */
package mti.com.playbackadministration.score;

import mti.com.playbackadministration.facade.SongCut;

public class StandardCutZoneDetermination implements CutZoneDetermination {

    private SongCut[] cuts;

    public StandardCutZoneDetermination(SongCut[] cuts) {
        this.cuts = cuts;
    }

    @Override
    public long cutZoneJumpTo(long position) {

        if (cuts == null || cuts.length == 0) {
            return -1;
        }

        // Cuts are scanned in array order, so where ranges overlap the earliest cut wins.
        for (int i = 0; i < cuts.length; i++) {
            SongCut cut = cuts[i];
            if (cut.inRange(position)) {
                return cut.endTick();
            }
        }
        return -1;
    }
}
