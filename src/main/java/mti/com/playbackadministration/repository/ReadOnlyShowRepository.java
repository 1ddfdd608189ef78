package mti.com.playbackadministration.repository;

import android.support.annotation.NonNull;

import mti.com.playbackadministration.error.PlaybackException;

public interface ReadOnlyShowRepository {

    boolean showNotLoaded();

    /**
     *
     * True if the song is valid and present
     * in the internal show list at the specified index
     */
    boolean songAvailableForPosition(int index) throws PlaybackException;

    @NonNull
    SequencerControlParameters sequenceControlParameters(int songIndex) throws PlaybackException;
}
