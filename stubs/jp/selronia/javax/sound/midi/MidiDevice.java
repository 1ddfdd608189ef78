/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

import java.util.List;

/**
 * A MIDI device; a playing sequencer sends its short messages to the receivers of every device
 * added to MidiSystem.
 */
public interface MidiDevice {

    Info getDeviceInfo();

    void open() throws MidiUnavailableException;

    void close();

    boolean isOpen();

    long getMicrosecondPosition();

    int getMaxReceivers();

    int getMaxTransmitters();

    Receiver getReceiver() throws MidiUnavailableException;

    List<Receiver> getReceivers();

    Transmitter getTransmitter() throws MidiUnavailableException;

    List<Transmitter> getTransmitters();

    /**
     * Names a device; two infos are equal only when they are the same object.
     */
    class Info {
        private final String name;
        private final String vendor;
        private final String description;
        private final String version;

        public Info(String name, String vendor, String description, String version) {
            this.name = name;
            this.vendor = vendor;
            this.description = description;
            this.version = version;
        }
    }
}
