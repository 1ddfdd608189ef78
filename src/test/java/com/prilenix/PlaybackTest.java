/*
 * Covers the module's life cycle as JS sees it: loading and selecting a song, playing it to its
 * end, and pausing and resuming. Along the way it checks the player states and isPlaying answers.
 * It also checks that calls made without a loaded show, or naming an unknown song, reject.
 * Finally, a missing MIDI file must reject, be logged under ShowRepository and reach Crashlytics.
 */
package com.prilenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.FileNotFoundException;
import java.util.Arrays;

import mti.com.playbackadministration.error.PlaybackException;

public class PlaybackTest extends BridgeTest {

    @Test
    public void songWithOnlyItsPathsLoadsPlaysItsBeatsAndEnds() throws Exception {
        loadAndSelect(song("a", 3, 480));
        // Selecting reports the written tempo once, before play, as new tempo over written tempo.
        assertEquals(Arrays.asList("480.0/480.0"), js.tempos());

        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilEvent("songEnd", 1);

        // Each of the three measures' two beats is reported once, then songEnd names song index 0.
        assertEquals(Arrays.asList("1:1", "1:2", "2:1", "2:2", "3:1", "3:2"), js.locations());
        assertEquals(0, js.events("songEnd").get(0).data.getInt("songIndex"));
    }

    @Test
    public void stateFollowsPlayPauseResumeAndEnd() throws Exception {
        final JavaOnlyArray show = JavaOnlyArray.of(song("a", 3, 480));
        // With no show loaded the state is NOTREADY. Loading alone makes it READY, before any song
        // is selected.
        assertEquals("NOTREADY", js.ok((player, promise) -> player.getPlayerState(promise)));
        js.ok((player, promise) -> player.loadSongList(show, promise));
        assertEquals("READY", js.ok((player, promise) -> player.getPlayerState(promise)));
        js.ok((player, promise) -> player.selectSong(0, promise));

        js.ok((player, promise) -> player.play(promise));
        assertEquals("PLAYING", js.ok((player, promise) -> player.getPlayerState(promise)));
        assertEquals(true, js.ok((player, promise) -> player.isPlaying(promise)));
        js.pumpUntilLocation("2:1");

        // A stop during playback only pauses: the state is PAUSED, isPlaying is false and
        // songPause names song 0.
        js.ok((player, promise) -> player.stop(promise));
        assertEquals("PAUSED", js.ok((player, promise) -> player.getPlayerState(promise)));
        assertEquals(false, js.ok((player, promise) -> player.isPlaying(promise)));
        assertEquals(0, js.events("songPause").get(0).data.getInt("songIndex"));

        js.ok((player, promise) -> player.play(promise));
        // The two plays together have emitted two songResume events.
        assertEquals(2, js.events("songResume").size());
        js.pumpUntilEvent("songEnd", 1);
        // Resumed where it paused: no beat came twice.
        assertEquals(Arrays.asList("1:1", "1:2", "2:1", "2:2", "3:1", "3:2"), js.locations());
        // Reaching the song's end leaves the state STOPPED rather than PAUSED.
        assertEquals("STOPPED", js.ok((player, promise) -> player.getPlayerState(promise)));
        assertEquals(false, js.ok((player, promise) -> player.isPlaying(promise)));
    }

    @Test
    public void callsWithoutShowOrWithUnknownSongReject() throws Exception {
        // Without a loaded show, both selectSong and play reject with a PlaybackException.
        assertTrue(js.call((player, promise) -> player.selectSong(0, promise)).error instanceof PlaybackException);
        assertTrue(js.call((player, promise) -> player.play(promise)).error instanceof PlaybackException);

        final JavaOnlyArray show = JavaOnlyArray.of(song("a", 3, 480));
        js.ok((player, promise) -> player.loadSongList(show, promise));
        // Index 1 is past the one-song show. With the show loaded but no song selected, even a
        // jump to measure 1 rejects.
        assertTrue(js.call((player, promise) -> player.selectSong(1, promise)).error instanceof PlaybackException);
        assertTrue(js.call((player, promise) -> player.jumpTo("1", 1, promise)).error instanceof PlaybackException);
    }

    @Test
    public void missingMidiFileRejectsAndIsReported() throws Exception {
        final JavaOnlyMap song = song("a", 3, 480);
        // The song's midiFilePath is pointed at a file that does not exist in the temporary
        // folder.
        song.putString("midiFilePath", folder.getRoot() + "/missing.mid");

        JsSide.Outcome outcome = js.call((player, promise) ->
                player.loadSongList(JavaOnlyArray.of(song), promise));

        // The rejection wraps a FileNotFoundException. The same cause object is the one sent to
        // Crashlytics and the one logged under the ShowRepository tag.
        assertTrue(outcome.error instanceof PlaybackException);
        assertTrue(outcome.error.getCause() instanceof FileNotFoundException);
        assertTrue(Crashlytics.getInstance().core.loggedExceptions().contains(outcome.error.getCause()));
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("ShowRepository").get(0);
        assertEquals(outcome.error.getCause(), logged.throwable);
        // A failed load leaves nothing to select, so selectSong does not resolve.
        assertFalse(js.call((player, promise) -> player.selectSong(0, promise)).resolved);
    }
}
