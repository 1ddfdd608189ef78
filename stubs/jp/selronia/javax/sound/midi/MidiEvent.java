/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

/**
 * A message at a tick of a track.
 */
public class MidiEvent {
    private final MidiMessage message;
    private final long tick;

    public MidiEvent(MidiMessage message, long tick) {
        this.message = message;
        this.tick = tick;
    }

    public MidiMessage getMessage() {
        return message;
    }

    public long getTick() {
        return tick;
    }
}
