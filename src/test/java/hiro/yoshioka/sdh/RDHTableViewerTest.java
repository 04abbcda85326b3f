/*
 * Drives RDHTableViewer inside a real SWT shell that is created before each test and disposed
 * after it, so widgets never carry over. Holders come from the H2 fixture or from plain string
 * rows. show hands them to the viewer and flushes the display. Tests then send mouse, key and
 * header events directly to the table and read back cell texts, background colours, clipboard
 * contents, holder rows, row status and painted pixels. click, edit and column keep the widget
 * plumbing out of the tests.
 */
package hiro.yoshioka.sdh;

import static hiro.yoshioka.sdh.Fixture.*;
import static org.junit.Assert.*;

import hiro.yoshioka.sdh.pair.MarkStringData;
import hiro.yoshioka.sdh.pair.MarkType;
import hiro.yoshioka.util.DiffToResultSetDataHolder;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RDHTableViewerTest {
	Shell shell;

	@Before
	public void setUp() {
		shell = shell();
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	/**
	 * Layout, open and flush run in that order so that sizes, item bounds and column widths have
	 * been settled before a test reads them.
	 */
	RDHTableViewer show(RDHTableViewer v, ResultSetDataHolder rdh) {
		v.setInputAdjustDatum(rdh);
		shell.layout();
		shell.open();
		flush();
		return v;
	}

	static void click(RDHTableViewer v, int row, int col) {
		// Aims two pixels inside the cell's left edge at its vertical middle, with button 1, and
		// notifies the table directly so that no real pointer is needed.
		Rectangle b = v.getTable().getItem(row).getBounds(col);
		Event e = new Event();
		e.x = b.x + 2;
		e.y = b.y + b.height / 2;
		e.button = 1;
		v.getTable().notifyListeners(SWT.MouseDown, e);
	}

	/**
	 * Selects the row, opens the cell editor and types into any visible Text child, then commits;
	 * if no editor opened, only applyEditorValue runs.
	 */
	static void edit(RDHTableViewer v, int row, int col, String text) {
		v.getTable().setSelection(row);
		v.editElement(v.getElementAt(row), col);
		for (Control c : v.getTable().getChildren()) {
			if (c instanceof Text && c.isVisible()) {
				((Text) c).setText(text);
			}
		}
		v.applyEditorValue();
	}

	/**
	 * Joins one column's item texts with a comma after each, so rows a, b, c give "a,b,c,".
	 */
	static String column(Table t, int col) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < t.getItemCount(); i++) {
			b.append(t.getItem(i).getText(col)).append(',');
		}
		return b.toString();
	}

	@Test
	public void showTextsMarksDiffAndWidths() throws Exception {
		// The null name is shown as <NULL>; the four columns are the '#' column plus ID, NAME and
		// N.
		ResultSetDataHolder rdh = dbHolder("a", null, "c");
		// The MarkStringData pair set on row 2's NAME is shown after the value in braces, with an
		// arrow before its text.
		rdh.getStringRecordRow(2)[2].setPair(new MarkStringData("up", MarkType.UP));
		Table t = show(new RDHTableViewer(shell), rdh).getTable();
		assertEquals(4, t.getColumnCount());
		assertEquals("a,<NULL>,c {\u2191 up},", column(t, 2));
		assertEquals(shell.getDisplay().getSystemColor(SWT.COLOR_YELLOW), t.getItem(1).getBackground(3));
		assertEquals(t.getBackground(), t.getItem(0).getBackground(3));

		String[] key = { "#", "ID", "NAME" };
		ResultSetDataHolder left = holder(key, new String[] { "1", "1", "a" }, new String[] { "2", "2", "b" });
		DiffToResultSetDataHolder diff = new DiffToResultSetDataHolder();
		// Rows are matched on column 1 (ID): left ID 1 pairs with the right row whose NAME is z,
		// and left ID 2 has no partner.
		diff.diffConfigure(left, holder(key, new String[] { "1", "1", "z" }), new int[] { 1 });
		diff.diff();
		RDHTableViewer dv = new RDHTableViewer(shell);
		dv.setSupportDiff(true);
		t = show(dv, left).getTable();
		// With diff support on, the unmatched row gets [+] in the first column and a matched cell
		// shows its partner's value in brackets, as in a[z].
		assertEquals("1,2[+],", column(t, 0));
		assertEquals("a[z],b,", column(t, 2));
		assertEquals(shell.getDisplay().getSystemColor(SWT.COLOR_RED), t.getItem(0).getBackground(2));
		assertEquals(shell.getDisplay().getSystemColor(SWT.COLOR_MAGENTA), t.getItem(1).getBackground(2));

		ResultSetDataHolder big = holder(new String[] { "#", "L" });
		for (int i = 0; i < 250; i++) {
			big.addRow(new String[] { "" + i, "a rather long text that sets the width" });
		}
		// The virtual table still counts all 250 rows as items, and the column is still sized from
		// its content, past 150 pixels.
		RDHTableViewer virtual = show(new RDHTableViewer(shell, SWT.VIRTUAL | SWT.BORDER), big);
		assertEquals(250, virtual.getTable().getItemCount());
		assertTrue(virtual.getTable().getColumn(1).getWidth() > 150);
	}

	@Test
	public void headerClicksSortAscDescThenNone() {
		Table t = show(new RDHTableViewer(shell), holder(new String[] { "#", "V" }, new String[] { "1", "10" },
				new String[] { "2", "9" }, new String[] { "3", "b" }, new String[] { "4", "A" },
				new String[] { "5", "10a" }, new String[] { "6", "9.0" })).getTable();
		// Ascending puts number-like values first, by value, then the rest. Descending keeps 9
		// ahead of 9.0, since equal values hold their order. The third click returns the load
		// order.
		String[] expected = { "9,9.0,10,10a,A,b,", "b,A,10a,10,9,9.0,", "10,9,b,A,10a,9.0," };
		for (String order : expected) {
			t.getColumn(1).notifyListeners(SWT.Selection, new Event());
			assertEquals(order, column(t, 1));
		}
	}

	@Test
	public void editAndDeleteMarkRows() throws Exception {
		ResultSetDataHolder plain = holder(new String[] { "#", "ID", "NAME" }, new String[] { "1", "1", "a" });
		RDHTableViewer v = show(new RDHTableViewer(shell), plain);
		edit(v, 0, 2, "x");
		// This holder has no metadata and no key positions, so the edit leaves the value "a".
		assertEquals("a", plain.getRow(0)[2]);
		v.getTable().getColumn(2).notifyListeners(SWT.Selection, new Event());

		ResultSetDataHolder rdh = dbHolder("b", "a");
		// Marking ID as the key column is what lets the later edits reach the holder, unlike the
		// plain holder above.
		rdh.setPkPositions(new int[] { 1 });
		show(v, rdh);
		assertEquals(3, v.getTable().getChildren().length);
		// The new input shows in load order even though a header click sorted the viewer just
		// before.
		assertEquals("b,a,", column(v.getTable(), 2));
		edit(v, 0, 2, "x");
		assertEquals("x", rdh.getRow(0)[2]);
		assertEquals(400, status(rdh, 0));
		assertEquals("x", v.getTable().getItem(0).getText(2));
		edit(v, 0, 2, "b");
		// Editing the cell back to its loaded value "b" returns the row's status from 400 to 0.
		assertEquals(0, status(rdh, 0));

		v.getTable().setSelection(new int[] { 0, 1 });
		Event e = new Event();
		e.character = SWT.DEL;
		// Deletion reacts to a KeyUp that carries the DEL character, and it marks every selected
		// row.
		v.getTable().notifyListeners(SWT.KeyUp, e);
		assertEquals(200, status(rdh, 0));
		assertEquals(200, status(rdh, 1));
	}

	@Test
	public void copyAndPaste() throws Exception {
		ResultSetDataHolder rdh = dbHolder("a", "b", "c");
		RDHTableViewer v = show(new RDHTableViewer(shell), rdh);
		String ls = StringUtil.LINE_SEPARATOR;
		// COPY is not offered until a cell has been clicked.
		assertFalse(v.canDoOperation(RDHTableViewer.COPY));
		click(v, 0, 2);
		assertTrue(v.canDoOperation(RDHTableViewer.COPY));
		v.getTable().setSelection(0);
		v.doOperation(RDHTableViewer.COPY_WITH_HEAD);
		// The header line leaves out the '#' column, and each line is tab-separated and ends with
		// LINE_SEPARATOR.
		assertEquals("ID\tNAME\tN" + ls + "1\ta\t10" + ls, Util.getClipboard().getContents(TextTransfer.getInstance()));
		v.doOperation(RDHTableViewer.COPY);
		assertEquals("1\ta\t10" + ls, Util.getClipboard().getContents(TextTransfer.getInstance()));

		click(v, 2, 1);
		v.doOperation(RDHTableViewer.PASTE);
		// The copied "1 a 10" is written from the clicked column 1 onward, over ID, NAME and N,
		// while '#' stays 3.
		assertArrayEquals(new String[] { "3", "1", "a", "10" }, rdh.getRow(2));
		assertEquals(400, status(rdh, 2));

		Util.getClipboard().setContents(new Object[] { "x\ty\tz" }, new Transfer[] { TextTransfer.getInstance() });
		click(v, 1, 2);
		v.doOperation(RDHTableViewer.PASTE);
		// Pasting from column 2 fills NAME and N with x and y, and z is dropped because no column
		// is left.
		assertArrayEquals(new String[] { "2", "2", "x", "y" }, rdh.getRow(1));
		click(v, 0, 2);
		v.doOperation(RDHTableViewer.PASTE_IN_A_CELL);
		// PASTE_IN_A_CELL keeps the whole text, tabs included, in one cell of both the holder and
		// the table.
		assertEquals("x\ty\tz", rdh.getRow(0)[2]);
		assertEquals("x\ty\tz", v.getTable().getItem(0).getText(2));

		v.doOperation(RDHTableViewer.SELECT_ALL);
		assertEquals(3, v.getTable().getSelectionCount());
	}

	@Test
	public void hyperLinkColumnActsOnMouseDownAndHasNoEditor() throws Exception {
		// Holds the holder, column and row passed to activateHyperLink; the entries stay null
		// unless a hyperlink column is clicked.
		final Object[] got = new Object[3];
		RDHTableViewer v = new RDHTableViewer(shell);
		v.setSupportHyperLink(new IRDHHyperLinkAction() {
			public boolean isHyperLinkColumn(int col) {
				return col == 2;
			}

			public void activateHyperLink(ResultSetDataHolder rdh, int col, int row) {
				got[0] = rdh;
				got[1] = col;
				got[2] = row;
			}
		});
		ResultSetDataHolder rdh = dbHolder("a", "b");
		show(v, rdh);
		click(v, 1, 1);
		assertNull(got[0]);
		click(v, 1, 2);
		// Only a MouseDown on column 2, the hyperlink column, calls the action, with row 1.
		assertArrayEquals(new Object[] { rdh, 2, 1 }, got);
		v.editElement(v.getElementAt(1), 2);
		// The hyperlink column opens no cell editor, while column 1 still does.
		assertFalse(v.isCellEditorActive());
		v.editElement(v.getElementAt(1), 1);
		assertTrue(v.isCellEditorActive());
		v.cancelEditing();
	}

	@Test
	public void multiLineAndChartCellsArePainted() {
		RDHTableViewer v = new RDHTableViewer(shell);
		// Three lines is the cap, so the four-line text makes items at least three and less than
		// four line heights tall.
		v.setMaxMultiLine(3);
		// Chart support draws a cyan bar in numeric cells: 10, the largest, fills nearly the whole
		// cell, 5 fills about half, and -5 and the '#' column get none.
		v.setSupportChart(true);
		Table t = show(v, holder(new String[] { "#", "T", "N" }, new String[] { "1", "a long line\nb\nc\nd", "5" },
				new String[] { "2", "x", "10" }, new String[] { "3", "y", "-5" })).getTable();
		GC gc = new GC(t);
		int lineHeight = gc.getFontMetrics().getHeight();
		// The column is wider than its longest line, "a long line".
		assertTrue(t.getColumn(1).getWidth() > gc.textExtent("a long line").x);
		assertTrue(t.getItemHeight() >= 3 * lineHeight);
		assertTrue(t.getItemHeight() < 4 * lineHeight);
		// The table's pixels are copied into an image so that colours can be read from its
		// ImageData.
		Image image = new Image(shell.getDisplay(), t.getSize().x, t.getSize().y);
		gc.copyArea(image, 0, 0);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		RGB cyan = shell.getDisplay().getSystemColor(SWT.COLOR_CYAN).getRGB();
		Rectangle half = t.getItem(0).getBounds(2);
		Rectangle full = t.getItem(1).getBounds(2);
		int y0 = half.y + half.height / 2, y1 = full.y + full.height / 2;
		assertEquals(cyan, data.palette.getRGB(data.getPixel(full.x + full.width - 4, y1)));
		assertEquals(cyan, data.palette.getRGB(data.getPixel(half.x + half.width / 2 - 4, y0)));
		assertNotEquals(cyan, data.palette.getRGB(data.getPixel(half.x + half.width / 2 + 4, y0)));
		Rectangle header = t.getItem(1).getBounds(0), negative = t.getItem(2).getBounds(2);
		assertNotEquals(cyan, data.palette.getRGB(data.getPixel(header.x + 1, y1)));
		assertNotEquals(cyan, data.palette.getRGB(data.getPixel(negative.x - 1, negative.y + negative.height / 2)));
		Rectangle text = t.getItem(0).getBounds(1);
		// Ink on the third line of the first cell shows that more than one line is painted.
		assertTrue(hasInk(data, text.x, text.y + 2 * lineHeight, text.width, lineHeight));
	}

	/** Whether the area holds a dark pixel. */
	static boolean hasInk(ImageData data, int x, int y, int w, int h) {
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				RGB rgb = data.palette.getRGB(data.getPixel(i, j));
				// A pixel counts as dark when its red, green and blue sum to less than 200 out of
				// 765.
				if (rgb.red + rgb.green + rgb.blue < 200) {
					return true;
				}
			}
		}
		return false;
	}
}
