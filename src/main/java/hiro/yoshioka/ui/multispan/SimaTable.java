package hiro.yoshioka.ui.multispan;

import hiro.yoshioka.sdh.ResultSetDataHolder;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Shows a holder: table column i is holder column i, column 0 the row header.
 */
public class SimaTable extends JTable {
    private ResultSetDataHolder rdh;

    public SimaTable(final ResultSetDataHolder rdh) {
        this.rdh = rdh;
        setModel(new AbstractTableModel() {
            public int getRowCount() {
                return rdh.getRowCount();
            }

            public int getColumnCount() {
                return rdh.getKey().length;
            }

            public String getColumnName(int col) {
                return rdh.getKey()[col];
            }

            public Object getValueAt(int row, int col) {
                return rdh.getStringRecordRow(row)[col].getString();
            }

            public boolean isCellEditable(int row, int col) {
                return col > 0;
            }

            /**
             * Writes the holder by the rule of cell editing; nothing without metadata, in
             * column 0 or outside the table.
             */
            public void setValueAt(Object value, int row, int col) {
                if (!rdh.hasResultSetMetaData() || col <= 0 || row >= getRowCount() || col >= getColumnCount()) {
                    return;
                }
                rdh.createBackUp(row);
                rdh.changeString(row, col, rdh.getYukoString(col, (String) value));
                rdh.changeStatus(row, rdh.reseted(row) ? 0 : 400);
                fireTableRowsUpdated(row, row);
            }
        });
    }

    public ResultSetDataHolder getResultSetDataHolder() {
        return rdh;
    }

    /**
     * Marks the rows for delete.
     */
    public void deleteRows(int[] rows) {
        for (int row : rows) {
            rdh.changeStatus(row, 200);
        }
        repaint();
    }
}
