/*
 * Drives jumps and practice loops through the JS-facing module and checks the order of the beat
 * locations reported to JS. The location lists show each test song as two beats per measure. Jumps
 * are checked both while playing and while stopped, and out-of-range measures are checked to
 * reject.
 */
package com.prilenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mti.com.playbackadministration.error.PlaybackException;

public class NavigationTest extends BridgeTest {

    @Test
    public void jumpMovesPlaybackAndWhenStoppedIsWherePlayStarts() throws Exception {
        loadAndSelect(song("a", 4, 480, 3, 600));
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilLocation("1:2");
        js.ok((player, promise) -> player.jumpTo("3", 1, promise));
        js.pumpUntilLocation("3:1");
        js.ok((player, promise) -> player.stop(promise));
        // Playback reported 1:1 and 1:2, then the jump landed on 3:1, so no beat of measure 2 was
        // reported.
        assertEquals(Arrays.asList("1:1", "1:2", "3:1"), js.locations().subList(0, 3));
        assertFalse(js.locations().contains("2:1"));

        js.clearEvents();
        // A jump while stopped reports its location and that point's tempo at once. The next play
        // starts there, running from 2:2 through 4:2 to the song's end.
        js.ok((player, promise) -> player.jumpTo("2", 2, promise));
        assertEquals(Collections.singletonList("2:2"), js.locations());
        assertEquals(Collections.singletonList("480.0/480.0"), js.tempos());
        js.ok((player, promise) -> player.play(promise));
        js.pumpUntilEvent("songEnd", 1);
        assertEquals(Arrays.asList("2:2", "3:1", "3:2", "4:1", "4:2"), js.locations());

        // Measure 9 lies past the four-measure song, so the jump rejects with a PlaybackException.
        assertTrue(js.call((player, promise) -> player.jumpTo("9", 1, promise)).error instanceof PlaybackException);
    }

    @Test
    public void practiceLoopRepeatsItsMeasuresUntilCleared() throws Exception {
        loadAndSelect(song("a", 4, 480));
        // An empty start measure is rejected, and so is an end measure that the song lacks.
        assertTrue(js.call((player, promise) -> player.definePracticeLoop(
                JavaOnlyMap.of("startMeasure", "", "endMeasure", "3"), promise)).error instanceof PlaybackException);
        assertTrue(js.call((player, promise) -> player.definePracticeLoop(
                JavaOnlyMap.of("startMeasure", "2", "endMeasure", "9"), promise)).error instanceof PlaybackException);

        js.ok((player, promise) -> player.definePracticeLoop(
                JavaOnlyMap.of("startMeasure", "2", "endMeasure", "3"), promise));
        js.ok((player, promise) -> player.play(promise));
        // The loop from measure 2 to the start of 3 covers only 2:1 and 2:2. Waiting for 2:2 three
        // times means three passes before the loop is cleared.
        js.pumpUntil(() -> Collections.frequency(js.locations(), "2:2") == 3, 10000);
        js.ok((player, promise) -> player.clearPracticeLoop(promise));
        js.pumpUntilEvent("songEnd", 1);

        List<String> locations = js.locations();
        // The report opens with the first pass through measure 1 and three loop passes. After the
        // loop is cleared, it ends with the song's last two measures.
        assertEquals(Arrays.asList("1:1", "1:2", "2:1", "2:2", "2:1", "2:2", "2:1", "2:2"), locations.subList(0, 8));
        assertEquals(Arrays.asList("3:1", "3:2", "4:1", "4:2"), locations.subList(locations.size() - 4, locations.size()));
    }
}
