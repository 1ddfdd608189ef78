/*
 * Bundles everything SequenceTemporalEventChecker.configure installs in one call: the metronome
 * timeline, sequencer, attacca, cut and repetition logic, five listener lists and the song index.
 * The fields are final, but the lists are held by reference. Listeners the checker adds later
 * therefore go into the same list objects passed to the constructor, and changes made by either
 * side are seen by both. The constructor checks nothing, so nulls pass straight through to the
 * checker.
 */
package mti.com.playbackadministration.score;

import java.util.List;

import jp.selronia.javax.sound.midi.Sequencer;

import mti.com.playbackadministration.facade.SongAttacca;
import mti.com.playbackadministration.facade.events.BeatListener;
import mti.com.playbackadministration.facade.events.SongEndListener;
import mti.com.playbackadministration.facade.events.TempoChangeListener;
import mti.com.playbackadministration.facade.events.internal.AttaccaPointListener;
import mti.com.playbackadministration.sequencer.JumpToEventListener;
import mti.com.playbackadministration.sequencer.SectionRepetition;

public class TemporalEventCheckerConfiguration {

    private final List<BeatListener> beatListeners;

    private final List<AttaccaPointListener> attaccaPointListeners;

    private final List<JumpToEventListener> jumpToEventListeners;

    /**
     * Supplies the checker with the beat position pairs, the tempo at each tick and the start tick
     * of the last beat.
     */
    private final MetronomeTimeline metronomeTimeline;

    private final Sequencer sequencer;

    /**
     * A non-null attacca here also disables the checker's own end-of-song stop, whatever its tick
     * position.
     */
    private final SongAttacca attacca;

    private final CutZoneDetermination cutZoneDetermination;

    private final SectionRepetition sectionRepetition;

    private final List<TempoChangeListener> tempoChangeListeners;
    private final List<SongEndListener> songEndListeners;

    /**
     * Copied into each SongEndEvent and into the attacca log lines.
     */
    private final int songIndex;

    /**
     * Every argument is stored exactly as given, with no copying or validation.
     */
    public TemporalEventCheckerConfiguration(List<BeatListener> beatListeners, List<AttaccaPointListener> attaccaPointListeners,
                                             List<JumpToEventListener> jumpToEventListeners, MetronomeTimeline metronomeTimeline,
                                             Sequencer sequencer, SongAttacca attacca, CutZoneDetermination cutZoneDetermination,
                                             SectionRepetition sectionRepetition, List<TempoChangeListener> tempoChangeListeners,
                                             List<SongEndListener> songEndListeners, int songIndex) {
        this.beatListeners = beatListeners;
        this.attaccaPointListeners = attaccaPointListeners;
        this.jumpToEventListeners = jumpToEventListeners;
        this.metronomeTimeline = metronomeTimeline;
        this.sequencer = sequencer;
        this.attacca = attacca;
        this.cutZoneDetermination = cutZoneDetermination;
        this.sectionRepetition = sectionRepetition;
        this.tempoChangeListeners = tempoChangeListeners;
        this.songEndListeners = songEndListeners;
        this.songIndex = songIndex;
    }

    public List<BeatListener> getBeatListeners() {
        return beatListeners;
    }

    public List<AttaccaPointListener> getAttaccaPointListeners() {
        return attaccaPointListeners;
    }

    public List<JumpToEventListener> getJumpToEventListeners() {
        return jumpToEventListeners;
    }

    public MetronomeTimeline getMetronomeTimeline() {
        return metronomeTimeline;
    }

    public Sequencer getSequencer() {
        return sequencer;
    }

    public SongAttacca getAttacca() {
        return attacca;
    }

    public CutZoneDetermination getCutZoneDetermination() {
        return cutZoneDetermination;
    }

    public SectionRepetition getSectionRepetition() {
        return sectionRepetition;
    }

    public List<TempoChangeListener> getTempoChangeListeners() {
        return tempoChangeListeners;
    }

    public List<SongEndListener> getSongEndListeners() {
        return songEndListeners;
    }

    public int getSongIndex() {
        return songIndex;
    }
}
