/*
 * Gives a SimaTable spreadsheet-style clipboard keys: Ctrl+C, Ctrl+V and Delete are registered
 * while the table has focus, and actionPerformed routes each by its command string. Copying turns
 * a contiguous selection into tab-separated lines and also clips the matching block out of the
 * table's ResultSetDataHolder, putting both on the system clipboard in one ExcelTransfer. Pasting
 * prefers that internal holder flavor and otherwise parses plain tab text. Paste and delete do
 * nothing unless the holder has result set metadata, and a paste never writes column 0.
 */
package hiro.yoshioka.ui.multispan;

import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.util.CSVUtil;
import hiro.yoshioka.util.StringUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * This class adds Copy and Paste ExcelAdapter to JTable.
 * 
 */
public class ExcelAdapter implements ActionListener {

    /**
     * Fetched once in the constructor; every copy and paste goes through this clipboard.
     */
    private Clipboard system;
    private SimaTable jTable1;

    /**
     * The Excel Adapter is constructed with a JTable. Copy-Paste Support is added to this table.<br>
     */
    public ExcelAdapter(final SimaTable myJTable) {
        jTable1 = myJTable;

        // Identifying the copy KeyStroke user can modify this to copy on some other Key combination.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);

        // Identifying the Paste KeyStroke user can modify this to copy on some other Key combination.
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);

