// Stand-in for the native MIDI synthesizer of the mididriver library (a device, not rebuilt here).
package org.billthefarmer.mididriver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native MIDI synthesizer, a device that is not rebuilt here: it sounds
 * nothing, and keeps every event that reaches a started driver, so a run can see which notes
 * reached the synthesizer.
 */
public class MidiDriver {
    private static final List<byte[]> received = new ArrayList<>();

    private volatile boolean started;

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void queueEvent(byte[] event) {
        if (!started) {
            return;
        }
        synchronized (received) {
            received.add(event.clone());
        }
    }

    /**
     * Every event that any started driver was sent, oldest first.
     */
    public static List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }
}
