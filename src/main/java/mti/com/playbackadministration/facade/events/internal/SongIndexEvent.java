/*
 * Base class holding a final song index; its getter matches the method SongStartStopEvent
 * declares.
 */
package mti.com.playbackadministration.facade.events.internal;

public abstract class SongIndexEvent {
    private final int songIndex;

    public SongIndexEvent(int songIndex) {
        this.songIndex = songIndex;
    }

    public int getSongIndex() {
        return songIndex;
    }
}
