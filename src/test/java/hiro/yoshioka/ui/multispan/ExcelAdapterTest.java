/*
 * Tests ExcelAdapter on a Swing SimaTable. The adapter copies the selected cells to the system
 * clipboard as tab-separated lines and pastes such text into the holder from the selection's
 * top-left cell. It can also paste a whole text into one cell and mark selected rows on DEL. table
 * wraps a holder, attaches an adapter and shows a frame that is disposed after each test. press
 * runs whatever action the table binds to a key stroke, so no real key event reaches the table.
 */
package hiro.yoshioka.ui.multispan;

import static hiro.yoshioka.sdh.Fixture.*;
import static org.junit.Assert.*;

import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.util.StringUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class ExcelAdapterTest {
	static final String LS = StringUtil.LINE_SEPARATOR;
	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	JFrame frame = new JFrame();

	@After
	public void tearDown() {
		frame.dispose();
	}

	SimaTable table(ResultSetDataHolder rdh) {
		SimaTable table = new SimaTable(rdh);
		new ExcelAdapter(table);
		frame.add(new JScrollPane(table));
		frame.pack();
		frame.setVisible(true);
		return table;
	}

	static void select(SimaTable table, int row1, int row2, int col1, int col2) {
		table.setRowSelectionInterval(row1, row2);
		table.setColumnSelectionInterval(col1, col2);
	}

	/** Runs what the table binds to the key. */
	static void press(SimaTable table, int key, int modifiers) {
		KeyStroke ks = KeyStroke.getKeyStroke(key, modifiers);
		// Looks the stroke up in the input map and then the action map; if nothing is bound,
		// action is null.
		Action action = (Action) table.getActionMap().get(table.getInputMap().get(ks));
		SwingUtilities.notifyAction(action, ks, new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, modifiers, key,
				KeyEvent.CHAR_UNDEFINED), table, modifiers);
	}

	@Test
	public void copyAndPasteInsideTheTable() throws Exception {
		ResultSetDataHolder rdh = dbHolder("a", "b", "c");
		SimaTable table = table(rdh);
		select(table, 0, 1, 1, 2);
		press(table, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		// Rows 0 to 1 and columns 1 to 2 give the ID and NAME of two rows, each line ending in
		// LINE_SEPARATOR.
		assertEquals("1\ta" + LS + "2\tb" + LS, clipboard.getData(DataFlavor.stringFlavor));
		select(table, 0, 0, 1, 2);
		// A second adapter on the same table adds a line of column names ahead of the selected
		// cells.
		new ExcelAdapter(table).copyWithHeaer();
		assertEquals("ID\tNAME" + LS + "1\ta" + LS, clipboard.getData(DataFlavor.stringFlavor));

		select(table, 2, 2, 2, 3);
		press(table, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		assertArrayEquals(new String[] { "3", "3", "1", "a" }, rdh.getRow(2));
		assertEquals(400, status(rdh, 2));
		// Only the row that the paste reached gets status 400; row 1 keeps 0.
		assertEquals(0, status(rdh, 1));
	}

	@Test
	public void pasteTextFromOutsideAndIntoOneCell() throws Exception {
		ResultSetDataHolder rdh = dbHolder("a", "b", "c");
		SimaTable table = table(rdh);
		// The quoted field holds a tab and a doubled quote, and lines end in CRLF.
		String text = "x\t\"y\ty\"\"\"\tz\r\nw\r\n";
		clipboard.setContents(new StringSelection(text), null);
		select(table, 1, 1, 2, 2);
		press(table, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		assertArrayEquals(new String[] { "2", "2", "x", "y\ty\"" }, rdh.getRow(1));
		// The second line has a single field, so row 2 gets w in NAME and keeps 30 in N.
		assertArrayEquals(new String[] { "3", "3", "w", "30" }, rdh.getRow(2));
		select(table, 0, 0, 2, 2);
		new ExcelAdapter(table).paseteTo1Cell();
		// The one-cell paste stores the raw text, with quotes and CRLFs as they are.
		assertEquals(text, rdh.getRow(0)[2]);
		assertEquals(400, status(rdh, 0));

		ResultSetDataHolder plain = holder(new String[] { "#", "V" }, new String[] { "1", "a" });
		table = table(plain);
		select(table, 0, 0, 1, 1);
		press(table, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		new ExcelAdapter(table).paseteTo1Cell();
		// A holder without metadata is left unchanged by both kinds of paste.
		assertEquals("a", plain.getRow(0)[1]);
	}

	@Test
	public void delMarksSelectedRows() throws Exception {
		ResultSetDataHolder rdh = dbHolder("a", "b", "c");
		SimaTable table = table(rdh);
		select(table, 0, 1, 1, 1);
		// DELETE with no modifiers marks rows 0 and 1 with status 200, and the unselected row 2
		// stays 0.
		press(table, KeyEvent.VK_DELETE, 0);
		assertEquals(200, status(rdh, 0));
		assertEquals(200, status(rdh, 1));
		assertEquals(0, status(rdh, 2));
	}
}
