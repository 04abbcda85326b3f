/*
 * Difference marker that the single-holder diff seeds into every cell; createCopy is overridden so
 * copies keep this subtype, with kind, parent and text carried over.
 */
package hiro.yoshioka.sdh.pair;

import hiro.yoshioka.sdh.StringRecordPairData;

public class FlashStringData extends DifferenceStringData{

    public FlashStringData(int kind) {
        super(kind);
    }

    public StringRecordPairData createCopy() {
        FlashStringData ret = new FlashStringData(fDifferenceKind);
        ret.fParent = this.fParent;
        ret.fDiffString = this.fDiffString;

        return ret;
    }


}
