/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

/**
 * A channel message: a status byte (command and channel) and one or two data bytes.
 */
public class ShortMessage extends MidiMessage {
    public static final int NOTE_OFF = 0x80;
    public static final int NOTE_ON = 0x90;
    private static final int PROGRAM_CHANGE = 0xC0;
    private static final int CHANNEL_PRESSURE = 0xD0;

    ShortMessage(byte[] data) {
        super(data);
    }

    public int getCommand() {
        return getStatus() & 0xF0;
    }

    public int getChannel() {
        return getStatus() & 0x0F;
    }

    public int getData1() {
        return data.length > 1 ? data[1] & 0xFF : 0;
    }

    public int getData2() {
        return data.length > 2 ? data[2] & 0xFF : 0;
    }

    public void setMessage(int command, int channel, int data1, int data2) throws InvalidMidiDataException {
        if (command < 0x80 || command > 0xE0 || (command & 0x0F) != 0) {
            throw new InvalidMidiDataException("Invalid command " + command);
        }
        if (channel < 0 || channel > 15) {
            throw new InvalidMidiDataException("Invalid channel " + channel);
        }
        // Rejects data2 outside 0..127 even for one-byte commands, which javax.sound.midi does not
        // check.
        if (data1 < 0 || data1 > 127 || data2 < 0 || data2 > 127) {
            throw new InvalidMidiDataException("Data out of range: " + data1 + ", " + data2);
        }
        boolean oneDataByte = command == PROGRAM_CHANGE || command == CHANNEL_PRESSURE;
        data = oneDataByte
                ? new byte[] {(byte) (command | channel), (byte) data1}
                : new byte[] {(byte) (command | channel), (byte) data1, (byte) data2};
    }

    @Override
    public Object clone() {
        return new ShortMessage(getMessage());
    }

    @Override
    javax.sound.midi.MidiMessage toJvm() throws InvalidMidiDataException {
        try {
            return new javax.sound.midi.ShortMessage(getStatus(), getData1(), getData2());
        } catch (javax.sound.midi.InvalidMidiDataException e) {
            throw new InvalidMidiDataException(e.getMessage());
        }
    }
}
