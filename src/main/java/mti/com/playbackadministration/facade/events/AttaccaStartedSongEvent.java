/*
 * Event carrying the index of the song started through an attacca; the index has no setter.
 */
package mti.com.playbackadministration.facade.events;

public class AttaccaStartedSongEvent {
    private int newSongIndex;

    public int getNewSongIndex() {
        return newSongIndex;
    }

    public AttaccaStartedSongEvent(int newSongIndex) {
        this.newSongIndex = newSongIndex;
    }
}
