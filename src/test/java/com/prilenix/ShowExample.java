package com.prilenix;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What README's start command runs: the app starts under Robolectric, then this plays the JS
 * app's part. It takes the module from the app's packages, loads the show given as -Dshow (a JSON
 * array as loadSongList takes it; example/show.json by default), selects song 0, plays it to the
 * end of the show and prints each event the module emits and each promise's outcome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSoLoader.class, ShadowArguments.class})
public class ShowExample {

    @Test
    public void playShow() throws Exception {
        // The activity is started first, so the app's own start-up runs before the bridge is
        // played by hand.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getTitle() + " (" + activity.getMainComponentName() + ")");

        // A relative path, resolved against the working directory the tests run in.
        String showFile = System.getProperty("show", "example/show.json");
        final JavaOnlyArray show = (JavaOnlyArray) toBridge(new JSONArray(
                new String(Files.readAllBytes(Paths.get(showFile)), StandardCharsets.UTF_8)));

        JsSide js = new JsSide();
        js.echo = true;
        print("loadSongList", js.call((player, promise) -> player.loadSongList(show, promise)));
        print("selectSong(0)", js.call((player, promise) -> player.selectSong(0, promise)));
        print("play", js.call((player, promise) -> player.play(promise)));
        // Stops once the song has ended, or at once if play never emitted songResume, so a failed
        // play does not wait out the 120 seconds.
        js.pumpUntil(() -> !js.events("songEnd").isEmpty() || js.events("songResume").isEmpty(), 120000);
        print("getPlayerState", js.call((player, promise) -> player.getPlayerState(promise)));
    }

    private static void print(String call, JsSide.Outcome outcome) {
        System.out.println(call + ": " + outcome);
    }

    /** JSON as the bridge hands it to the module: maps, arrays, strings, doubles, booleans. */
    private static Object toBridge(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            List<Object> keysAndValues = new ArrayList<>();
            // Keys and values alternate, as JavaOnlyMap.of takes them.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                keysAndValues.add(key);
                keysAndValues.add(toBridge(object.get(key)));
            }
            return JavaOnlyMap.of(keysAndValues.toArray());
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(toBridge(array.get(i)));
            }
            return JavaOnlyArray.from(items);
        }
        // Every number becomes a double, as JS numbers reach the bridge; other leaves pass as they
        // are.
        return json instanceof Number ? ((Number) json).doubleValue() : json;
    }
}
