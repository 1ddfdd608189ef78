package com.prilenix;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.ArrayMap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mti.com.playbackadministration.DebugLog;
import mti.com.playbackadministration.facade.IMidiFramework;
import mti.com.playbackadministration.facade.IsPlayingResponse;
import mti.com.playbackadministration.facade.MidiEngine;
import mti.com.playbackadministration.facade.PracticeLoop;
import mti.com.playbackadministration.facade.Song;
import mti.com.playbackadministration.facade.SongAttacca;
import mti.com.playbackadministration.facade.SongChanges;
import mti.com.playbackadministration.facade.SongCut;
import mti.com.playbackadministration.facade.SongLocation;
import mti.com.playbackadministration.facade.SongRepeat;
import mti.com.playbackadministration.facade.SongTempoChange;
import mti.com.playbackadministration.facade.SongTrackAdjustments;
import mti.com.playbackadministration.facade.SongTranspose;
import mti.com.playbackadministration.facade.TrackAdjustment;
import mti.com.playbackadministration.facade.events.AttaccaStartedSongEvent;
import mti.com.playbackadministration.facade.events.AttaccaStartedSongListener;
import mti.com.playbackadministration.facade.events.BeatEvent;
import mti.com.playbackadministration.facade.events.BeatListener;
import mti.com.playbackadministration.facade.events.PlaybackStartEvent;
import mti.com.playbackadministration.facade.events.PlaybackStartListener;
import mti.com.playbackadministration.facade.events.PlaybackStopEvent;
import mti.com.playbackadministration.facade.events.PlaybackStopListener;
import mti.com.playbackadministration.facade.events.SongEndEvent;
import mti.com.playbackadministration.facade.events.SongEndListener;
import mti.com.playbackadministration.facade.events.TempoChangeEvent;
import mti.com.playbackadministration.facade.events.TempoChangeListener;

