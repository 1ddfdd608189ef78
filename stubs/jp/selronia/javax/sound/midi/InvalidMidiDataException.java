/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

public class InvalidMidiDataException extends Exception {
    public InvalidMidiDataException(String message) {
        super(message);
    }
}
