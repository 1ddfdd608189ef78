/*
 * Receives MIDI messages from a sequencer, shifts note-on and note-off messages by a set number of
 * semitones, and queues them on one MidiDriver started in the constructor. send routes each note
 * message through produceTransposedNoteMessage. That method remembers the pitch each note-on was
 * sent at, so the note-off matches it after the step changes. Other short messages are dropped and
 * system-exclusive messages are only logged. shutdown and restart stop and start the same driver.
 */
package mti.com.playbackadministration.score;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import jp.selronia.javax.sound.midi.ControllerEventListener;
import jp.selronia.javax.sound.midi.InvalidMidiDataException;
import jp.selronia.javax.sound.midi.MetaEventListener;
import jp.selronia.javax.sound.midi.MetaMessage;
import jp.selronia.javax.sound.midi.MidiMessage;
import jp.selronia.javax.sound.midi.Receiver;
import jp.selronia.javax.sound.midi.ShortMessage;
import jp.selronia.javax.sound.midi.SysexMessage;

import mti.com.playbackadministration.DebugLog;

import org.billthefarmer.mididriver.MidiDriver;

public class MidiEventReceiver implements Receiver, MetaEventListener,
        ControllerEventListener {

    private int stepChange;
    private final Map<Integer, MidiDriver> channelSynthesizers;
    private MidiDriver driver;
    /** The pitch each sounding note was sent at, by channel * 128 + its written note. */
    private final Map<Integer, Integer> soundingNotes = new HashMap<>();

    public MidiEventReceiver() {
        channelSynthesizers = synthesizers();
        driver = new MidiDriver();
        driver.start();
    }

    /**
     * Only NOTE_ON and NOTE_OFF commands reach the synthesizer; other short messages, such as
     * controller changes, fall through the switch.
     */
    public void send(@NonNull MidiMessage message, long timeStamp) {
        if ((message instanceof ShortMessage)) {
            ShortMessage shortMessage = (ShortMessage) message;
            switch (shortMessage.getCommand()) {
                case ShortMessage.NOTE_ON:
                    sendNoteOn(shortMessage, timeStamp);
                    break;

                case ShortMessage.NOTE_OFF:
                    sendNoteOff(shortMessage, timeStamp);
                    break;
            }
        } else if ((message instanceof SysexMessage)) {
            DebugLog.d("MidiEventReceiver", "****** MidiEventReceiver system message : " + message.getStatus());
        }
    }

    public void close() {
        driver.stop();
    }

    private Map<Integer, MidiDriver> synthesizers() {
        return new HashMap<Integer, MidiDriver>();
    }

    /**
     * Every channel is sent to the single driver.
     */
    private MidiDriver synthesizer(int channel) {
        return driver;
    }

    @Override
    public void controlChange(@NonNull ShortMessage message) {
        // Do nothing yet.
    }

    @Override
    public void meta(@NonNull MetaMessage message) {
        switch(message.getType()) {
            case 47:
                break;
        }
    }

    /**
     * Values outside -11 to 11 are ignored and the previous step stays; a new step applies to
     * notes sent after the change.
     */
    public void setStepChange(int stepChange) {
        if (stepChange < -11 || stepChange > 11) {
            return;
        }
        this.stepChange = stepChange;
    }

    /**
     * Nothing is sent when there is no driver; an invalid rebuilt message is logged and dropped.
     */
    private void sendNoteOn(ShortMessage message, long timeStamp) {
        if (canNotHandleNotes()) {
            return;
        }

        try {
            DebugLog.d("MidiEventReceiver", "note on received....");
            final ShortMessage messageToBeSent = produceTransposedNoteMessage(message);
            synthesizer(messageToBeSent.getChannel()).queueEvent(messageToBeSent.getMessage());
        } catch (InvalidMidiDataException e) {
            DebugLog.d("MidiEventReceiver", "sendNoteOn error....");
            e.printStackTrace();
        }
    }

    private void sendNoteOff(ShortMessage message, long timeStamp) {
        if (canNotHandleNotes()) {
            return;
        }

        try {
            DebugLog.d("MidiEventReceiver", "note off received....");
            final ShortMessage messageToBeSent = produceTransposedNoteMessage(message);
            synthesizer(messageToBeSent.getChannel()).queueEvent(messageToBeSent.getMessage());
        } catch (InvalidMidiDataException e) {
            DebugLog.d("MidiEventReceiver", "sendNoteOff error....");
            e.printStackTrace();
        }
    }

    @NonNull
    private ShortMessage produceTransposedNoteMessage(ShortMessage message) throws InvalidMidiDataException {
        // The changed pitch is set on the clone, not on the incoming message.
        final ShortMessage messageClone = (ShortMessage) message.clone();
        final int key = messageClone.getChannel() * 128 + messageClone.getData1();
        // A note-on with velocity 0 is treated as a note-off, as MIDI allows.
        final boolean noteOff = messageClone.getCommand() == ShortMessage.NOTE_OFF || messageClone.getData2() == 0;
        // A note-off goes to the pitch its note-on was sent at, even if the step change moved
        // in between; otherwise that note would hang.
        final Integer soundingNote = noteOff ? soundingNotes.remove(key) : null;
        // Example: with step +2, note 60 on channel 2 sounds as 62 under key 316. If the step
        // becomes +5 before its note-off, the stored 62 is used, not 65. A note-off with no stored
        // pitch uses the current step.
        final int note = soundingNote != null
                ? soundingNote : steppedNote(messageClone.getData1(), messageClone.getChannel());
        if (!noteOff) {
            // A repeated note-on for the same channel and note replaces the stored pitch.
            soundingNotes.put(key, note);
        }
        messageClone.setMessage(messageClone.getCommand(), messageClone.getChannel(), note, messageClone.getData2());
        return messageClone;
    }

    private boolean canNotHandleNotes() {
        return driver == null;
    }

    private int steppedNote(int note, int channel) {
        // Channel 9, counted from zero, is the General MIDI percussion channel, where the note
        // number picks the drum sound, so it is never shifted.
        if (channel == 9) {
            return note;
        }

        final int stepNote = note + stepChange;
        // A shift past the 0 to 127 note range keeps the written note; for example, 120 with step
        // 10 would be 130, so 120 is sent.
        if (stepNote < 0 || stepNote > 127) {
            return note;
        }

        return stepNote;
    }

    public void shutdown() {
        if (driver != null) {
            driver.stop();
        }
    }

    public void restart() {
        if (driver != null) {
            driver.start();
        }
    }
}
