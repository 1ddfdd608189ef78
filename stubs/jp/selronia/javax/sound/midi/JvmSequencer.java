/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls. Reading files and timing playback are handed on to the
 * JVM's own javax.sound.midi.
 */
package jp.selronia.javax.sound.midi;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sequencer MidiSystem hands out: the JVM's real-time sequencer plays the sequence and keeps
 * the time; this class passes its messages on in the app's types, keeps the track mutes across
 * sequences and drops note-ons while muted before a jump.
 */
class JvmSequencer implements RefreshableSequencer {
    private final javax.sound.midi.Sequencer player;
    private final List<MetaEventListener> metaEventListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Boolean> trackMutes = new TreeMap<>();
    private volatile boolean noteOnsMuted;
    private Sequence sequence;

    JvmSequencer() throws MidiUnavailableException {
        try {
            player = javax.sound.midi.MidiSystem.getSequencer(false);
        } catch (javax.sound.midi.MidiUnavailableException e) {
            throw new MidiUnavailableException(e.getMessage());
        }
        player.addMetaEventListener(new javax.sound.midi.MetaEventListener() {
            @Override
            public void meta(javax.sound.midi.MetaMessage message) {
                MetaMessage meta = (MetaMessage) MidiMessage.fromJvm(message);
                for (MetaEventListener listener : metaEventListeners) {
                    listener.meta(meta);
                }
            }
        });
    }

    @Override
    public void open() throws MidiUnavailableException {
        try {
            player.open();
            player.getTransmitter().setReceiver(new javax.sound.midi.Receiver() {
                @Override
                public void send(javax.sound.midi.MidiMessage message, long timeStamp) {
                    MidiMessage received = MidiMessage.fromJvm(message);
                    if (!(received instanceof ShortMessage)) {
                        return;
                    }
                    if (noteOnsMuted && ((ShortMessage) received).getCommand() == ShortMessage.NOTE_ON) {
                        return;
                    }
                    MidiSystem.sendToDevices(received, timeStamp);
                }

                @Override
                public void close() {
                }
            });
        } catch (javax.sound.midi.MidiUnavailableException e) {
            throw new MidiUnavailableException(e.getMessage());
        }
    }

    @Override
    public synchronized void setSequence(Sequence sequence) throws InvalidMidiDataException {
        try {
            player.setSequence(sequence.jvm());
        } catch (javax.sound.midi.InvalidMidiDataException e) {
            throw new InvalidMidiDataException(e.getMessage());
        }
        this.sequence = sequence;
        applyTrackMutes();
    }

    @Override
    public synchronized Sequence getSequence() {
        return sequence;
    }

    @Override
    public synchronized void refreshPlayBackSequence() {
        if (sequence == null) {
            return;
        }
        long tick = player.getTickPosition();
        try {
            player.setSequence(sequence.jvm());
        } catch (javax.sound.midi.InvalidMidiDataException e) {
            throw new IllegalStateException(e);
        }
        player.setTickPosition(tick);
        applyTrackMutes();
    }

    @Override
    public synchronized void start() {
        player.start();
    }

    @Override
    public synchronized void stop() {
        if (sequence != null && player.isOpen()) {
            player.stop();
        }
    }

    @Override
    public boolean isRunning() {
        return player.isRunning();
    }

    @Override
    public long getTickPosition() {
        return player.getTickPosition();
    }

    @Override
    public synchronized void setTickPosition(long tick) {
        noteOnsMuted = false;
        player.setTickPosition(tick);
    }

    @Override
    public void setTempoInBPM(float bpm) {
        player.setTempoInBPM(bpm);
    }

    @Override
    public void setTempoFactor(float factor) {
        player.setTempoFactor(factor);
    }

    @Override
    public float getTempoFactor() {
        return player.getTempoFactor();
    }

    @Override
    public synchronized void setTrackMute(int track, boolean mute) {
        trackMutes.put(track, mute);
        player.setTrackMute(track, mute);
    }

    @Override
    public boolean addMetaEventListener(MetaEventListener listener) {
        return metaEventListeners.add(listener);
    }

    @Override
    public void muteNotesUntilNextPositionChange() {
        noteOnsMuted = true;
    }

    private void applyTrackMutes() {
        for (Map.Entry<Integer, Boolean> mute : trackMutes.entrySet()) {
            player.setTrackMute(mute.getKey(), mute.getValue());
        }
    }
}
