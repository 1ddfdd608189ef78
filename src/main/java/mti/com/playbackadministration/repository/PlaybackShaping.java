/*
 * Pairs one Song with its MetronomeTimeline and reads or writes the changes requested for that
 * song: tempo factor, transposition, cuts, attacca, repeats and track adjustments. Tempo and
 * transposition access goes through songChanges, which attaches an empty SongChanges to the song
 * when none exists, so even a read can add state to the song. Several methods fall back to
 * defaults when the song or its changes are missing (1.0 tempo factor, 0 half steps, null
 * adjustment map). cuts, repeats, modifyAttacca, modifySongRepeats and modifyTrackAdjustment call
 * the song directly and need it non-null.
 */
package mti.com.playbackadministration.repository;

import java.util.Map;

import mti.com.playbackadministration.facade.Song;
import mti.com.playbackadministration.facade.SongAttacca;
import mti.com.playbackadministration.facade.SongChanges;
import mti.com.playbackadministration.facade.SongCut;
import mti.com.playbackadministration.facade.SongRepeat;
import mti.com.playbackadministration.facade.SongTempoChange;
import mti.com.playbackadministration.facade.SongTrackAdjustments;
import mti.com.playbackadministration.facade.SongTranspose;
import mti.com.playbackadministration.facade.TrackAdjustment;
import mti.com.playbackadministration.score.MetronomeTimeline;

/**
 * Once set- offer both: read only access and read/write access to all information represented by
 * user desires for changes to the song simply put, to modify playback
 */
public class PlaybackShaping implements ReadOnlyPlaybackShaping {
    private final MetronomeTimeline metronomeTimeline;
    private final Song song;

    public PlaybackShaping(MetronomeTimeline metronomeTimeline, Song song) {
        this.metronomeTimeline = metronomeTimeline;
        this.song = song;
    }

    @Override
    public MetronomeTimeline getMetronomeTimeline() {
        return metronomeTimeline;
    }

    /**
     * Returns 1.0 when there is no song, no stored tempo change, or a stored factor of exactly 0.
     * For example, no tempo entry gives 1.0, and a stored 1.25 gives 1.25.
     */
    @Override
    public float tempoFactor() {
        SongTempoChange tempoChange = tempoChange();
        if (tempoChange == null) {
            return 1.0f;
        }
        return tempoChange.getFactor() != 0 ? tempoChange.getFactor() : 1.0f;
    }

    public void setTrackAdjustments(SongTrackAdjustments songTrackAdjustments) {
        if (song == null) return;
        song.setAdjustments(songTrackAdjustments);
    }

    /**
     * Returns the song's whole adjustment map as stored, not a filtered set of muted tracks.
     * Returns null when the song or its SongTrackAdjustments is absent.
     */
    @Override
    public Map<Integer, TrackAdjustment> mutedTracks() {
        if (song == null) {
            return null;
        }
        SongTrackAdjustments songTrackAdjustments = song.getAdjustments();
        if (songTrackAdjustments == null) return null;
        return songTrackAdjustments.getAdjustments();
    }

    /**
     * tempoChange() runs before the range check, so even a rejected factor attaches an empty
     * SongChanges to the song. Zero or negative factors are ignored and the earlier factor stays.
     * For example, 0.8 with no tempo entry stores a new SongTempoChange(0.8), and tempoFactor()
     * then returns 0.8.
     */
    public void setTempoFactor(float tempoFactor) {
        SongTempoChange tempoChange = tempoChange();
        if (tempoFactor <= 0) return;

        if (tempoChange != null) {
            tempoChange.setFactor(tempoFactor);
        } else {
            songChanges().setTempo(new SongTempoChange(tempoFactor));
        }
    }

    /**
     * This call, when setting a non-null trackAdjustment makes it active; when making
     * a null change- simply "relax" the existing adjustment.  It might have an "un-mute"
     * value or a transpose value that wants to stay.
     *
     * @param sequenceTrackIndex
     * @param trackAdjustment
     */
    public void  modifyTrackAdjustment(int sequenceTrackIndex, TrackAdjustment trackAdjustment) {
        song.modifyTrackAdjustment(sequenceTrackIndex, trackAdjustment);
    }

    /**
     * Returns 0 for no song or no transpose. Reading also attaches an empty SongChanges if the
     * song had none.
     */
    @Override
    public int transpositionHalfSteps() {
        if (song == null) return 0;
        SongChanges songChanges = songChanges();
        if (songChanges == null) return 0;
        SongTranspose songTranspose = songChanges.getTranspose();
        return songTranspose == null ? 0 : songTranspose.getNumHalfSteps();
    }

    /**
     * Replaces any earlier transpose on the song's changes. With no song, nothing is stored.
     */
    public void overrideTranspose(SongTranspose songTranspose) {
        if (song == null) return;
        SongChanges changes = songChanges();
        if (changes == null) {
            changes = new SongChanges();
            song.setChanges(changes);
        }
        changes.setTranspose(songTranspose);
    }

    /**
     * Reads through Song.songCuts and needs a non-null song, unlike attacca().
     */
    @Override
    public SongCut[] cuts() {
        return song.songCuts();
    }

    /**
     * Stores the cuts on the song's SongChanges, which songChanges() creates if missing; with no
     * song, nothing is stored. Ticks are not computed here;
     * SequencerControlParameters.modifySongCuts recomputes them afterwards.
     */
    public void modifySongCuts(SongCut[] songCuts) {
        SongChanges changes = songChanges();
        if (changes != null) {
            changes.setCuts(songCuts);
        }
    }

    @Override
    public SongAttacca attacca() {
        if (song == null) {
            return null;
        }
        return song.attacca();
    }

    @Override
    public SongRepeat[] repeats() {
        return song.songRepeats();
    }

    /**
     * Delegates to the song; the attacca tick is filled in afterwards by
     * SequencerControlParameters.
     */
    public void modifyAttacca(SongAttacca songAttacca) {
        song.modifyAttacca(songAttacca);
    }

    /**
     * Delegates to the song; repeat ticks are refreshed afterwards by SequencerControlParameters.
     */
    public void modifySongRepeats(SongRepeat[] songRepeats) {
        song.modifyRepeats(songRepeats);
    }


    /**
     * Returns null only when there is no song. Otherwise it returns the song's SongChanges, first
     * creating and attaching an empty one if needed, so later writes land on the song.
     */
    private SongChanges songChanges() {
        SongChanges songChanges = null;
        if (song == null) {
            return songChanges;
        }
        songChanges = song.getChanges();
        if (songChanges == null) {
            songChanges = new SongChanges();
            song.setChanges(songChanges);
        }
        return songChanges;
    }

    /**
     * Null when there is no song or no tempo change has been stored.
     */
    private SongTempoChange tempoChange() {
        SongChanges changes = songChanges();
        if (changes == null) {
            return null;
        }
        return changes.getTempo();
    }
}