public class AndroidMidiPlayerModule extends ReactContextBaseJavaModule
        implements BeatListener, TempoChangeListener, PlaybackStopListener, PlaybackStartListener,
        AttaccaStartedSongListener, SongEndListener {

    /**
     * Engine facade, assigned in initialize rather than in the constructor and shared by every
     * bridge method and listener registration.
     */
    private IMidiFramework midiFramework;

    /**
     * Kept so the event callbacks can reach the JS device event emitter.
     */
    private ReactApplicationContext context;

    /**
     * Last measure and beat sent to JS by acceptBeat, used to drop repeated beat events; they
     * start as a null measure and beat 1.
     */
    private String lastMeasure = null;
    private long lastBeat = 1;

    /**
     * Only stores the context; the engine is built later in initialize, which React Native calls
     * on the module.
     */
    AndroidMidiPlayerModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    /**
     * Registering this module for all six event types is what makes the accept callbacks below
     * forward engine events to JS; a failure is printed rather than rethrown.
     */
    @Override
    public void initialize() {
        try {
            this.midiFramework = new MidiEngine(null);
            midiFramework.addToBeatListeners(this);
            midiFramework.addToTempoChangeListeners(this);
            midiFramework.addToSongEndListeners(this);
            midiFramework.addToAttaccaStartedSongListeners(this);
            midiFramework.addToPlaybackStopListeners(this);
            midiFramework.addToPlaybackStartListeners(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element must be a map with midiFilePath and jsonFilePath strings; the optional changes
     * and adjustments entries are converted only when their keys are present. The JS array order
     * is kept in the returned list.
     */
    private List<Song> arrayToSongList(ReadableArray songMaps) {
        List<Song> songList = new ArrayList<>();
        for (int i = 0; i < songMaps.size(); i++) {
            ReadableMap songMap = songMaps.getMap(i);
            Song song = new Song(null, songMap.getString("midiFilePath"), songMap.getString("jsonFilePath"));

            if (songMap.hasKey("changes")) {
                ReadableMap changesMap = songMap.getMap("changes");
                SongChanges changes = mapToSongChanges(changesMap);
                song.setChanges(changes);
            }

            if (songMap.hasKey("adjustments")) {
                ReadableMap adjustmentsMap = songMap.getMap("adjustments");
                SongTrackAdjustments adjustments = mapToTrackAdjustments(adjustmentsMap);
                song.setAdjustments(adjustments);
            }

            songList.add(song);
        }
        return songList;
    }

    /**
     * The list is converted into a Song[] before the engine is called, so a malformed entry
     * (missing key or wrong type) rejects the promise without calling loadSongList on the engine.
     */
    @ReactMethod
    public void loadSongList(ReadableArray songMaps, Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "loadSongList");

        try {
            List<Song> songList = arrayToSongList(songMaps);
            midiFramework.loadSongList(songList.toArray(new Song[songList.size()]));
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * Measure is read as a string and beat as an int, and the third constructor argument is fixed
     * at 0; a null map yields null so optional locations pass through.
     */
    private SongLocation mapToSongLocation(ReadableMap map) {
        if (map == null) return null;
        return new SongLocation(map.getString("measure"), map.getInt("beat"), 0);
    }

    /**
     * The JS number arrives as a double and is narrowed to float for the engine.
     */
    private SongTempoChange mapToTempoChange(ReadableMap map) {
        if (map == null) return null;
        return new SongTempoChange((float) map.getDouble("factor"));
    }

    /**
     * The shift is a signed whole number of half steps read as an int.
     */
    private SongTranspose mapToSongTranspose(ReadableMap map) {
        if (map == null) return null;
        return new SongTranspose(map.getInt("numHalfSteps"));
    }

    /**
     * A null array yields null, while an empty array yields a zero-length array; each element
     * needs startLocation and endLocation maps, converted with mapToSongLocation.
     */
    private SongCut[] arrayToCuts(ReadableArray cutMaps) {
        if (cutMaps == null) return null;
        List<SongCut> cuts = new ArrayList<>();
        for (int i = 0; i < cutMaps.size(); i++) {
            ReadableMap cutMap = cutMaps.getMap(i);
            SongCut cut = new SongCut(mapToSongLocation(cutMap.getMap("startLocation")),
                    mapToSongLocation(cutMap.getMap("endLocation")));
            cuts.add(cut);
        }
        return cuts.toArray(new SongCut[cuts.size()]);
    }

    /**
     * Same conversion as arrayToCuts plus an int iterations count per repeat; a null array yields
     * null and an empty one a zero-length array.
     */
    private SongRepeat[] arrayToRepeats(ReadableArray repeatMaps) {
        if (repeatMaps == null) return null;
        List<SongRepeat> repeats = new ArrayList<>();
        for (int i = 0; i < repeatMaps.size(); i++) {
            ReadableMap repeatMap = repeatMaps.getMap(i);
            SongRepeat repeat = new SongRepeat(mapToSongLocation(repeatMap.getMap("startLocation")),
                    mapToSongLocation(repeatMap.getMap("endLocation")), repeatMap.getInt("iterations"));
            repeats.add(repeat);
        }
        return repeats.toArray(new SongRepeat[repeats.size()]);
    }

    /**
     * Wraps the single location map found under location.
     */
    private SongAttacca mapToSongAttacca(ReadableMap map) {
        if (map == null) return null;
        return new SongAttacca(mapToSongLocation(map.getMap("location")));
    }

    /**
     * Only keys present in the map are set, so absent ones leave the new SongChanges untouched;
     * for example {"tempo":{"factor":0.8}} sets just the tempo.
     */
    private SongChanges mapToSongChanges(ReadableMap map) {
        if (map == null) return null;
        SongChanges songChanges = new SongChanges();

        if (map.hasKey("tempo")) {
            songChanges.setTempo(mapToTempoChange(map.getMap("tempo")));
        }

        if (map.hasKey("transpose")) {
            songChanges.setTranspose(mapToSongTranspose(map.getMap("transpose")));
        }

        if (map.hasKey("cuts")) {
            songChanges.setCuts(arrayToCuts(map.getArray("cuts")));
        }

        if (map.hasKey("repeats")) {
            songChanges.setRepeats(arrayToRepeats(map.getArray("repeats")));
        }

        if (map.hasKey("attacca")) {
            songChanges.setAttacca(mapToSongAttacca(map.getMap("attacca")));
        }

        return songChanges;
    }

    @ReactMethod
    public void applyTempoChange(int songIndex, ReadableMap tempoChangeMap, Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "applyTempoChange");
        // With songIndex -1 (no song) the method changes nothing and resolves, so the JS promise
        // settles. The same holds for the other apply* methods.
        if (songIndex == -1) {
            promise.resolve(null);
            return;
        }
        try {
            // A null tempoChangeMap becomes a null change passed to the engine.
            SongTempoChange change = mapToTempoChange(tempoChangeMap);
            midiFramework.applyTempoChangeToSong(songIndex, change);
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void applyTransposition(int songIndex, ReadableMap transposeMap, Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "applyTransposition");
        if (songIndex == -1) {
            promise.resolve(null);
            return;
        }
        try {
            // A null transposeMap becomes a null transposition passed to the engine.
            SongTranspose transposition = mapToSongTranspose(transposeMap);
            midiFramework.applyTranspositionToSong(songIndex, transposition);
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void applyCuts(int songIndex, ReadableArray cutsMap, Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "applyCuts");
        if (songIndex == -1) {
            promise.resolve(null);
            return;
        }
        try {
            // A null array passes null to the engine; an empty array passes zero cuts.
            SongCut[] cuts = arrayToCuts(cutsMap);
            midiFramework.applyCutsToSong(songIndex, cuts);
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void applyRepeats(int songIndex, ReadableArray repeatsMap, Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "applyRepeats");
        if (songIndex == -1) {
            promise.resolve(null);
            return;
        }
        try {
            // A null array passes null to the engine; an empty array passes zero repeats.
            SongRepeat[] repeats = arrayToRepeats(repeatsMap);
            midiFramework.applyRepeatsToSong(songIndex, repeats);
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void applyAttacca(int songIndex, ReadableMap attaccaMap, Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "applyAttacca");
        if (songIndex == -1) {
            promise.resolve(null);
            return;
        }
        try {
            // A null attaccaMap becomes a null attacca passed to the engine.
            SongAttacca attacca = mapToSongAttacca(attaccaMap);
            midiFramework.applyAttaccaToSong(songIndex, attacca);
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * The adjustment carries only the enabled flag read from the map.
     */
    private TrackAdjustment mapToTrackAdjustment(ReadableMap adjustmentMap) {
        if (adjustmentMap == null) return null;
        return new TrackAdjustment(adjustmentMap.getBoolean("enabled"));
    }

    /**
     * Expects {songIndex, adjustments: {"<trackIndex>": {enabled}}}; track indices arrive as
     * string keys because they are JS object keys. A key that is not a number makes
     * Integer.valueOf throw, which rejects the calling promise. Example: key "0" with {enabled:
     * false} is stored under track 1.
     */
    private SongTrackAdjustments mapToTrackAdjustments(ReadableMap wrapper) {
        if (wrapper == null) return null;

        int songIndex = wrapper.getInt("songIndex");

        Map<Integer, TrackAdjustment> adjustmentMap = new ArrayMap<>();

        ReadableMap adjustments = wrapper.getMap("adjustments");

        // Every key of the nested map is visited; entries whose value converts to null are skipped
        // rather than stored.
        ReadableMapKeySetIterator iterator = adjustments.keySetIterator();
        while (iterator.hasNextKey()) {
            String trackIndexString = iterator.nextKey();
            DebugLog.d("trackIndex", trackIndexString);
            TrackAdjustment adjustment = mapToTrackAdjustment(adjustments.getMap(trackIndexString));

            if (adjustment != null) {
                // The engine's track indices are one higher than the keys sent from JS
                adjustmentMap.put(Integer.valueOf(trackIndexString) + 1, adjustment);
            }
        }
        return new SongTrackAdjustments(songIndex, adjustmentMap);
    }

    /**
     * trackIndex is passed to the engine as given, without the +1 shift that mapToTrackAdjustments
     * applies to its keys.
     */
    @ReactMethod
    public void adjustTrackForSong(int songIndex, int trackIndex, ReadableMap adjustmentMap, Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "adjustTrackForSong");
        try {
            TrackAdjustment adjustment = mapToTrackAdjustment(adjustmentMap);
            midiFramework.adjustTrackForSong(songIndex, trackIndex, adjustment);
            promise.resolve(null);
        } catch (Exception exception) {
            exception.printStackTrace();
            promise.reject(exception);
        }
    }

    /**
     * The song index travels inside the map (songIndex) rather than as a separate argument.
     */
    @ReactMethod
    public void adjustTracksForSong(ReadableMap adjustmentsMap, Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "adjustTracksForSong");
        try {
            SongTrackAdjustments adjustment = mapToTrackAdjustments(adjustmentsMap);
            midiFramework.adjustTracksForSong(adjustment);
            promise.resolve(null);
        } catch (Exception exception) {
            exception.printStackTrace();
            promise.reject(exception);
        }
    }

    /**
     * Measure is a string and beat an int, matching the location fields used elsewhere in this
     * module.
     */
    @ReactMethod
    public void jumpTo(String measure, int beat, Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "jumpTo");
        try {
            midiFramework.jumpToMeasureBeat(measure, beat);
            promise.resolve(null);
        } catch (Exception exception) {
            exception.printStackTrace();
            promise.reject(exception);
        }
    }

    /**
     * Passes songIndex straight to the engine; it is not checked against the loaded list here.
     */
    @ReactMethod
    public void selectSong(int songIndex, Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "selectSong");
        try {
            midiFramework.selectSong(songIndex);
            promise.resolve(null);
        } catch (Exception exception) {
            exception.printStackTrace();
            promise.reject(exception);
        }
    }

    /**
     * Resolves once the engine call returns; the playback-start callback reports the song
     * separately as songResume.
     */
    @ReactMethod
    public void play(Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "play");
        try {
            midiFramework.startPlayback();
            promise.resolve(null);
        } catch (Exception exception) {
            exception.printStackTrace();
            promise.reject(exception);
        }
    }

    /**
     * Resolves once the engine call returns; the engine's stop event reaches JS as songPause.
     */
    @ReactMethod
    public void stop(Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "stop");
        try {
            midiFramework.stopPlayback();
            promise.resolve(null);
        } catch (Exception exception) {
            exception.printStackTrace();
            promise.reject(exception);
        }
    }

    /**
     * Forwards to the engine's endRepeat with no arguments.
     */
    @ReactMethod
    public void endRepeat(Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "endRepeat");
        try {
            midiFramework.endRepeat();
            promise.resolve(null);
        } catch (Exception exception) {
            exception.printStackTrace();
            promise.reject(exception);
        }
    }

    /**
     * Resolves a JS boolean: true only for IsPlayingResponse.YES, false for every other response.
     */
    @ReactMethod
    public void isPlaying(Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "isPlaying");
        try {
            promise.resolve(midiFramework.isSongPlaying() == IsPlayingResponse.YES);
        } catch (Exception exception) {
            exception.printStackTrace();
            promise.reject(exception);
        }
    }

    @ReactMethod
    public void getPlayerState(Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "getPlayerState");
        try {
            // The bridge carries no enum, so JS gets the state's name (NOTREADY, READY, PLAYING,
            // STOPPED or PAUSED).
            promise.resolve(midiFramework.playerState().name());
        } catch (Exception exception) {
            exception.printStackTrace();
            promise.reject(exception);
        }
    }

    /**
     * Start and end measures are read as strings, like measure values elsewhere in this module.
     */
    private PracticeLoop mapToPracticeLoop(ReadableMap map) {
        if (map == null) return null;
        return new PracticeLoop(map.getString("startMeasure"), map.getString("endMeasure"));
    }

    @ReactMethod
    public void definePracticeLoop(ReadableMap practiceLoopMap, Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "definePracticeLoop");
        try {
            // A null practiceLoopMap passes a null loop to the engine.
            midiFramework.definePracticeLoop(mapToPracticeLoop(practiceLoopMap));
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void clearPracticeLoop(Promise promise) {
        DebugLog.d("AndroidMidiPlayer", "clearPracticeLoop");
        try {
            midiFramework.clearPracticeLoop();
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * Objects.equals, which KitKat introduced and the annotation marks, compares measures even
     * when either is null. Example: events (5,1), (5,1), (5,2) emit locationChange twice, for
     * (5,1) and (5,2).
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void acceptBeat(BeatEvent event) {
        String measure = event.getMeasure();
        int beat = event.getBeat();
        boolean measureMatch = Objects.equals(measure, this.lastMeasure);
        boolean beatMatch = beat == this.lastBeat;

        // Skip repeated events for the location that was already reported
        if (measureMatch && beatMatch) return;

        DebugLog.d("AndroidMidiPlayer", "** Beat event is : measure : " + measure + " beat is : " + beat);

        // Updated only after the duplicate check, so the next comparison is against the last
        // location actually emitted.
        this.lastMeasure = measure;
        this.lastBeat = beat;

        WritableMap map = Arguments.createMap();
        map.putString("measure", measure);
        map.putInt("beat", beat);

        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("locationChange", map);
    }

    /**
     * Sends the adjusted tempo as newTempo and the unadjusted one as asWritten in a tempoChange
     * event.
     */
    @Override
    public void accept(TempoChangeEvent event) {
        DebugLog.d("AndroidMidiPlayer", "** Tempo event : " + "adjusted tempo : " + event.getAdjustedTempo() + " original tempo : " + event.getRawTempo());
        WritableMap map = Arguments.createMap();
        map.putDouble("newTempo", event.getAdjustedTempo());
        map.putDouble("asWritten", event.getRawTempo());
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("tempoChange", map);
    }

    /**
     * Emits songEnd with the index of the song that finished.
     */
    @Override
    public void accept(SongEndEvent event) {
        DebugLog.d("AndroidMidiPlayer", "** Song end event for song index : " + event.getIndex());
        WritableMap map = Arguments.createMap();
        map.putInt("songIndex", event.getIndex());
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("songEnd", map);
    }

    /**
     * Emits attacca with the index of the song the engine moved into.
     */
    @Override
    public void accept(AttaccaStartedSongEvent event) {
        DebugLog.d("AndroidMidiPlayer", "** Attacca event for song index : " + event.getNewSongIndex());
        WritableMap map = Arguments.createMap();
        map.putInt("songIndex", event.getNewSongIndex());
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("attacca", map);
    }

    /**
     * A playback stop reaches JS under the event name songPause, which JS listeners must subscribe
     * to.
     */
    @Override
    public void accept(PlaybackStopEvent event) {
        DebugLog.d("AndroidMidiPlayer", "** Playback stop event for song index : " + event.getSongIndex());
        WritableMap map = Arguments.createMap();
        map.putInt("songIndex", event.getSongIndex());
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("songPause", map);
    }

    /**
     * A playback start reaches JS under the event name songResume.
     */
    @Override
    public void accept(PlaybackStartEvent event) {
        DebugLog.d("AndroidMidiPlayer", "** Playback start event for song index : " + event.getSongIndex());
        WritableMap map = Arguments.createMap();
        map.putInt("songIndex", event.getSongIndex());
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("songResume", map);
    }

    /**
     * JS finds this module under this name among React Native's native modules.
     */
    @Override
    public String getName() {
        return "AndroidMidiPlayer";
    }
}
