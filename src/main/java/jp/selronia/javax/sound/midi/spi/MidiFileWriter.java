/*
 * Abstract MIDI file writer. Subclasses report which file type numbers they can write, either in
 * general or for a given sequence, and write a sequence to a file or a stream, returning an int.
 */
package jp.selronia.javax.sound.midi.spi;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import jp.selronia.javax.sound.midi.Sequence;

public abstract class MidiFileWriter {

    public abstract @NonNull int[] getMidiFileTypes();

    public abstract @NonNull int[] getMidiFileTypes(@NonNull Sequence sequence);

    public boolean isFileTypeSupported(int fileType) {
        // Both support checks scan the array from getMidiFileTypes for an exact match, so an empty
        // array means unsupported.
        int[] types = getMidiFileTypes();
        for (int type : types) {
            if (fileType == type) {
                return true;
            }
        }

        return false;
    }

    public boolean isFileTypeSupported(int fileType, @NonNull Sequence sequence) {
        // Uses the list for this sequence, which can differ from the general list.
        int[] types = getMidiFileTypes(sequence);
        for (int type : types) {
            if (fileType == type) {
                return true;
            }
        }

        return false;
    }

    public abstract int write(@NonNull Sequence in, int fileType, @NonNull File out) throws IOException;

    public abstract int write(@NonNull Sequence in, int fileType, @NonNull OutputStream out) throws IOException;
}
