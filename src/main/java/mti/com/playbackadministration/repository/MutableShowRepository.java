package mti.com.playbackadministration.repository;

import mti.com.playbackadministration.error.PlaybackException;
import mti.com.playbackadministration.facade.Song;
import mti.com.playbackadministration.facade.SongAttacca;
import mti.com.playbackadministration.facade.SongCut;
import mti.com.playbackadministration.facade.SongRepeat;
import mti.com.playbackadministration.facade.SongTrackAdjustments;
import mti.com.playbackadministration.facade.SongTranspose;
import mti.com.playbackadministration.facade.TrackAdjustment;

/**
 * Functionality and information provide from the Mutable-ShowRepository
 * that may be needed to update or just observe state of the show loaded in the Repository
 */
public interface MutableShowRepository {

    /**
     * Loads the playback administration layer with the information from the performances shows list
     * This must be called before interaction with the playback administration object
     * can be done
     **/
    void loadShow(Song[] showSongList) throws PlaybackException;

    /**
     * Each change addresses a song by its position in the list passed to loadShow, which must come
     * first.
     */
    void setTempoFactor(int songIndex, float factor) throws PlaybackException;
    void modifySongCuts(int songIndex, SongCut[] cuts) throws PlaybackException;
    void modifyAttacca(int songIndex, SongAttacca attaccas) throws PlaybackException;
    void modifyRepeats(int songIndex, final SongRepeat[] repeats) throws PlaybackException;
    /**
     * The target song is taken from the adjustments object's own song index.
     */
    void setTrackAdjustments(SongTrackAdjustments adjustments) throws PlaybackException;
    /**
     * A null adjustment re-enables the existing adjustment instead of removing it.
     */
    void  modifyTrackAdjustment(int songIndex, int sequenceTrackIndex, TrackAdjustment trackAdjustment) throws PlaybackException;
    /**
     * A null transpose clears the override, and reads then report 0 half steps.
     */
    void overrideTranspose(int songIndex, SongTranspose songTranspose) throws PlaybackException;
}
