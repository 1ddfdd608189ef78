/*
 * Carries one index for a song end notification, readable only through getIndex.
 */
package mti.com.playbackadministration.facade.events;

public class SongEndEvent {
    private int index;

    public SongEndEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
