/*
 * Mutable holder for one song's edits, namely tempo, transpose, cuts, repeats and attacca, plus
 * the index of the base song. The empty constructor leaves the index at 0 and every edit null,
 * which is the state Song.changeInstance creates.
 */
package mti.com.playbackadministration.facade;

public class SongChanges {

    // The index of the base song
    private int index;
    private SongTempoChange tempo;
    private SongTranspose transpose;
    /**
     * Arrays are stored by reference as given, so later changes made by the caller show through
     * here.
     */
    private SongCut[] cuts;
    private SongRepeat[] repeats;
    private SongAttacca attacca;


    public SongChanges(int index, SongTempoChange tempo, SongTranspose transpose,
                       SongCut[] cuts, SongRepeat[] repeats,SongAttacca attacca) {
        this.index = index;
        this.tempo = tempo;
        this.transpose = transpose;
        this.cuts = cuts;
        this.repeats = repeats;
        this.attacca = attacca;
    }

    public SongChanges(){

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public SongTempoChange getTempo() {
        return tempo;
    }

    public void setTempo(SongTempoChange tempo) {
        // Unlike the other setters, this one ignores null, so a tempo once set cannot be cleared
        // this way.
        if (tempo == null) {
            return;
        }
        this.tempo = tempo;
    }

    public SongTranspose getTranspose() {
        return transpose;
    }

    public void setTranspose(SongTranspose transpose) {
        this.transpose = transpose;
    }

    public SongAttacca getAttacca() {
        return attacca;
    }

    public void setAttacca(SongAttacca attacca) {
        this.attacca = attacca;
    }

    public SongCut[] getCuts() {
        return cuts;
    }

    public void setCuts(SongCut[] cuts) {
        this.cuts = cuts;
    }

    public SongRepeat[] getRepeats() {
        return repeats;
    }

    public void setRepeats(SongRepeat[] repeats) {
        this.repeats = repeats;
    }
}
