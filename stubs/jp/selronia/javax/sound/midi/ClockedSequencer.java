/*
 * Replacement for the jp.selronia javax.sound.midi port for Android, which no reachable registry
 * serves: only the members this app calls.
 */
package jp.selronia.javax.sound.midi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sequencer MidiSystem hands out. A thread of its own moves the tick position with the clock
 * at the current tempo times the tempo factor, and sends each event it passes: meta events to the
 * MetaEventListeners (a tempo event also sets the tempo), short messages of unmuted tracks to the
 * devices in MidiSystem. It stops after the last event.
 */
class ClockedSequencer implements RefreshableSequencer {
    private static final int TEMPO = 0x51;

    /** An event of the sequence with the track it is on. */
    private static final class Timed {
        final long tick;
        final int track;
        final MidiMessage message;

        Timed(long tick, int track, MidiMessage message) {
            this.tick = tick;
            this.track = track;
            this.message = message;
        }
    }

    private final List<MetaEventListener> metaEventListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Boolean> trackMutes = new HashMap<>();
    private Sequence sequence;
    private List<Timed> events = Collections.emptyList();
    private int nextEvent;
    private double tick;
    private double microsecondsPerQuarter = 500000;
    private float tempoFactor = 1;
    private boolean noteOnsMuted;
    /** Counts the starts and stops, so a thread of an earlier start ends on its own. */
    private int run;
    private boolean running;

    /**
     * Does nothing, and start does not need it, unlike javax.sound.midi, whose start throws
     * IllegalStateException on a closed sequencer.
     */
    @Override
    public void open() {
    }

    @Override
    public void close() {
        stop();
    }

    @Override
    public synchronized void setSequence(Sequence sequence) {
        this.sequence = sequence;
        tick = 0;
        readEvents();
    }

    @Override
    public synchronized Sequence getSequence() {
        return sequence;
    }

    @Override
    public synchronized void refreshPlayBackSequence() {
        if (sequence != null) {
            readEvents();
        }
    }

    @Override
    public synchronized void start() {
        if (sequence == null) {
            throw new IllegalStateException("sequence not set");
        }
        if (running) {
            return;
        }
        running = true;
        final int thisRun = ++run;
        Thread player = new Thread(new Runnable() {
            @Override
            public void run() {
                play(thisRun);
            }
        }, "Sequencer");
        player.setDaemon(true);
        player.start();
    }

    @Override
    public synchronized void stop() {
        running = false;
        run++;
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized long getTickPosition() {
        return (long) tick;
    }

    @Override
    public synchronized void setTickPosition(long tick) {
        this.tick = tick;
        nextEvent = firstEventFrom(tick);
        noteOnsMuted = false;
    }

    @Override
    public synchronized void setTempoInBPM(float bpm) {
        if (bpm > 0) {
            microsecondsPerQuarter = 60000000.0 / bpm;
        }
    }

    @Override
    public synchronized void setTempoFactor(float factor) {
        if (factor > 0) {
            tempoFactor = factor;
        }
    }

    @Override
    public synchronized float getTempoFactor() {
        return tempoFactor;
    }

    @Override
    public synchronized void setTrackMute(int track, boolean mute) {
        if (sequence != null && track >= 0 && track < sequence.jvm().getTracks().length) {
            trackMutes.put(track, mute);
        }
    }

    @Override
    public boolean addMetaEventListener(MetaEventListener listener) {
        return metaEventListeners.add(listener);
    }

    @Override
    public void removeMetaEventListener(MetaEventListener listener) {
        metaEventListeners.remove(listener);
    }

    @Override
    public synchronized void muteNotesUntilNextPositionChange() {
        noteOnsMuted = true;
    }

    private void play(int thisRun) {
        long lastNanos = System.nanoTime();
        while (true) {
            synchronized (this) {
                if (run != thisRun) {
                    return;
                }
                long now = System.nanoTime();
                tick += (now - lastNanos) * ticksPerNanosecond();
                lastNanos = now;
                while (nextEvent < events.size() && events.get(nextEvent).tick <= tick && run == thisRun) {
                    send(events.get(nextEvent++));
                }
                if (nextEvent >= events.size() && run == thisRun) {
                    stop();
                    return;
                }
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void send(Timed event) {
        if (event.message instanceof MetaMessage) {
            MetaMessage meta = (MetaMessage) event.message;
            byte[] data = meta.getData();
            if (meta.getType() == TEMPO && data.length == 3) {
                microsecondsPerQuarter = ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
            }
            for (MetaEventListener listener : metaEventListeners) {
                listener.meta(meta);
            }
            return;
        }
        if (Boolean.TRUE.equals(trackMutes.get(event.track)) || !(event.message instanceof ShortMessage)) {
            return;
        }
        if (noteOnsMuted && ((ShortMessage) event.message).getCommand() == ShortMessage.NOTE_ON) {
            return;
        }
        MidiSystem.sendToDevices(event.message, -1);
    }

    private double ticksPerNanosecond() {
        javax.sound.midi.Sequence timing = sequence.jvm();
        if (timing.getDivisionType() == javax.sound.midi.Sequence.PPQ) {
            return tempoFactor * timing.getResolution() / (microsecondsPerQuarter * 1000);
        }
        return tempoFactor * timing.getDivisionType() * timing.getResolution() / 1e9;
    }

    /** Takes the sequence's events as they are now, in tick order, from the current tick on. */
    private void readEvents() {
        List<Timed> read = new ArrayList<>();
        javax.sound.midi.Track[] tracks = sequence.jvm().getTracks();
        for (int track = 0; track < tracks.length; track++) {
            for (int i = 0; i < tracks[track].size(); i++) {
                javax.sound.midi.MidiEvent event = tracks[track].get(i);
                MidiMessage message = MidiMessage.fromJvm(event.getMessage());
                if (message != null) {
                    read.add(new Timed(event.getTick(), track, message));
                }
            }
        }
        Collections.sort(read, new Comparator<Timed>() {
            @Override
            public int compare(Timed a, Timed b) {
                return Long.compare(a.tick, b.tick);
            }
        });
        events = read;
        nextEvent = firstEventFrom((long) tick);
    }

    private int firstEventFrom(long from) {
        int index = 0;
        while (index < events.size() && events.get(index).tick < from) {
            index++;
        }
        return index;
    }
}
