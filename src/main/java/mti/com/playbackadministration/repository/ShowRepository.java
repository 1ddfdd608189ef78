/*
 * Builds and holds the loaded show: a map from each song's position in the last loaded list to its
 * playback parameters, made from the song's MIDI sequence and the metronome timeline parsed from
 * its JSON file. loadShow fills the map. Every later lookup or modification goes through
 * sequenceControlParameters, so each mutator fails with the same PlaybackException when nothing is
 * loaded or the position has no song. Modifications are passed on to the stored
 * SequencerControlParameters for that position; they are not kept here.
 */
package mti.com.playbackadministration.repository;

import android.support.annotation.NonNull;
import android.util.ArrayMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import jp.selronia.javax.sound.midi.InvalidMidiDataException;
import jp.selronia.javax.sound.midi.MidiSystem;
import jp.selronia.javax.sound.midi.Sequence;

import mti.com.playbackadministration.DebugLog;
import mti.com.playbackadministration.error.PlaybackException;
import mti.com.playbackadministration.facade.Song;
import mti.com.playbackadministration.facade.SongAttacca;
import mti.com.playbackadministration.facade.SongCut;
import mti.com.playbackadministration.facade.SongRepeat;
import mti.com.playbackadministration.facade.SongTrackAdjustments;
import mti.com.playbackadministration.facade.SongTranspose;
import mti.com.playbackadministration.facade.TrackAdjustment;
import mti.com.playbackadministration.score.MetronomeTimeline;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowRepository implements ReadOnlyShowRepository, MutableShowRepository {
    /**
     * Keyed by zero-based position in the songs array given to loadShow; a list of three songs
     * gives keys 0, 1 and 2.
     */
    private final Map<Integer, SequencerControlParameters> show;

    private final static String LOG_TAG = "ShowRepository";

    public ShowRepository() {
        this.show = new ArrayMap<>();
    }

    @Override
    public void loadShow(Song[] songs) throws PlaybackException {
        // A null or empty list returns before the clear below, so the previously loaded show stays
        // in place.
        if (songs == null || songs.length == 0) {
            return;
        }

        // The old show is cleared before loading. If a later song fails, the map holds only the
        // songs before it, and the exception is rethrown.
        show.clear();
        String jsonFile;
        String midiFile;
        Sequence tempSequence;
        MetronomeTimeline timeline;
        try {
            for (int i = 0; i < songs.length; i++) {
                final Song currSong = songs[i];
                jsonFile = currSong.getJsonFilePath().trim();
                midiFile = currSong.getMidiFilePath().trim();
                final File jsonTimelineFile = new File(jsonFile);
                tempSequence = MidiSystem.getSequence(new File(midiFile));
                DebugLog.d(LOG_TAG, "******* ShowRepository >> index is : " + i +
                        " sequence has this many tracks : " + tempSequence.getTracks().length);
                timeline = metronomeTimelineInit(jsonTimelineFile);
                // Each song is stored under its array index, pairing its sequence with shaping
                // built from its timeline and its song settings.
                show.put(i, new SequencerControlParameters(tempSequence,
                        new PlaybackShaping(timeline, currSong)));
            }
        } catch (InvalidMidiDataException e) {
            // MIDI, JSON and file errors are each logged and rethrown wrapped as
            // PlaybackException, so callers see one exception type.
            DebugLog.e(LOG_TAG, e);
            throw new PlaybackException(e);
        } catch (JSONException e) {
            DebugLog.e(LOG_TAG, e);
            throw new PlaybackException(e);
        } catch (IOException e) {
            DebugLog.e(LOG_TAG, e);
            throw new PlaybackException(e);
        }
    }

    @Override
    @NonNull
    public SequencerControlParameters sequenceControlParameters(int index) throws PlaybackException {
        // An empty map counts as not loaded.
        if (showNotLoaded()) {
            throw new PlaybackException("Please load a song list first");
        }

        // Positions are looked up as map keys, so a negative or past-the-end index yields null and
        // the error below rather than an index exception.
        final SequencerControlParameters result = show.get(index);
        if (result == null) {
            throw new PlaybackException("Could not locate song");
        }

        return result;
    }

    @Override
    public boolean showNotLoaded() {
        return show == null || show.isEmpty();
    }

    @Override
    public boolean songAvailableForPosition(int index) throws PlaybackException {
        // Unlike sequenceControlParameters, an unknown position returns false here instead of
        // throwing, but an unloaded show still throws.
        if (showNotLoaded()) {
            throw new PlaybackException("Please load a song list first");
        }

        return show.get(index) != null;
    }

    @Override
    public void modifyTrackAdjustment(int position, int midiTrackIndex,
                                      TrackAdjustment trackAdjustment) throws PlaybackException {
        // Throws like sequenceControlParameters when no show is loaded or the position is unknown;
        // otherwise the change goes to that song's stored parameters.
        sequenceControlParameters(position).modifyTrackAdjustment(midiTrackIndex, trackAdjustment);
    }

    @Override
    public void setTrackAdjustments(SongTrackAdjustments trackAdjustments) throws PlaybackException {
        // The target song comes from the adjustments object's own song index, not from a separate
        // parameter.
        sequenceControlParameters(trackAdjustments.getSongIndex()).setTrackAdjustments(trackAdjustments);
    }

    @Override
    public void modifyAttacca(int index, SongAttacca songAttacca) throws PlaybackException {
        sequenceControlParameters(index).modifyAttacca(songAttacca);
    }

    @Override
    public void modifySongCuts(int index, SongCut[] songCuts) throws PlaybackException {
        sequenceControlParameters(index).modifySongCuts(songCuts);
    }

    @Override
    public void modifyRepeats(int index, SongRepeat[] songRepeats) throws PlaybackException {
        sequenceControlParameters(index).modifyRepeats(songRepeats);
    }

    @Override
    public void setTempoFactor(int index, float factor) throws PlaybackException {
        sequenceControlParameters(index).setTempoFactor(factor);
    }

    @Override
    public void overrideTranspose(int index, SongTranspose transpose) throws PlaybackException {
        sequenceControlParameters(index).overrideTranspose(transpose);
    }

    private MetronomeTimeline metronomeTimelineInit(File jsonFile) throws IOException, JSONException {
        final BufferedReader reader = new BufferedReader(new FileReader(jsonFile));
        try {
            String nextLine;
            StringBuffer jsonBuffer = new StringBuffer();
            while ((nextLine = reader.readLine()) != null) {
                // Lines are joined without their line breaks; JSON needs no whitespace between
                // tokens, so a valid file still parses.
                jsonBuffer.append(nextLine);
            }

            JSONObject jsonObject = new JSONObject(jsonBuffer.toString());
            return new MetronomeTimeline(jsonObject);

        } finally {
            reader.close();
        }
    }
}
