/*
 * Holds one table cell's text, never null, and an optional pair object with extra data for that
 * cell; both are serializable, so a whole holder can be copied.
 */
package hiro.yoshioka.sdh;

import java.io.Serializable;

/**
 * One cell. A SQL NULL is kept as "".
 */
public class StringRecordData implements Serializable {
    private String string;
    private StringRecordPairData pair;

    public StringRecordData(String string) {
        setString(string);
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string == null ? "" : string;
    }

    public StringRecordPairData getPair() {
        return pair;
    }

    public void setPair(StringRecordPairData pair) {
        this.pair = pair;
    }
}
