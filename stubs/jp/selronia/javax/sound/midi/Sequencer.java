/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files is handed on to the JVM's own
 * javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

/**
 * Plays a Sequence in real time: short messages go to the receivers of the devices added to
 * MidiSystem, meta events to the MetaEventListeners.
 */
public interface Sequencer {

    void open() throws MidiUnavailableException;

    void close();

    void setSequence(Sequence sequence) throws InvalidMidiDataException;

    Sequence getSequence();

    void start();

    void stop();

    boolean isRunning();

    long getTickPosition();

    void setTickPosition(long tick);

    void setTempoInBPM(float bpm);

    void setTempoFactor(float factor);

    float getTempoFactor();

    /**
     * A muted track sends no short messages; a mute for a track the sequence lacks, or set before
     * any sequence, is ignored.
     */
    void setTrackMute(int track, boolean mute);

    boolean addMetaEventListener(MetaEventListener listener);

    void removeMetaEventListener(MetaEventListener listener);

    /**
     * Note-ons are dropped from now until the next setTickPosition, so notes do not start just
     * before a jump.
     */
    void muteNotesUntilNextPositionChange();
}