        // delete
        KeyStroke del = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);

        // Registering the Copy, Paste and Delete actions on the table.
        jTable1.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        jTable1.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
        jTable1.registerKeyboardAction(this, "Del", del, JComponent.WHEN_FOCUSED);
        system = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    /**
     * Copy Method ExcelClipboard<br>
     * insert clipboard for the header of the selected columns.<br>
     * 
     * @see copy()
     */
    public void copyWithHeaer() {
        // Builds one header line from the holder's key names for the selected columns, so columns
        // {1,2} give key[1] TAB key[2] and a line separator; copy then appends the data rows. If
        // the selection is rejected, the header is dropped too.
        StringBuilder sbf = new StringBuilder();
        int[] colsselected = jTable1.getSelectedColumns();
        ResultSetDataHolder rdh = jTable1.getResultSetDataHolder();
        for (int j = 0; j < colsselected.length; j++) {
            if (j > 0) {
                sbf.append("\t");
            }
            String val = rdh.getKey()[(colsselected[j])];
            if (val.indexOf(StringUtil.LINE_SEPARATOR) >= 0) { // 改行があるので""でくくる
                val = "\"" + val + "\"";
            }
            sbf.append(val);
        }
        sbf.append(StringUtil.LINE_SEPARATOR);

        copy(sbf);
    }

    /**
     * Copy Method ExcelClipboard<br>
     * 
     * @see copyWithHeaer()
     */
    public void copy() {
        StringBuilder sbf = new StringBuilder();

        copy(sbf);
    }

    /**
     * Copy Method ExcelClipboard<br>
     * 
     * @param sbf
     */
    private void copy(StringBuilder sbf) {

        int numcols = jTable1.getSelectedColumnCount();
        int numrows = jTable1.getSelectedRowCount();

        int[] rowsselected = jTable1.getSelectedRows();
        int[] colsselected = jTable1.getSelectedColumns();
        // The selection must be one non-empty contiguous block. Rows 2,3,5 give a count of 3 but a
        // span of 5-2=3 instead of 2, so the dialog is shown and nothing is copied.
        if (numrows == 0 || numcols == 0 || !((numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0] && numrows == rowsselected.length) && (numcols - 1 == colsselected[colsselected.length
                - 1] - colsselected[0] && numcols == colsselected.length))) {

            JOptionPane.showMessageDialog(null, "Invalid Copy Selection", "Invalid Copy Selection", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Rows and columns are walked in selection order, and each cell value is cast to String.
        // Every row, the last included, ends with a line separator, so two selected rows of cells
        // a,b and c,d give a TAB b, newline, c TAB d, newline.
        for (int i = 0; i < numrows; i++) {
            for (int j = 0; j < numcols; j++) {
                String val = (String) jTable1.getValueAt(rowsselected[i], colsselected[j]);
                // 改行があるので""でくくる TODO ""のエスケープ
                if (val.indexOf(StringUtil.LINE_SEPARATOR) >= 0) {
                    val = "\"" + val + "\"";
                }
                sbf.append(val);
                if (j < numcols - 1)
                    sbf.append("\t");
            }
            sbf.append(StringUtil.LINE_SEPARATOR);
        }

        ResultSetDataHolder rdh = jTable1.getResultSetDataHolder();

        // Clipping leaves out column 0. With only column 0 selected, the text is built but nothing
        // reaches the clipboard; with columns {0,1,2}, the start moves to 1 and columns 1 to 2 are
        // clipped. colsselected changes only after the text loop, so the text still includes
        // column 0.
        int xend = colsselected[colsselected.length - 1];
        if (xend <= 0 && colsselected[0] <= 0)
            return;
        if (colsselected[0] <= 0) {
            colsselected[0] = 1;
        }
        // The clip spans the first to last selected row, which the contiguity check above makes
        // the same rows as the text.
        ResultSetDataHolder rdh2 = rdh.clip(colsselected[0], rowsselected[0], xend, rowsselected[rowsselected.length - 1]);

        ExcelTransfer tran = new ExcelTransfer(rdh2, sbf.toString());
        // The ExcelTransfer is passed as both the clipboard contents and the clipboard owner.
        system.setContents(tran, tran);
    }

    /**
     * 1つのセルにペーストする.
     * 
     */
    public void paseteTo1Cell() {

        // Puts the whole clipboard text, unsplit, into the lead selected cell through the table
        // model. Column 0, no selection, or clipboard contents that cannot be read as a string
        // leave the table unchanged, the last with a printed stack trace.
        if (!jTable1.getResultSetDataHolder().hasResultSetMetaData()) {
            return;
        }

        int startCol = jTable1.getSelectedColumn();
        int startRow = jTable1.getSelectedRow();

        if (startCol <= 0 || startRow < 0) {
            return;
        }
        try {
            Transferable tran = system.getContents(this);
            String trstring = (String) tran.getTransferData(DataFlavor.stringFlavor);
            jTable1.getModel().setValueAt(trstring, startRow, startCol);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Paste Method for ExcelAdapter.
     */
    public void paste() {
        if (!jTable1.getResultSetDataHolder().hasResultSetMetaData()) {
            return;
        }

        // The paste anchor is the first selected row and column. Without a selection nothing is
        // pasted.
        if (jTable1.getSelectedRow() < 0 || jTable1.getSelectedColumn() < 0) {
            return;
        }
        int startRow = (jTable1.getSelectedRows())[0];
        int startCol = (jTable1.getSelectedColumns())[0];
        System.out.println("startRow=" + startRow + "/startCol=" + startCol);

        try {
            Transferable tran = system.getContents(this);
            // A holder copied from this table takes priority over the text form, so cell values
            // arrive without re-parsing.
            if (tran.isDataFlavorSupported(RDHFlavor.rdhFlavor)) { // 内部用
                ResultSetDataHolder myRdh = (ResultSetDataHolder) tran.getTransferData(RDHFlavor.rdhFlavor);
                String[] keys = myRdh.getKey();
                for (int irow = 0; irow < myRdh.getRowCount(); irow++) {
                    // Holder column j goes to table column startCol + j - 1, skipping the clip's
                    // column 0: with startCol 3, j=1 lands in column 3 and j=2 in column 4. The
                    // guard keeps table column 0 untouched.
                    for (int j = 1; j < keys.length; j++) {
                        if (startCol + j - 1 > 0) {
                            String val = myRdh.getRow(irow)[j];
                            jTable1.getModel().setValueAt(val, startRow + irow, startCol + j - 1);
                        }
                    }
                }
                return;
            }
            // 外部
            String trstring = (String) tran.getTransferData(DataFlavor.stringFlavor);

            // Splits the text into an array of rows, each an array of TAB-separated cells, with
            // double-quoted cells handled by CSVUtil.
            String[][] datum = CSVUtil.splitByTAB_quoteDouble(trstring);

            for (int i = 0; i < datum.length; i++) {
                System.out.print(">datum[" + i + "]<");
                for (int j = 0; j < datum[i].length; j++) {
                    System.out.print(datum[i][j] + " ");
                    // Cells outside the table are dropped rather than growing it: anchored at row
                    // 8 of a 10-row table, a three-line paste fills only rows 8 and 9. Column 0 is
                    // never written.
                    if (startCol + j > 0 && startRow + i < jTable1.getRowCount() && startCol + j < jTable1.getColumnCount()) {
                        jTable1.setValueAt(datum[i][j], startRow + i, startCol + j);
                    }
                }
                System.out.println(">");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The three checks are independent exact matches on the command strings given at
        // registration.
        if (e.getActionCommand().compareTo("Copy") == 0) {
            copy();
        }
        if (e.getActionCommand().compareTo("Paste") == 0) {
            paste();
        }
        if (e.getActionCommand().compareTo("Del") == 0) {
            // Delete uses the same metadata guard as paste and removes every selected row, whole
            // rows rather than cells; failures are only printed.
            if (!jTable1.getResultSetDataHolder().hasResultSetMetaData()) {
                return;
            }
            try {
                int[] dels = jTable1.getSelectedRows();
                jTable1.deleteRows(dels);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
