/*
 * Abstract provider that lists MIDI device descriptors and creates a device for one of them; the
 * support check is built on that list.
 */
package jp.selronia.javax.sound.midi.spi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import jp.selronia.javax.sound.midi.MidiDevice;

public abstract class MidiDeviceProvider {

    public abstract @NonNull MidiDevice.Info[] getDeviceInfo();

    public abstract @Nullable MidiDevice getDevice(@NonNull MidiDevice.Info info) throws IllegalArgumentException;

    public boolean isDeviceSupported(@NonNull MidiDevice.Info info) {
        // Scans a fresh getDeviceInfo() result and matches by equals, so an empty list yields
        // false.
        for (MidiDevice.Info device : getDeviceInfo()) {
            if (info.equals(device)) {
                return true;
            }
        }
        return false;
    }
}
