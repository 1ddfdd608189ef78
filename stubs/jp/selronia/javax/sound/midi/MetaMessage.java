/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A meta event: 0xFF, its type, the data length as a variable-length number, then the data.
 * The sequencer hands meta events to its MetaEventListeners instead of the devices.
 */
public class MetaMessage extends MidiMessage {
    private final int type;
    private final byte[] metaData;

    public MetaMessage(int type, byte[] data, int length) throws InvalidMidiDataException {
        this(checkedType(type), Arrays.copyOf(data, checkedLength(data, length)));
    }

    MetaMessage(int type, byte[] metaData) {
        super(encode(type, metaData));
        this.type = type;
        this.metaData = metaData;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return metaData.clone();
    }

    @Override
    public Object clone() {
        return new MetaMessage(type, metaData.clone());
    }

    @Override
    javax.sound.midi.MidiMessage toJvm() throws InvalidMidiDataException {
        try {
            return new javax.sound.midi.MetaMessage(type, metaData, metaData.length);
        } catch (javax.sound.midi.InvalidMidiDataException e) {
            throw new InvalidMidiDataException(e.getMessage());
        }
    }

    private static int checkedType(int type) throws InvalidMidiDataException {
        if (type < 0 || type > 127) {
            throw new InvalidMidiDataException("Invalid meta event type " + type);
        }
        return type;
    }

    private static int checkedLength(byte[] data, int length) throws InvalidMidiDataException {
        if (length < 0 || length > data.length) {
            throw new InvalidMidiDataException("Invalid meta event length " + length);
        }
        return length;
    }

    private static byte[] encode(int type, byte[] metaData) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(0xFF);
        bytes.write(type);
        int length = metaData.length;
        int shift = 28;
        while (shift > 0 && (length >> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            bytes.write(((length >> shift) & 0x7F) | 0x80);
        }
        bytes.write(length & 0x7F);
        bytes.write(metaData, 0, length);
        return bytes.toByteArray();
    }
}
