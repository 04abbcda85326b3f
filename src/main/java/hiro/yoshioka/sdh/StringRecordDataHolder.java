package hiro.yoshioka.sdh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Column names and rows of cells. Column 0 is the row header.
 */
public class StringRecordDataHolder implements Serializable {
    private String[] key;
    private List<StringRecordData[]> rows = new ArrayList<StringRecordData[]>();

    public StringRecordDataHolder(String[] key) {
        this.key = key;
    }

    /**
     * Adds a row of texts, column 0 included.
     */
    public void addRow(String[] texts) {
        StringRecordData[] row = new StringRecordData[texts.length];
        for (int i = 0; i < texts.length; i++) {
            row[i] = new StringRecordData(texts[i]);
        }
        addRow(row);
    }

    protected void addRow(StringRecordData[] row) {
        rows.add(row);
    }

    public String[] getKey() {
        return key;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String[] getRow(int row) {
        StringRecordData[] datum = rows.get(row);
        String[] ret = new String[datum.length];
        for (int i = 0; i < datum.length; i++) {
            ret[i] = datum[i].getString();
        }
        return ret;
    }

    public StringRecordData[] getStringRecordRow(int row) {
        return rows.get(row);
    }

    public StringRecordData[][] getStringRecordData() {
        return rows.toArray(new StringRecordData[rows.size()][]);
    }

    /**
     * Every cell gets a copy of the prototype, with fParent set to that cell.
     */
    public void setPairAll(StringRecordPairData prototype) {
        for (StringRecordData[] row : rows) {
            for (StringRecordData cell : row) {
                StringRecordPairData pair = prototype.createCopy();
                pair.fParent = cell;
                cell.setPair(pair);
            }
        }
    }

    public StringRecordPairData getPair(int row, int col) {
        return rows.get(row)[col].getPair();
    }

    /**
     * @return null where there is no column of that name
     */
    public String getStringData(int row, String name) {
        int col = Arrays.asList(key).indexOf(name);
        return col < 0 ? null : rows.get(row)[col].getString();
    }

    /**
     * @throws RuntimeException where the column is missing or the text is not a number
     */
    public int getIntData(int row, String name) {
        return Integer.parseInt(getStringData(row, name).trim());
    }
}
