/*
 * Pairs a cell with a free-text note and an UP or DOWN mark, printed as the bracketed mark
 * followed by the note.
 */
package hiro.yoshioka.sdh.pair;

import hiro.yoshioka.sdh.StringRecordPairData;

public class MarkStringData extends StringRecordPairData {

    private MarkType mark;
    private String note;

    public MarkStringData(String note, MarkType mark) {
        this.mark = mark;
        this.note = note;
    }

    /**
     * The copy is built from note and mark only; fParent is not carried over as the difference
     * types do.
     */
    public StringRecordPairData createCopy() {
        MarkStringData ret = new MarkStringData(this.note, this.mark);

        return ret;
    }

    public String getNote() {
        return note;
    }

    public MarkType getMark() {
        return mark;
    }

    public void setMark(MarkType mark) {
        this.mark = mark;
    }

    public String toString() {
        return "[" + mark + "]" + note;
    }
}
