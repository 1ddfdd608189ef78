/*
 * Applies the per-song changes JS can send: tempo factor, transposition, cuts, repeats, attacca
 * and track muting. Their effects are checked through the reported locations and tempos, and
 * through the MIDI events the synthesizer received, read from MidiDriver's log. The test songs
 * have two beats per measure. They sound note 60 on channel 0 and drum note 36 on channel 9.
 * Several tests reset the driver log mid-play, so that only notes after a change are counted.
 */
package com.prilenix;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.billthefarmer.mididriver.MidiDriver;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

public class SongChangesTest extends BridgeTest {

    @Test
    public void tempoFactorScalesReportedTempoAndZeroOrNoSongIsIgnored() throws Exception {
        // Song t is three measures at 475, with a tempo change given as 3 and 600.
        loadAndSelect(song("t", 3, 475, 3, 600));
        // Song index -1 is no song: the call changes nothing, but its promise settles.
        js.ok((player, promise) -> player.applyTempoChange(-1, JavaOnlyMap.of("factor", 2.0), promise));
        // A factor of 1.1 scales the written tempo: 475 becomes 522.5, reported as 522.0, and the
        // later 600 becomes 660.
        js.ok((player, promise) -> player.applyTempoChange(0, JavaOnlyMap.of("factor", 1.1), promise));
        js.ok((player, promise) -> player.selectSong(0, promise));
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilLocation("1:2");
        // A factor of 0 is ignored, so the 1.1 factor stays in force for the rest of the song.
        js.ok((player, promise) -> player.applyTempoChange(0, JavaOnlyMap.of("factor", 0.0), promise));
        js.pumpUntilEvent("songEnd", 1);

        // The first report is the written 475 from before the factor. Two more report 475 scaled
        // to 522, and the last is 600 scaled to 660, which shows the zero factor changed nothing.
        assertEquals(Arrays.asList("475.0/475.0", "522.0/475.0", "522.0/475.0", "660.0/600.0"), js.tempos());
    }

    @Test
    public void transpositionShiftsNotesButNotDrums() throws Exception {
        loadAndSelect(song("a", 3, 480));
        js.ok((player, promise) -> player.applyTransposition(0, JavaOnlyMap.of("numHalfSteps", 2), promise));
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilEvent("songEnd", 1);

        // Two half steps move channel 0's note 60 to 62, while the drum note 36 on channel 9 is
        // left as it is.
        assertEquals(new TreeSet<>(Arrays.asList("0:62", "9:36")), notesHeard());
    }

    @Test
    public void transpositionWhileANoteSoundsEndsThatNoteAtItsOwnPitch() throws Exception {
        // At 120 the beats are slow, so the note started before 1:2 can still be sounding when the
        // transposition arrives.
        loadAndSelect(song("a", 3, 120));
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilLocation("1:2");
        js.ok((player, promise) -> player.applyTransposition(0, JavaOnlyMap.of("numHalfSteps", 2), promise));
        js.pumpUntilLocation("2:1");

        // Two note-ons at 60 came before the transposition, and their two note-offs are also at 60
        // rather than the new 62, so no note is left hanging.
        assertEquals(2, count(0x90, 60));
        assertEquals(2, count(0x80, 60));
    }

    @Test
    public void cutSkipsItsMeasures() throws Exception {
        loadAndSelect(song("a", 4, 480));
        // The cut runs from 2:1 up to the start of 3:1, so all of measure 2 is skipped and 1:2 is
        // followed by 3:1.
        final JavaOnlyArray cuts = JavaOnlyArray.of(JavaOnlyMap.of(
                "startLocation", location("2", 1), "endLocation", location("3", 1)));
        js.ok((player, promise) -> player.applyCuts(0, cuts, promise));
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilEvent("songEnd", 1);

        assertEquals(Arrays.asList("1:1", "1:2", "3:1", "3:2", "4:1", "4:2"), js.locations());
    }

    @Test
    public void repeatPlaysItsSectionAgainAsOftenAsItsIterationsOrUntilEnded() throws Exception {
        loadAndSelect(song("a", 4, 480));
        // Two iterations of the section from 2 to the start of 3 play measure 2 three times in
        // all: once, then twice more.
        js.ok((player, promise) -> player.applyRepeats(0, repeat("2", "3", 2), promise));
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilEvent("songEnd", 1);
        assertEquals(Arrays.asList("1:1", "1:2", "2:1", "2:2", "2:1", "2:2", "2:1", "2:2", "3:1", "3:2", "4:1", "4:2"),
                js.locations());

        js.clearEvents();
        // Zero iterations repeat the section until endRepeat is called. Ending after the fourth
        // 2:2 leaves exactly four passes before 3:1.
        js.ok((player, promise) -> player.applyRepeats(0, repeat("2", "3", 0), promise));
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntil(() -> Collections.frequency(js.locations(), "2:2") == 4, 10000);
        js.ok((player, promise) -> player.endRepeat(promise));
        js.pumpUntilEvent("songEnd", 1);
        assertEquals(Arrays.asList("1:1", "1:2", "2:1", "2:2", "2:1", "2:2", "2:1", "2:2", "2:1", "2:2",
                "3:1", "3:2", "4:1", "4:2"), js.locations());
    }

