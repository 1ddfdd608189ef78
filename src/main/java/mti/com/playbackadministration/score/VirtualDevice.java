/*
 * A MidiDevice that owns no hardware. open and close only flip a flag, and its position clock
 * always reads 0. Its receivers and transmitters are whatever objects the owner adds, which lets
 * existing Receiver and Transmitter instances be exposed through the MidiDevice interface.
 * getReceiver and getTransmitter return the first one added, and throw MidiUnavailableException
 * until one exists.
 */
package mti.com.playbackadministration.score;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.selronia.javax.sound.midi.MidiDevice;
import jp.selronia.javax.sound.midi.MidiUnavailableException;
import jp.selronia.javax.sound.midi.Receiver;
import jp.selronia.javax.sound.midi.Transmitter;

public class VirtualDevice implements MidiDevice {

    /**
     * Reported as the maximum for both receivers and transmitters.
     */
    private static int MAX_PORTS = 10;

    private boolean opened = false;

    private final List<Receiver> receivers = new ArrayList<>();
    private final List<Transmitter> transmitters = new ArrayList<>();

    @NonNull
    @Override
    public Info getDeviceInfo() {
        return new Info("VirtualDevice", "MTI", "Device to hook into midisystem", "1.0");
    }

    @Override
    public void open() throws MidiUnavailableException {
        opened = true;
    }

    @Override
    public void close() {
        opened = false;
    }

    @Override
    public boolean isOpen() {
        return opened;
    }

    @Override
    public long getMicrosecondPosition() {
        // No timing is tracked, so the position is always 0.
        return 0;
    }

    @Override
    public int getMaxReceivers() {
        return MAX_PORTS;
    }

    @Override
    public int getMaxTransmitters() {
        return MAX_PORTS;
    }

    @NonNull
    @Override
    public Receiver getReceiver() throws MidiUnavailableException {
        if (receivers.isEmpty()) {
            throw new MidiUnavailableException("Score Device does not have receivers");
        }
        return receivers.get(0);
    }

    @NonNull
    @Override
    public List<Receiver> getReceivers() {
        // Read-only view backed by the live list, so later additions show through without a new
        // call.
        return Collections.unmodifiableList(receivers);
    }

    @NonNull
    @Override
    public Transmitter getTransmitter() throws MidiUnavailableException {
        if (transmitters.isEmpty()) {
            throw new MidiUnavailableException("Score Device does not have transmitters");
        }
        return transmitters.get(0);
    }

    @NonNull
    @Override
    public List<Transmitter> getTransmitters() {
        return Collections.unmodifiableList(transmitters);
    }

    public void addTransmitter(Transmitter transmitter){
        transmitters.add(transmitter);
    }

    public void addReceiver(Receiver receiver){
        receivers.add(receiver);
    }
}
