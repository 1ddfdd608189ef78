package mti.com.playbackadministration.facade;

public enum PlayBackState {
    /**
     * NOTREADY while starting up, READY before any song is picked, and the last three once a song
     * is selected.
     */
    NOTREADY, // Engines started, system initializing
    READY, // No song selected
    PLAYING, STOPPED, PAUSED // song has been selected
}