    @Test
    public void repeatSetWhileStoppedSilencesNotesJustBeforeItsJump() throws Exception {
        // The repeat covers measure 1 of a two-measure song at 120 and is set before play, so
        // measure 1 is heard twice.
        loadAndSelect(song("a", 2, 120));
        js.ok((player, promise) -> player.applyRepeats(0, repeat("1", "2", 1), promise));
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilEvent("songEnd", 1);

        assertEquals(Arrays.asList("1:1", "1:2", "1:1", "1:2", "2:1", "2:2"), js.locations());
        // The note on the repeat's end tick is not started just before the jump back.
        assertEquals(6, count(0x90, 60));
    }

    @Test
    public void attaccaStartsNextSongAndEndsTheLastSong() throws Exception {
        JavaOnlyMap first = song("a", 3, 480);
        // Song a's attacca at 2:1 moves playback straight into song b at that point and emits
        // attacca naming song 1.
        first.putMap("changes", JavaOnlyMap.of("attacca", JavaOnlyMap.of("location", location("2", 1))));
        loadAndSelect(first, song("b", 3, 480));
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilEvent("attacca", 1);
        assertEquals(1, js.events("attacca").get(0).data.getInt("songIndex"));

        // Song 1 is the last song, so its attacca at 3:1 ends it there. songEnd then names song 1,
        // and song 0 emitted no songEnd on leaving.
        js.ok((player, promise) -> player.applyAttacca(1, JavaOnlyMap.of("location", location("3", 1)), promise));
        js.pumpUntilEvent("songEnd", 1);

        assertEquals(1, js.events("songEnd").get(0).data.getInt("songIndex"));
        // Song a gave 1:1 and 1:2 before its attacca, then song b played from 1:1 up to its own
        // attacca at 3:1.
        assertEquals(Arrays.asList("1:1", "1:2", "1:1", "1:2", "2:1", "2:2"), js.locations());

        // An attacca at a measure the song lacks has no position: the song's beats still come.
        js.ok((player, promise) -> player.applyAttacca(1, JavaOnlyMap.of("location", location("9", 1)), promise));
        js.clearEvents();
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilLocation("3:2");
        assertEquals(Arrays.asList("1:1", "1:2", "2:1", "2:2", "3:1", "3:2"), js.locations());
    }

    @Test
    public void disabledTracksAreMutedUntilEnabledAgain() throws Exception {
        JavaOnlyMap song = song("a", 4, 480);
        // Disabling JS track key 0 mutes channel 0's note 60, so in measure 1 only the drum is
        // heard.
        song.putMap("adjustments", trackAdjustments("0"));
        loadAndSelect(song);
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilLocation("2:1");
        assertEquals(Collections.singleton("9:36"), notesHeard());

        // The new adjustments disable key 1 instead, which brings back note 60 and mutes the drum.
        // The driver log is cleared after the call, so only later notes count.
        js.ok((player, promise) -> player.adjustTracksForSong(trackAdjustments("1"), promise));
        MidiDriver.clearReceived();
        js.pumpUntilLocation("3:1");
        assertEquals(Collections.singleton("0:60"), notesHeard());

        // After track 2 of song 0 is enabled, both notes are heard to the end, so here track 2 is
        // the track that key 1 muted.
        js.ok((player, promise) -> player.adjustTrackForSong(0, 2, JavaOnlyMap.of("enabled", true), promise));
        MidiDriver.clearReceived();
        js.pumpUntilEvent("songEnd", 1);
        assertEquals(new TreeSet<>(Arrays.asList("0:60", "9:36")), notesHeard());
    }

    /** Song 0's adjustments as JS sends them: the JS track key disabled. */
    private static JavaOnlyMap trackAdjustments(String disabledTrack) {
        // The adjustments map travels with its songIndex, as adjustTracksForSong receives it from
        // JS.
        return JavaOnlyMap.of("songIndex", 0,
                "adjustments", JavaOnlyMap.of(disabledTrack, JavaOnlyMap.of("enabled", false)));
    }

    /** How many of the synthesizer's events on channel 1 have this status and note. */
    private static int count(int status, int note) {
        int count = 0;
        for (byte[] event : MidiDriver.received()) {
            // The status byte is masked because a Java byte holding 0x90 or 0x80 is negative. A
            // note number below 128 compares as it is.
            if ((event[0] & 0xFF) == status && event[1] == note) count++;
        }
        return count;
    }

    private static JavaOnlyArray repeat(String start, String end, int iterations) {
        // Both locations are beat 1, so the section runs from the start measure up to the end
        // measure's first beat, which is not included.
        return JavaOnlyArray.of(JavaOnlyMap.of("startLocation", location(start, 1),
                "endLocation", location(end, 1), "iterations", iterations));
    }
}
