/*
 * Read view of a song's playback changes (track adjustments, attacca, repeats, cuts, tempo factor,
 * transposition) and its metronome timeline. SequencerControlParameters hands out its shaping
 * through this type, so callers see only the read methods.
 */
package mti.com.playbackadministration.repository;

import java.util.Map;

import mti.com.playbackadministration.facade.SongAttacca;
import mti.com.playbackadministration.facade.SongCut;
import mti.com.playbackadministration.facade.SongRepeat;
import mti.com.playbackadministration.facade.TrackAdjustment;
import mti.com.playbackadministration.score.MetronomeTimeline;

public interface ReadOnlyPlaybackShaping {
    Map<Integer, TrackAdjustment> mutedTracks();

    SongAttacca attacca();

    SongRepeat[] repeats();

    SongCut[] cuts();

    MetronomeTimeline getMetronomeTimeline();

    float tempoFactor();

    int transpositionHalfSteps();
}
