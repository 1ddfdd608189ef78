/*
 * Drives a Sequencer's transport. Before any repositioning, it applies the tempo that
 * metronomeTimeline gives for the destination tick, so playback after a seek runs at the right
 * speed. startFrom and jumpTo differ only in that startFrom also calls start. restart stops and
 * then starts again at the returned tick. Any exception from these steps is logged and rethrown as
 * PlaybackException.
 */
package mti.com.playbackadministration.sequencer;

import jp.selronia.javax.sound.midi.Sequence;
import jp.selronia.javax.sound.midi.Sequencer;

import mti.com.playbackadministration.DebugLog;
import mti.com.playbackadministration.error.PlaybackException;
import mti.com.playbackadministration.score.MetronomeTimeline;

public class StandardSequencerStartStop implements SequencerStartStop {
    private final Sequencer sequencer;
    private final MetronomeTimeline metronomeTimeline;

    public StandardSequencerStartStop(final Sequencer sequencer, final MetronomeTimeline metronomeTimeline) {
        this.sequencer = sequencer;
        this.metronomeTimeline = metronomeTimeline;
    }

    @Override
    public long stop() {
        // Read before stopping, so the returned value is the position where playback halted.
        final long tickPosition = sequencer.getTickPosition();

        sequencer.stop();

        return tickPosition;
    }

    @Override
    public void restart(final Sequence sequence) throws PlaybackException {
        startFrom(sequence, stop());
    }

    @Override
    public void startFrom(final Sequence sequence, final long tickPosition) throws PlaybackException {
        try {
            if (metronomeTimeline != null) {
                final double tempoBPM = metronomeTimeline.tempoOnTickPosition(tickPosition);
                DebugLog.d("StdSeqStartStop", "startFrom: set tempo for tickposition " +
                        tickPosition + " to " + tempoBPM);
                // A non-positive tempo is skipped, leaving the sequencer at its current tempo.
                if (tempoBPM > 0) {
                    sequencer.setTempoInBPM((float) tempoBPM);
                }
            }

            // Tempo is set before the tick position, so playback resumes at the destination tempo.
            sequencer.setTickPosition(tickPosition);
            sequencer.start();
        } catch (final Exception e) {
            DebugLog.e("StandardSequencerStartStop", e);
            throw new PlaybackException(e);
        }
    }

    @Override
    public void jumpTo(final Sequence sequence, final long tickPosition) throws PlaybackException {
        try {
            if (metronomeTimeline != null) {
                final double tempoBPM = metronomeTimeline.tempoOnTickPosition(tickPosition);
                DebugLog.d("StdSeqStartStop", "jumpTo: set tempo for tickposition " +
                        tickPosition + " to " + tempoBPM);
                if (tempoBPM > 0) {
                    sequencer.setTempoInBPM((float) tempoBPM);
                }
            }
            sequencer.setTickPosition(tickPosition);
        } catch (final Exception e) {
            DebugLog.e("StandardSequencerStartStop", e);
            throw new PlaybackException(e);
        }
    }
}
