/*
 * Bundles one song's MIDI and JSON file paths with its edits (SongChanges) and its per-track
 * adjustments. The cut, repeat and attacca readers return null when no changes exist. The attacca
 * and repeat modifiers create an empty SongChanges on demand, so edits can be applied to a song
 * that was loaded without any.
 */
package mti.com.playbackadministration.facade;

/**
 * @Description A class to merge the changes for song and the random access path to load each song
 * when ready.
 */
public class Song {

    /**
     * May be null, in which case changeInstance creates it when a modifier first needs it.
     */
    private SongChanges changes;
    private String midiFilePath;
    private String jsonFilePath;
    private SongTrackAdjustments adjustments;


    public Song(final SongChanges changes, final String midiFilePath, final String jsonFilePath) {
        this.changes = changes;
        this.midiFilePath = midiFilePath;
        this.jsonFilePath = jsonFilePath;
    }

    public Song(final SongChanges changes, final String midiFilePath,
                final String jsonFilePath, final SongTrackAdjustments adjustments) {
        this.changes = changes;
        this.midiFilePath = midiFilePath;
        this.jsonFilePath = jsonFilePath;
        this.adjustments = adjustments;
    }

    public SongChanges getChanges() {
        return changes;
    }

    public void setChanges(SongChanges changes) {
        this.changes = changes;
    }

    public String getMidiFilePath() {
        return midiFilePath;
    }

    public void setMidiFilePath(String midiFilePath) {
        this.midiFilePath = midiFilePath;
    }

    public String getJsonFilePath() {
        return jsonFilePath;
    }

    public void setJsonFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    public SongTrackAdjustments getAdjustments() {
        return adjustments;
    }

    /**
     * Null is ignored, so once set the adjustments can be replaced but not cleared through this
     * setter.
     */
    public void setAdjustments(final SongTrackAdjustments adjustments) {
        if (adjustments == null) {
            return;
        }
        this.adjustments = adjustments;
    }

    /**
     * Does nothing when no adjustments were supplied; it does not create a set to hold the first
     * change.
     */
    public void modifyTrackAdjustment(final int trackNumber, final TrackAdjustment adjustment) {
        if (adjustments ==  null) {
            return;
        }
        adjustments.modifyTrack(trackNumber, adjustment);
    }

    public SongCut[] songCuts() {
        final SongChanges songChanges = getChanges();
        if (songChanges == null) {
            return null;
        }
        return songChanges.getCuts();
    }

    public SongAttacca attacca() {
        final SongChanges songChanges = getChanges();
        if (songChanges == null) {
            return null;
        }
        return songChanges.getAttacca();
    }

    public void modifyAttacca(final SongAttacca attacca) {
        final SongChanges songChanges = changeInstance();
        songChanges.setAttacca(attacca);
    }

    public void modifyRepeats(final SongRepeat[] repeats) {
        final SongChanges songChanges = changeInstance();
        songChanges.setRepeats(repeats);
    }

    public SongRepeat[] songRepeats() {
        final SongChanges songChanges = getChanges();
        if (songChanges ==  null) {
            return null;
        }
        return songChanges.getRepeats();
    }

    /**
     * Creates a default SongChanges (index 0, every field null) so modifiers never write to null,
     * and later getters then see this instance.
     */
    private SongChanges changeInstance() {
        if (getChanges() == null) {
            this.changes = new SongChanges();
        }
        return changes;
    }


}
