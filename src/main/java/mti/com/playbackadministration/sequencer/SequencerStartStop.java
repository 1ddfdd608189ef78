/*
 * Package-private transport abstraction: stop reports the tick where playback halted, and the
 * other methods resume or reposition a sequence at a tick.
 */
package mti.com.playbackadministration.sequencer;

import jp.selronia.javax.sound.midi.Sequence;

import mti.com.playbackadministration.error.PlaybackException;

interface SequencerStartStop {
    long stop();
    void restart(final Sequence sequence) throws PlaybackException;
    void startFrom(final Sequence sequence, final long lastTick) throws PlaybackException;
    void jumpTo(final Sequence sequence, final long tickPosition) throws PlaybackException;
}
