package com.prilenix;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import jp.selronia.javax.sound.midi.MidiSystem;

import org.billthefarmer.mididriver.MidiDriver;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Tests that reach the engine as JS does, through the app's package and module.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSoLoader.class, ShadowArguments.class})
public abstract class BridgeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected JsSide js;

    /**
     * Each test's engine adds its device to MidiSystem for good, as the app's one engine does;
     * earlier tests' devices are dropped, so that only this test's engine hears its notes.
     */
    @Before
    public void startModule() throws Exception {
        // The static devices list is read by reflection and emptied before the new engine
        // registers its own.
        Field devices = MidiSystem.class.getDeclaredField("devices");
        devices.setAccessible(true);
        ((List<?>) devices.get(null)).clear();
        js = new JsSide();
        // Cleared after the module is built, so only what the test itself plays is counted.
        MidiDriver.clearReceived();
    }

    /** Playback left running would go on sending notes into the next test. */
    @After
    public void stopPlayback() {
        js.call((player, promise) -> player.stop(promise));
    }

    protected JavaOnlyMap song(String name, int measures, int bpm, int... tempoChanges) throws Exception {
        return TestShows.song(folder.getRoot(), name, measures, bpm, tempoChanges);
    }

    /** Loads the songs and selects the first. */
    protected void loadAndSelect(final JavaOnlyMap... songs) {
        // The cast spreads the songs into the varargs of JavaOnlyArray.of instead of passing the
        // array as one item.
        js.ok((player, promise) -> player.loadSongList(JavaOnlyArray.of((Object[]) songs), promise));
        js.ok((player, promise) -> player.selectSong(0, promise));
    }

    protected static JavaOnlyMap location(String measure, int beat) {
        return JavaOnlyMap.of("measure", measure, "beat", beat);
    }

    /** The notes that reached the synthesizer, as "channel:note" of each sounding note-on. */
    protected static Set<String> notesHeard() {
        // A sorted set: a note heard many times appears once.
        Set<String> notes = new TreeSet<>();
        for (byte[] event : MidiDriver.received()) {
            // Status 0x9n is a note-on on channel n; velocity 0 counts as a note-off and is
            // skipped. Example: bytes 0x90 60 100 give "0:60".
            if ((event[0] & 0xF0) == 0x90 && event[2] > 0) {
                notes.add((event[0] & 0x0F) + ":" + event[1]);
            }
        }
        return notes;
    }
}
