/*
 * Binds a MIDI Sequence to one song's PlaybackShaping and keeps the two in step. Positions given
 * as measure and beat are turned into ticks through the metronome timeline, and control events are
 * placed into the sequence at those ticks through SequenceEventManager. Construction runs three
 * steps in order: fill in ticks for attacca, repeats and cuts; add control events at every beat
 * and tempo start; then add control and pre-jump events for repeats, cuts and attacca, which uses
 * the ticks from the first step. Later edits to cuts, attacca or repeats recompute their ticks but
 * add no events; ensureCustomEventsForChanges is public for that.
 */
package mti.com.playbackadministration.repository;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.selronia.javax.sound.midi.Sequence;

import mti.com.playbackadministration.DebugLog;
import mti.com.playbackadministration.facade.SongAttacca;
import mti.com.playbackadministration.facade.SongCut;
import mti.com.playbackadministration.facade.SongLocation;
import mti.com.playbackadministration.facade.SongRepeat;
import mti.com.playbackadministration.facade.SongTrackAdjustments;
import mti.com.playbackadministration.facade.SongTranspose;
import mti.com.playbackadministration.facade.TrackAdjustment;
import mti.com.playbackadministration.facade.events.internal.MetaMessageTypes;
import mti.com.playbackadministration.score.BeatInfo;
import mti.com.playbackadministration.score.MetronomeTimeline;
import mti.com.playbackadministration.score.MidiTempo;
import mti.com.playbackadministration.sequencer.SequenceEventManager;

public class SequencerControlParameters {
    private final Sequence sequence;
    private final PlaybackShaping shaping;
    private final SequenceEventManager sequenceEventManager;

    public SequencerControlParameters(Sequence sequence, PlaybackShaping shaping) {
        this.sequence = sequence;
        sequenceEventManager = new SequenceEventManager(this.sequence);
        this.shaping = shaping;
        augmentPositionalChangesWithMidiTicks();
        addCustomEventsForTimeline(); // careful not to double up here.  possibly too many custom events added?
        // Runs last because it reads repeat, cut and attacca ticks, which are only current after
        // the tick pass above.
        ensureCustomEventsForChanges();
    }

    public Sequence getSequence() {
        return sequence;
    }

    /**
     * Either set may be null. Returns true when at least one SequenceEventManager call returned
     * true. The loops keep going after the first true so every tick is still offered.
     */
    private boolean addEvents(Set<Long> playbackControlTicks, Set<Long> preJumpsTick) {
        boolean retVal = false;
        if (playbackControlTicks != null) {
            for (Long tick : playbackControlTicks) {
                if (sequenceEventManager.addPlaybackControlEvent(tick)) {
                    retVal = true;
                }
            }
        }

        if (preJumpsTick != null) {
            for (Long tick : preJumpsTick) {
                if (sequenceEventManager.addPreJumpMuteEvent(tick)) {
                    retVal = true;
                }
            }
        }

        return retVal;
    }

    /**
     * Ensures that we have a playback control event present at the start of every beat
     * and at the start of every tempo.
     *
     * @return true if any event was added
     */
    private boolean addCustomEventsForTimeline() {
        MetronomeTimeline metronomeTimeline = shaping.getMetronomeTimeline();
        if (metronomeTimeline == null) {
            return false;
        }
        Set<Long> retValTicks;
        List<BeatInfo> beats = metronomeTimeline.getBeats();

        List<MidiTempo> midiTempos = metronomeTimeline.getTempos();

        // A set, so a tick where a beat and a tempo both start is offered once. For example, a
        // beat at 0 and a tempo at 0 give one entry.
        retValTicks = new HashSet<>(beats.size() + midiTempos.size());

        for (int i = 0; i < beats.size(); i++) {
            retValTicks.add(beats.get(i).startOfBeat());
        }

        for (int i = 0; i < midiTempos.size(); i++) {
            retValTicks.add(midiTempos.get(i).startOfTempo());
        }
        DebugLog.d("SequenceEventManager", "addCustomEventsForTimeline:addEvents");
        // Beats and tempos get only control events, never pre-jump mutes.
        return addEvents(retValTicks, null);
    }

    /**
     * Marks both loop bounds with control events and places a pre-jump mute
     * PRE_JUMP_MUTE_TICK_TIMING ticks before the end. For example, start 960 and end 3840 give
     * control ticks 960 and 3840 and a pre-jump tick of 3792. An end below 48 yields a negative
     * pre-jump tick, which is passed on as is.
     */
    public boolean ensureEventsForPracticeLoop(long start, long end) {
        Set<Long> playbackControlTicks = new HashSet<>();
        Set<Long> preJumpTicks = new HashSet<>();

        playbackControlTicks.add(start);
        playbackControlTicks.add(end);
        preJumpTicks.add(end - MetaMessageTypes.PRE_JUMP_MUTE_TICK_TIMING);
        DebugLog.d("SequencerControlParameters", "ensureEventsForPracticeLoop:addEvents");
        return addEvents(playbackControlTicks, preJumpTicks);
    }

