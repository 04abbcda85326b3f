package hiro.yoshioka.sdh;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The rows of a result set. Column 0 is the row header (HeaderData), columns 1..n are the
 * result's columns. Status: 0 unchanged, 100 inserted, 200 marked for delete, 400 updated.
 */
public class ResultSetDataHolder extends StringRecordDataHolder {

    /** The SQL types of the columns; null without metadata. */
    public MetaData meta;

    private int[] pkPositions = new int[0];

    /** The row's texts before its first change. */
    private Map<Integer, String[]> backUps = new HashMap<Integer, String[]>();

    /**
     * Without metadata.
     */
    public ResultSetDataHolder(String[] key) {
        super(key);
    }

    private ResultSetDataHolder(String[] key, MetaData meta) {
        super(key);
        this.meta = meta;
    }

    public ResultSetDataHolder(ResultSet rs) throws SQLException {
        this(keys(rs.getMetaData()), new MetaData(rs.getMetaData()));
        int cols = getKey().length;
        while (rs.next()) {
            StringRecordData[] row = new StringRecordData[cols];
            row[0] = new HeaderData(getRowCount() + 1);
            for (int i = 1; i < cols; i++) {
                row[i] = new StringRecordData(rs.getString(i));
            }
            addRow(row);
        }
    }

    private static String[] keys(ResultSetMetaData md) throws SQLException {
        String[] key = new String[md.getColumnCount() + 1];
        key[0] = "#";
        for (int i = 1; i < key.length; i++) {
            key[i] = md.getColumnLabel(i);
        }
        return key;
    }

    public boolean hasResultSetMetaData() {
        return meta != null;
    }

    public int[] getPkPositions() {
        return pkPositions;
    }

    public void setPkPositions(int[] pkPositions) {
        this.pkPositions = pkPositions;
    }

    public void changeStatus(int row, int status) {
        ((HeaderData) getStringRecordRow(row)[0]).status = status;
    }

    public void createBackUp(int row) {
        if (!backUps.containsKey(row)) {
            backUps.put(row, getRow(row));
        }
    }

    /**
     * @return true where the row equals its backup again
     */
    public boolean reseted(int row) {
        return Arrays.equals(backUps.get(row), getRow(row));
    }

    public void changeString(int row, int col, String text) {
        getStringRecordRow(row)[col].setString(text);
    }

    /**
     * The text that the column takes: trimmed unless the column holds characters.
     */
    public String getYukoString(int col, String text) {
        return meta.isTypeString(col) ? text : text.trim();
    }

    public ResultSetDataHolder clipIndices(int[] rows) {
        int[] cols = new int[getKey().length];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = i;
        }
        return clip(rows, cols);
    }

    /**
     * Column 0 and columns col1 to col2 of rows row1 to row2.
     */
    public ResultSetDataHolder clip(int col1, int row1, int col2, int row2) {
        int[] rows = new int[row2 - row1 + 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row1 + i;
        }
        int[] cols = new int[col2 - col1 + 2];
        for (int i = 1; i < cols.length; i++) {
            cols[i] = col1 + i - 1;
        }
        return clip(rows, cols);
    }

    private ResultSetDataHolder clip(int[] rows, int[] cols) {
        String[] key = new String[cols.length];
        for (int i = 0; i < cols.length; i++) {
            key[i] = getKey()[cols[i]];
        }
        ResultSetDataHolder ret = new ResultSetDataHolder(key, meta == null ? null : meta.clip(cols));
        for (int row : rows) {
            String[] all = getRow(row);
            String[] texts = new String[cols.length];
            for (int i = 0; i < cols.length; i++) {
                texts[i] = all[cols[i]];
            }
            ret.addRow(texts);
        }
        return ret;
    }

    /**
     * The holder's rows overwrite the rows from row on, columns 1 and up.
     */
    public void pasteOverrideAt(int row, ResultSetDataHolder rdh) {
        String[][] cells = new String[rdh.getRowCount()][];
        for (int i = 0; i < cells.length; i++) {
            String[] texts = rdh.getRow(i);
            cells[i] = Arrays.copyOfRange(texts, 1, texts.length);
        }
        pasteOverrideAt(row, 1, cells);
    }

    /**
     * Overwrites the cells from (row, col) on; column 0 and cells outside the holder are left alone.
     */
    public void pasteOverrideAt(int row, int col, String[][] cells) {
        for (int i = 0; i < cells.length && row + i < getRowCount(); i++) {
            createBackUp(row + i);
            for (int j = 0; j < cells[i].length; j++) {
                if (col + j > 0 && col + j < getKey().length) {
                    changeString(row + i, col + j, cells[i][j]);
                }
            }
            changeStatus(row + i, reseted(row + i) ? 0 : 400);
        }
    }

    /**
     * The row header: the row's number and status.
     */
    public static class HeaderData extends StringRecordData {
        int status;

        public HeaderData(int number) {
            super(String.valueOf(number));
        }

        /** The row is a new one. */
        public boolean insert() {
            return status == 100;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * The SQL types of the columns, column 0 being the row header.
     */
    public static class MetaData implements Serializable {
        private int[] types;

        private MetaData(int[] types) {
            this.types = types;
        }

        MetaData(ResultSetMetaData md) throws SQLException {
            types = new int[md.getColumnCount() + 1];
            types[0] = Types.INTEGER;
            for (int i = 1; i < types.length; i++) {
                types[i] = md.getColumnType(i);
            }
        }

        MetaData clip(int[] cols) {
            int[] ret = new int[cols.length];
            for (int i = 0; i < cols.length; i++) {
                ret[i] = types[cols[i]];
            }
            return new MetaData(ret);
        }

        public boolean isTypeString(int col) {
            switch (types[col]) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return true;
            default:
                return false;
            }
        }
    }
}
