/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

/**
 * A system exclusive message; the app only recognises it.
 */
public class SysexMessage extends MidiMessage {

    SysexMessage(byte[] data) {
        super(data);
    }

    @Override
    public Object clone() {
        return new SysexMessage(getMessage());
    }

    @Override
    javax.sound.midi.MidiMessage toJvm() throws InvalidMidiDataException {
        try {
            return new javax.sound.midi.SysexMessage(data, data.length);
        } catch (javax.sound.midi.InvalidMidiDataException e) {
            throw new InvalidMidiDataException(e.getMessage());
        }
    }
}
