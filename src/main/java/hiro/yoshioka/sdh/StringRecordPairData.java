package hiro.yoshioka.sdh;

import java.io.Serializable;

/**
 * Extra data paired with one cell, such as a difference or a mark.
 */
public abstract class StringRecordPairData implements Serializable {

    /** The cell that this pair belongs to. */
    protected StringRecordData fParent;

    public abstract StringRecordPairData createCopy();
}
