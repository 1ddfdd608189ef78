/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

import java.util.Arrays;

/**
 * A MIDI message as its bytes, status byte first.
 */
public abstract class MidiMessage implements Cloneable {
    protected byte[] data;

    protected MidiMessage(byte[] data) {
        this.data = data;
    }

    public byte[] getMessage() {
        return Arrays.copyOf(data, data.length);
    }

    public int getStatus() {
        return data.length > 0 ? data[0] & 0xFF : 0;
    }

    @Override
    public abstract Object clone();

    /**
     * The same message as the JVM's javax.sound.midi knows it.
     */
    abstract javax.sound.midi.MidiMessage toJvm() throws InvalidMidiDataException;

    /**
     * The app's form of a message read by the JVM, or null for a kind the sequencer does not
     * send (system exclusive and the like).
     */
    static MidiMessage fromJvm(javax.sound.midi.MidiMessage message) {
        if (message instanceof javax.sound.midi.ShortMessage) {
            return new ShortMessage(message.getMessage());
        }
        if (message instanceof javax.sound.midi.MetaMessage) {
            javax.sound.midi.MetaMessage meta = (javax.sound.midi.MetaMessage) message;
            return new MetaMessage(meta.getType(), meta.getData());
        }
        return null;
    }
}
