/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads standard MIDI files, makes sequencers, and keeps the devices that playing sequencers
 * send to.
 */
public class MidiSystem {
    private static final List<MidiDevice> devices = new CopyOnWriteArrayList<>();

    public static Sequence getSequence(File file) throws InvalidMidiDataException, IOException {
        try {
            return new Sequence(javax.sound.midi.MidiSystem.getSequence(file));
        } catch (javax.sound.midi.InvalidMidiDataException e) {
            throw new InvalidMidiDataException(file + ": " + e.getMessage());
        }
    }

    /**
     * A new, closed sequencer on each call.
     */
    public static Sequencer getSequencer() throws MidiUnavailableException {
        return new ClockedSequencer();
    }

    public static void addMidiDevice(MidiDevice device) {
        devices.add(device);
    }

    public static void removeMidiDevice(MidiDevice device) {
        devices.remove(device);
    }

    static void sendToDevices(MidiMessage message, long timeStamp) {
        for (MidiDevice device : devices) {
            for (Receiver receiver : device.getReceivers()) {
                receiver.send(message, timeStamp);
            }
        }
    }
}
