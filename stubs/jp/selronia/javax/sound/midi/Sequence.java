/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

/**
 * A sequence of tracks, kept as the JVM's own sequence so its sequencer can play it.
 */
public class Sequence {
    private final javax.sound.midi.Sequence sequence;
    private final Track[] tracks;

    Sequence(javax.sound.midi.Sequence sequence) {
        this.sequence = sequence;
        javax.sound.midi.Track[] jvmTracks = sequence.getTracks();
        tracks = new Track[jvmTracks.length];
        for (int i = 0; i < jvmTracks.length; i++) {
            tracks[i] = new Track(jvmTracks[i]);
        }
    }

    public Track[] getTracks() {
        return tracks.clone();
    }

    javax.sound.midi.Sequence jvm() {
        return sequence;
    }
}
