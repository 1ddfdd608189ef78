package mti.com.playbackadministration.facade;

import mti.com.playbackadministration.error.PlaybackException;
import mti.com.playbackadministration.facade.events.AttaccaStartedSongListener;
import mti.com.playbackadministration.facade.events.BeatListener;
import mti.com.playbackadministration.facade.events.PlaybackStartListener;
import mti.com.playbackadministration.facade.events.PlaybackStopListener;
import mti.com.playbackadministration.facade.events.SongEndListener;
import mti.com.playbackadministration.facade.events.TempoChangeListener;

/**
 * @Description This is an interface class that will be the foundation for all communication 
 * between the playback engine and its clients.
 */
public interface IMidiFramework {

    // Functional Calls
    /**
     * This function will command the playback engine to go into a background state.
     * The implications of this are specific to the platform and OS. This may deallocate
     * graphical resources delivered by the this engine, and stop all communication and
     * signaling during the background phase.  More specific documentation should be shipped with
     * application using the PlaybackEngine to ensure proper usage.
     */
    void inBackground();

    /**
     * This function will command the playback engine to resume front facing activity.
     * Calling this should result in re-establishing the connections of graphical resources,
     * and resuming signaling.  More specific documentation should be shipped with
     * application using the PlaybackEngine to ensure proper usage.
     */
    void inForeground();

    /**
     * This function will command the playback engine to gracefully shutdown.
     * Failure to call this may leave the caller with unpredictable result.  All sub sequent
     * engines must obey when a shutdown command is received.
     */
    void shutdown();

    /**
     * This command is to send a list of fully qualified songs as designed by the ShowBuilder
     * @param songList this is the list of built songs.
     */
    void loadSongList(Song[] songList) throws PlaybackException;


    /**
     *
     * @param index of the song in the songList that will be selected
     */
    void selectSong(int index) throws PlaybackException;

    /**
     * Will allow the client to adjust the percentage speed of the selected
     * song at runtime. Factor has range of 0-1.
     * @param songIndex
     * @param change
     */
    void applyTempoChangeToSong(final int songIndex, final SongTempoChange change) throws PlaybackException;

    /**
     * Override the tranpose event for the song at the passed index
     * @param index
     * @param transpose
     */
    void applyTranspositionToSong(final int index, final SongTranspose transpose) throws PlaybackException;

    /**
     * Apply a collection of cuts to a song at given index. Overrides the previous cuts and repeats.
     * @param index
     * @param cuts
     * @throws PlaybackException
     */
    void applyCutsToSong(final int index, final SongCut[] cuts) throws PlaybackException;

    /**
     * Apply a collection of repeats to a song at the given index.
     * @param index
     * @param repeats
     * @throws PlaybackException
     */
    void applyRepeatsToSong(final int index, final SongRepeat[] repeats) throws PlaybackException;

    /**
     * Apply an attacca to a song at the given index.
     * @param index
     * @param attacca
     * @throws PlaybackException
     */
    void applyAttaccaToSong(final int index, final SongAttacca attacca) throws PlaybackException;

    /**
     * Collection of adjustments to apply for all tracks in the song
     * @param adjustments
     * @throws PlaybackException
     */
    void adjustTracksForSong(final SongTrackAdjustments adjustments) throws PlaybackException;

    /**
     * A collection of adjustments for multiple songs.
     * @param adjustments
     * @throws PlaybackException
     */
    void adjustTracksForSongs(final SongTrackAdjustments[] adjustments) throws PlaybackException;

    /**
     * Adjust the quantity of a single track for a song.
     * @param index
     * @param trackIndex
     * @param adjustment
     * @throws PlaybackException
     */
    void adjustTrackForSong(final int index, final int trackIndex,
                                   final TrackAdjustment adjustment) throws PlaybackException;

    /**
     * Use this to get the current state of the Playback sequencer.
     */
    PlayBackState playerState();

    /**
     * This method will check if the sequencer is running or not.
     * @return YES or NO
     */
    IsPlayingResponse isSongPlaying();

    /**
     * This will command the Sequencer to start playback.
     */
    void startPlayback() throws PlaybackException;

    /**
     * This will command the sequencer to stop playback. Reseting its tick position.
     * @throws PlaybackException
     */
    void stopPlayback() throws PlaybackException;

    /**
     * Notify the sequencer that a repeat has ended
     */
    void endRepeat() throws PlaybackException;

    /**
     * Move the playback sequencer to the given measure and beat location.
     * @param measure the measure to look for in the current songs score location.
     * @param beat the beat to find within that measure.
     * @throws PlaybackException
     */
    void jumpToMeasureBeat(String measure, int beat) throws PlaybackException;

    /**
     * This is a callback method for when the tempo factor changes in the playback engine
     * typically due to a song tempo change event.
     */
    void addToTempoChangeListeners(TempoChangeListener listener);

    /**
     * This method is a register method for listening to the beat information sent to the sequencer.
     * Use this method to maintain a count of playback begats.
     */
    void addToBeatListeners(BeatListener listener);

    /**
     * This method will add a listener to be called once the system has started the next song in
     * the Song Array due to attacca playback.
     * @param listener
     */
    void addToAttaccaStartedSongListeners(AttaccaStartedSongListener listener);

    /**
     * Add this listener to receive notifications whenever the sequencer is started.
     * This discludes attacca starts since they are part of playback run..
     * @param listener
     */
    void addToPlaybackStartListeners(PlaybackStartListener listener);

    /**
     * Add this listener to receive notifications whenever the sequencer is stopped
     * @param listener
     */
    void addToPlaybackStopListeners(PlaybackStopListener listener);

    /**
     * This method will add a listener to be called once the system has reached the end
     * of the song in the int score.
     * @param listener
     */
    void addToSongEndListeners(SongEndListener listener);



    /**
     * This will add a cyclical repeat tag to the playback engine
     * Looping will occur when the refreshed tick of the ending tag is reached.
     * The user must release thr repeat by calling endRepeat()
     * @param loop
     * @throws PlaybackException
     */
    void definePracticeLoop(PracticeLoop loop) throws PlaybackException;

    /**
     * Will remove the practice loop if any
     * @throws PlaybackException
     */
    void clearPracticeLoop() throws PlaybackException;
}
