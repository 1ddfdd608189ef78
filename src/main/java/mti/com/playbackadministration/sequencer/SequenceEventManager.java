/*
 * Inserts custom meta events into a Sequence's first track, each carrying a tick position in its
 * payload. The two public add methods build the payload with getDataArrayWithTickPosition and pass
 * it to addCustomEvent. addCustomEvent finds the track, rejects a second event of the same meta
 * type at the same tick, then adds the new event to both the track and registeredEvents. The
 * duplicate check only sees events added through this instance, not events already in the track.
 */
package mti.com.playbackadministration.sequencer;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import jp.selronia.javax.sound.midi.InvalidMidiDataException;
import jp.selronia.javax.sound.midi.MetaMessage;
import jp.selronia.javax.sound.midi.MidiEvent;
import jp.selronia.javax.sound.midi.MidiMessage;
import jp.selronia.javax.sound.midi.Sequence;
import jp.selronia.javax.sound.midi.Track;

import mti.com.playbackadministration.ByteUtils;
import mti.com.playbackadministration.DebugLog;
import mti.com.playbackadministration.facade.events.internal.MetaMessageTypes;

public class SequenceEventManager {
    private Sequence sequence;

    // Events added per tick, used to prevent adding the same event type twice at one tick.
    private LongSparseArray<List<MidiEvent>> registeredEvents = new LongSparseArray<>();

    public SequenceEventManager(Sequence sequence) {
        this.sequence = sequence;
    }

    /**
     * The first track is used as the target; null when there is no sequence or no tracks, which
     * makes every add call return false.
     */
    private Track getTempoTrack() {
        if (sequence == null) {
            return null;
        }

        final Track[] tracks = sequence.getTracks();
        if (tracks.length > 0) {
            return tracks[0];
        } else {
            return null;
        }
    }

    private boolean addCustomEvent(final int eventType, final byte[] eventData, final long eventAt) {
        final Track tempoTrack = getTempoTrack();
        if (tempoTrack == null) {
            return false;
        }

        List<MidiEvent> events = registeredEvents.get(eventAt);
        // The per-tick list is created lazily; LongSparseArray.append accepts any key, so ticks
        // need not arrive in ascending order.
        if (events == null) {
            registeredEvents.append(eventAt, new ArrayList<MidiEvent>());
            events = registeredEvents.get(eventAt);
        }

        // Duplicates are judged by meta type only, so a playback control event and a pre-jump mute
        // event at the same tick can both be added.
        for (final MidiEvent event : events) {
            final MidiMessage message = event.getMessage();
            if (message instanceof MetaMessage) {
                if (((MetaMessage) message).getType() == eventType) {
                    // an event of this type already exists at this tick
                    return false;
                }
            }
        }

        try {
            final MetaMessage metaMessage = new MetaMessage(eventType, eventData, eventData.length);
            final MidiEvent controlEvent = new MidiEvent(metaMessage, eventAt);

            // Reached only after both constructors succeed, so a failure leaves the track and the
            // registry unchanged.
            tempoTrack.add(controlEvent);
            events.add(controlEvent);
            return true;
        } catch (InvalidMidiDataException e) {
            DebugLog.e("SequenceEventManager", e);
            return false;
        }
    }

    /**
     * The payload is one 0xFF marker byte followed by the bytes from ByteUtils.longToBytes, so its
     * length is one more than that byte array.
     */
    private byte[] getDataArrayWithTickPosition(final long tickPosition) {
        final byte[] dataArray = new byte[] {(byte) 0xFF};
        final byte[] tickPositionBytes = ByteUtils.longToBytes(tickPosition);
        final byte[] dataArrayPlusTicks = new byte[dataArray.length + tickPositionBytes.length];

        System.arraycopy(dataArray, 0, dataArrayPlusTicks, 0, dataArray.length);
        System.arraycopy(tickPositionBytes, 0,
                dataArrayPlusTicks, 1, tickPositionBytes.length);

        return dataArrayPlusTicks;
    }

    /**
     * The tick is used twice: encoded in the payload and as the event's time position.
     */
    public boolean addPlaybackControlEvent(final long tick) {
        return addCustomEvent(MetaMessageTypes.PLAYBACK_CONTROL_MESSAGE, getDataArrayWithTickPosition(tick), tick);
    }

    public boolean addPreJumpMuteEvent(final long tick) {
        return addCustomEvent(MetaMessageTypes.PRE_JUMP_MUTE_MESSAGE, getDataArrayWithTickPosition(tick), tick);
    }
}
