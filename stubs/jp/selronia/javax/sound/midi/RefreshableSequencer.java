/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

/**
 * A sequencer that can take up events added to its sequence after setSequence.
 */
public interface RefreshableSequencer extends Sequencer {

    /**
     * Plays the sequence's events as they are now, from the current tick; no-op with no sequence.
     */
    void refreshPlayBackSequence();
}