    /**
     * There are three potential concepts of interest- if any one (or more) is of interest in any
     * given song this method will add events and control tasks as needed to execute them at the
     * correct midi ticks.
     *
     * @return true if any event was added
     */
    public boolean ensureCustomEventsForChanges() {
        Set<Long> playbackControlTicks = new HashSet<>();
        Set<Long> preJumpTicks = new HashSet<>();

        // Repeats get control events at both bounds plus a pre-jump mute 48 ticks before the end,
        // the same layout as a practice loop.
        SongRepeat[] repeats = shaping.repeats();
        if (repeats != null) {
            for (SongRepeat repeat : repeats) {
                playbackControlTicks.add(repeat.start());
                playbackControlTicks.add(repeat.end());
                preJumpTicks.add(repeat.end() - MetaMessageTypes.PRE_JUMP_MUTE_TICK_TIMING);
            }
        }

        // Cuts get control events at both bounds but no pre-jump mute. Bounds shared with a repeat
        // collapse into one set entry.
        SongCut[] cuts = shaping.cuts();
        if (cuts != null) {
            for (SongCut cut : cuts) {
                playbackControlTicks.add(cut.startTick());
                playbackControlTicks.add(cut.endTick());
            }
        }
        // The attacca needs a single control event at its tick.
        if (shaping.attacca() != null) {
            playbackControlTicks.add(shaping.attacca().tickPosition());
        }
        DebugLog.d("SequencerControlParameters", "ensureCustomEventsForChanges:addEvents");
        return addEvents(playbackControlTicks, preJumpTicks);
    }

    /**
     * Returned as the read-only type, so cut, attacca and repeat edits must go through this class,
     * which also refreshes their ticks.
     */
    public ReadOnlyPlaybackShaping getShaping() {
        return shaping;
    }

    /**
     * Only the stored factor changes; no ticks or events are touched.
     */
    public void setTempoFactor(float tempoFactor) {
        shaping.setTempoFactor(tempoFactor);
    }

    /**
     * Reads the cuts back from the shaping, then recomputes their ticks from measure and beat.
     * Events for the new bounds come only from a later ensureCustomEventsForChanges call.
     */
    public void modifySongCuts(SongCut[] songCuts) {
        shaping.modifySongCuts(songCuts);
        SongCut[] cuts = shaping.cuts();
        addMidiTicksToCuts(metronomeTimeline(), cuts);
    }

    /**
     * Same pattern as modifySongCuts: store, read back, recompute the attacca tick; no events are
     * added here.
     */
    public void modifyAttacca(SongAttacca songAttacca) {
        shaping.modifyAttacca(songAttacca);
        SongAttacca attacca = shaping.attacca();
        addMidiTicksToAttacca(metronomeTimeline(), attacca);
    }

    public void setTrackAdjustments(SongTrackAdjustments songTrackAdjustments) {
        shaping.setTrackAdjustments(songTrackAdjustments);
    }

    /**
     * This call, when setting a non-null trackAdjustment makes it active; when making
     * a null change- simply "relax" the existing adjustment.  It might have an "un-mute"
     * value or a transpose value that wants to stay.
     *
     * @param trackIndex
     * @param trackAdjustment
     */
    public void modifyTrackAdjustment(int trackIndex, TrackAdjustment trackAdjustment) {
        shaping.modifyTrackAdjustment(trackIndex, trackAdjustment);
    }

    public void overrideTranspose(SongTranspose songTranspose) {
        shaping.overrideTranspose(songTranspose);
    }

    /**
     * Same pattern as modifySongCuts: store, read back, refresh each repeat's ticks and range; no
     * events are added here.
     */
    public void modifyRepeats(SongRepeat[] songRepeats) {
        shaping.modifySongRepeats(songRepeats);
        SongRepeat[] repeats = shaping.repeats();

        addMidiTicksToRepeats(metronomeTimeline(), repeats);
    }

    public MetronomeTimeline metronomeTimeline() {
        return shaping.getMetronomeTimeline();
    }

    /**
     * Recomputes ticks for the attacca, every repeat and every cut from their measure and beat.
     * Unlike the timeline step, it does not check for a null timeline, so any present change then
     * fails with NullPointerException.
     */
    public void augmentPositionalChangesWithMidiTicks() {
        MetronomeTimeline metronomeTimeline = shaping.getMetronomeTimeline();
        SongAttacca attacca = shaping.attacca();
        addMidiTicksToAttacca(metronomeTimeline, attacca);

        addMidiTicksToRepeats(metronomeTimeline, shaping.repeats());

        addMidiTicksToCuts(metronomeTimeline, shaping.cuts());
    }

    /**
     * Writes the tick straight into the attacca's own location; a null attacca is skipped.
     */
    private void addMidiTicksToAttacca(MetronomeTimeline metronomeTimeline, SongAttacca attacca) {
        if (attacca != null) {
            SongLocation location = attacca.getLocation();
            long tick = metronomeTimeline.tickPosition(location.getMeasure(), location.getBeat());
            location.setTick(tick);
        }
    }

    /**
     * Each cut's two locations are converted, and both ticks are handed to refreshTicks together
     * so its stored bounds follow.
     */
    private void addMidiTicksToCuts(MetronomeTimeline metronomeTimeline, SongCut[] cuts) {

        if (cuts != null) {
            for (int i = 0; i < cuts.length; i++) {
                SongCut songCut = cuts[i];
                songCut.refreshTicks(
                        midiTick(metronomeTimeline, songCut.getStartLocation()),
                        midiTick(metronomeTimeline, songCut.getEndLocation())
                );
            }
        }
    }

    /**
     * refreshTicks writes both ticks into the repeat's locations and its TickRange, so inRange
     * agrees with the new positions.
     */
    private void addMidiTicksToRepeats(MetronomeTimeline metronomeTimeline, SongRepeat[] repeats) {
        if (repeats != null) {
            for (int i = 0; i < repeats.length; i++) {
                SongRepeat songRepeat = repeats[i];
                songRepeat.refreshTicks(
                        midiTick(metronomeTimeline, songRepeat.getStartLocation()) ,
                        midiTick(metronomeTimeline, songRepeat.getEndLocation())
                );
            }
        }
    }

    /**
     * Only measure and beat feed the lookup; any tick already stored in the location is ignored.
     */
    private long midiTick(MetronomeTimeline metronomeTimeline, SongLocation location) {
        return metronomeTimeline.tickPosition(location.getMeasure(), location.getBeat());
    }
}
