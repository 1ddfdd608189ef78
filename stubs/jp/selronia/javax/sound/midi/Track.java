/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

/**
 * One track of a Sequence; events added here go into the JVM track that plays it.
 */
public class Track {
    private final javax.sound.midi.Track track;

    Track(javax.sound.midi.Track track) {
        this.track = track;
    }

    public boolean add(MidiEvent event) throws InvalidMidiDataException {
        return track.add(new javax.sound.midi.MidiEvent(event.getMessage().toJvm(), event.getTick()));
    }
}
