/*
 * Holds the difference marking for one cell of a record pair: an integer kind and a text to show.
 * toString prints the text in brackets, or nothing when the kind is 0.
 */
package hiro.yoshioka.sdh.pair;

import hiro.yoshioka.sdh.StringRecordPairData;
import hiro.yoshioka.util.Differencer;

public class DifferenceStringData extends StringRecordPairData implements Differencer {

    public String fDiffString;
    public int fDifferenceKind;

    public DifferenceStringData(int kind) {
        fDifferenceKind = kind;
    }

    public StringRecordPairData createCopy() {
        DifferenceStringData ret = new DifferenceStringData(fDifferenceKind);
        ret.fParent = this.fParent;
        ret.fDiffString = this.fDiffString;

        return ret;
    }

    /**
     * Sets the shown text before the kind, so a caller marks a changed cell and stores the other
     * side's value in one call.
     */
    public void changeKind(String info, int kind){
        this.fDiffString = info;
        changeKind(kind);
    }

    public void changeKind(int kind){
        this.fDifferenceKind = kind;
    }

    public String toString() {
        return fDifferenceKind == 0 ? "" : "[" + fDiffString + "]";
    }
}
