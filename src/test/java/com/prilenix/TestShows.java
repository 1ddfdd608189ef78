/*
 * Writes one test song to disk twice: once as a type-1 standard MIDI file through the JVM's
 * javax.sound.midi, and once as a JSON score whose TEMPO and BEAT events carry the same ticks.
 * song() builds both in one pass, with addTempo putting each tempo on track 0 and into the JSON,
 * and returns the two paths in a React Native map.
 */
package com.prilenix;

import com.facebook.react.bridge.JavaOnlyMap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes small, fast songs for the tests: a standard MIDI file and its JSON timeline each.
 * Measures have two beats; track 1 plays note 60 on channel 1 on every beat, track 2 a drum
 * (note 36) on channel 10, and track 0 holds the tempos.
 */
public class TestShows {
    static final int PPQ = 480;
    static final int BEATS_PER_MEASURE = 2;

    /**
     * Song {midiFilePath, jsonFilePath} of the given measures at bpm; tempoChanges are pairs of
     * measure and new bpm.
     */
    public static JavaOnlyMap song(File dir, String name, int measures, int bpm, int... tempoChanges)
            throws IOException, InvalidMidiDataException {
        File midi = new File(dir, name + ".mid");
        File json = new File(dir, name + ".json");
        Sequence sequence = new Sequence(Sequence.PPQ, PPQ);
        Track tempos = sequence.createTrack();
        Track melody = sequence.createTrack();
        Track drums = sequence.createTrack();
        StringBuilder events = new StringBuilder();
        // The opening tempo sits at measure 1, tick 0, so events is never empty by the time the
        // beats are written.
        addTempo(tempos, events, 1, bpm);
        // tempoChanges is read in pairs, so an odd count throws ArrayIndexOutOfBoundsException at
        // i + 1.
        for (int i = 0; i < tempoChanges.length; i += 2) {
            addTempo(tempos, events, tempoChanges[i], tempoChanges[i + 1]);
        }
        int beats = measures * BEATS_PER_MEASURE;
        for (int beat = 0; beat < beats; beat++) {
            long tick = (long) beat * PPQ;
            add(melody, new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), tick);
            // Each note lasts half a beat, 240 ticks; MIDI channel arguments count from 0, so 0 is
            // channel 1 and 9 is channel 10.
            add(melody, new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), tick + PPQ / 2);
            add(drums, new ShortMessage(ShortMessage.NOTE_ON, 9, 36, 100), tick);
            add(drums, new ShortMessage(ShortMessage.NOTE_OFF, 9, 36, 0), tick + PPQ / 2);
            // Beat 3, for example, is at tick 1440 and is written as measure "2", beat 2; the
            // measure is written as a JSON string and the beat as a number.
            events.append(String.format(",{\"type\":\"BEAT\",\"tickcount\":%d,\"value\":{\"meas\":\"%d\",\"beat\":%d}}",
                    tick, beat / BEATS_PER_MEASURE + 1, beat % BEATS_PER_MEASURE + 1));
        }
        MidiSystem.write(sequence, 1, midi);
        try (Writer writer = new FileWriter(json)) {
            // substring(1) drops the comma that every fragment starts with; all tempo events come
            // before all beat events, so the list is not in tick order.
            writer.write("{\"score\":{\"events\":[" + events.substring(1) + "]}}");
        }
        return JavaOnlyMap.of("midiFilePath", midi.getPath(), "jsonFilePath", json.getPath());
    }

    private static void addTempo(Track track, StringBuilder events, int measure, int bpm)
            throws InvalidMidiDataException {
        // Measure 3 gives tick (3 - 1) * 2 * 480 = 1920, and 120 bpm gives 60000000 / 120 = 500000
        // microseconds per quarter, which is sent as three big-endian bytes.
        long tick = (long) (measure - 1) * BEATS_PER_MEASURE * PPQ;
        int mpq = 60000000 / bpm;
        add(track, new MetaMessage(0x51, new byte[] {(byte) (mpq >> 16), (byte) (mpq >> 8), (byte) mpq}, 3), tick);
        events.append(String.format(",{\"type\":\"TEMPO\",\"tickcount\":%d,\"value\":{\"bpm\":\"%d\"}}", tick, bpm));
    }

    private static void add(Track track, MidiMessage message, long tick) {
        track.add(new MidiEvent(message, tick));
    }
}
