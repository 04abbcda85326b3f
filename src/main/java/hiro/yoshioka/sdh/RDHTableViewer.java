/*
 * Shows a ResultSetDataHolder as an SWT table and lets the user copy, paste, edit and mark rows
 * for deletion. setInput rebuilds one column per holder key, adding label providers, editors and,
 * for holders without metadata, header-click sorters. A mouse down records the row and column of
 * the clicked cell in lastSelectedRow and lastSelectedColumn, which canDoOperation, doOperation
 * and pasetFromClipData read. Edits and pastes write back into the holder and set a row status
 * code; Delete sets status 200 on the selected rows. The chart, multi-line and hyperlink settings
 * are read when columns are built, so they must be set before setInput to affect that input.
 */
package hiro.yoshioka.sdh;

import hiro.yoshioka.util.CSVUtil;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.util.Util;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The Class RDHTableViewer.

 */
public class RDHTableViewer extends TableViewer implements IDiffSupport {

	/**
	 * Logger named after the runtime class, so subclasses log under their own name.
	 */
	protected transient Log log = LogFactory.getLog(this.getClass());

	/**
	 * Operation codes passed to canDoOperation and doOperation; any other value is refused by the
	 * first and ignored by the second.
	 */
	public static final int COPY = 4;

	public static final int COPY_WITH_HEAD = 44;

	public static final int PASTE = 5;

	public static final int PASTE_IN_A_CELL = 55;

	public static final int SELECT_ALL = 6;

	/**
	 * Row index of the last clicked cell, or -1 when no cell is recorded; every mouse down clears
	 * it before looking again.
	 */
	int lastSelectedRow = -1;

	int lastSelectedColumn = -1;

	/** サポートdiffかどうか */
	boolean supportDiff;

	/**
	 * Optional hyperlink behaviour; null means no column is a link, and every editable column from
	 * 1 on gets an editor.
	 */
	IRDHHyperLinkAction fIRDHHyperLinkAction;

	/**
	 * Derived once from the SWT.VIRTUAL style bit in the constructor.
	 */
	boolean isVirtual;

	/**
	 * Checks if is virtual.
	 * 
	 * @return true, if is virtual
	 */
	public boolean isVirtual() {
		return isVirtual;
	}

	/**
	 * Clear selected cell.
	 */
	public void clearSelectedCell() {
		lastSelectedColumn = -1;
		lastSelectedRow = -1;
	}

	/**
	 * Clicked.
	 * 
	 * @param e
	 *            the e
	 */
	private void clicked(MouseEvent e) {
		// READY tableをクリックした際のイベントリスナー
		Point p = new Point(e.x, e.y);
		// getItem returns null for a click below the last row; the selection is cleared first, so
		// such a click disables copy and paste.
		TableItem item = getTable().getItem(p);
		clearSelectedCell();
		if (item == null) {
			return;
		}
		// selected row
		TableItem[] items = getTable().getItems();
		int cols = getTable().getColumnCount();
		// Finds the clicked item's row index, then the column whose bounds contain the point; the
		// labelled break ends both loops at the first match.
		loop: for (int i = 0; i < items.length; i++) {
			if (items[i] == item) {
				// selected cell
				for (int coli = 0; coli < cols; coli++) {
					if (item.getBounds(coli).contains(p)) {
						lastSelectedRow = i;
						lastSelectedColumn = coli;
						if (fIRDHHyperLinkAction != null) {
							if (fIRDHHyperLinkAction
									.isHyperLinkColumn(lastSelectedColumn)) {
								// The link fires on the same mouse down that records the cell,
								// before any other listener sees the click.
								fIRDHHyperLinkAction.activateHyperLink(getRDH(),
										lastSelectedColumn, lastSelectedRow);
							}
						}
						break loop;
					}
				}
			}
		}
		return;
	}

	public RDHTableViewer(Composite parent) {
		// Default style gives a bordered, scrollable, multi-select table with whole-row selection.
		this(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
	}

	public RDHTableViewer(Composite parent, int style) {
		super(parent, style);
		isVirtual = (style & SWT.VIRTUAL) != 0;
		setContentProvider(new RDHTableContentProvider());
		// 行選択とカーソル移動対応
		getTable().addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				clicked(e);
			}
		});
		// functions
		getTable().setLinesVisible(true);
		getTable().setHeaderVisible(true);
		// 削除
		getTable().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Delete is ignored when there is no holder, no metadata, or no primary key
				// positions, so keyless result sets cannot be marked for removal.
				ResultSetDataHolder rdh = getRDH();
				if (rdh == null || !rdh.hasResultSetMetaData()) {
					// NOP.
				} else {
					if (rdh.getPkPositions().length == 0) {
						return; // PK指定が無ければ削除しない
					}
					if (e.character == SWT.DEL) {
						int[] indices = getTable().getSelectionIndices();
						for (int i = 0; i < indices.length; i++) {
							// Status 200 is set per selected index, then each selected element is
							// refreshed with the selection kept.
							getRDH().changeStatus(indices[i], 200);
						}
						if (indices.length > 0) {
							TableItem[] items = getTable().getSelection();
							for (int j = 0; j < items.length; j++) {
								// preservingSelection calls the Runnable's run on this thread, so
								// the refresh finishes before the next item.
								preservingSelection(new delayRefresh(items[j].getData()));
							}
						}
						// Stops further handling of the Delete key once the rows are marked.
						e.doit = false;
					}
				}
			}
		});
	}

	private boolean wasSelected() {
		if (lastSelectedColumn >= 0 && lastSelectedRow >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Copy needs only a recorded cell; both pastes also need a holder with metadata; select all is
	 * always allowed.
	 */
	public boolean canDoOperation(int operation) {
		switch (operation) {
		case COPY:
			return wasSelected();
		case COPY_WITH_HEAD:
			return wasSelected();
		case PASTE:
			if (wasSelected() && getRDH().hasResultSetMetaData()) {
				// もし選択セルが無ければfalse
				return true;
			}
			return false;
		case PASTE_IN_A_CELL:
			if (wasSelected() && getRDH().hasResultSetMetaData()) {
				// もし選択セルが無ければfalse
				return true;
			}
			return false;
		case SELECT_ALL:
			return true;
		default:
		}
		return false;
	}

	public void doOperation(int operation) {
		try {
			switch (operation) {
			case COPY:
				// The clipboard gets two flavours at once: tab-separated text for other programs
				// and a holder of the selected rows for pasting back here.
				setContents(getClipDataByString(), getClipDataByRDH());
				break;
			case COPY_WITH_HEAD:
				setContents(getClipDataByStringWithHead(), getClipDataByRDH());
				break;
			case PASTE:
				// multi cell setting
				ResultSetDataHolder targetRdh = (ResultSetDataHolder)
						getInput();
				// A holder on the clipboard wins: its rows overwrite the target from
				// lastSelectedRow. Otherwise the text is split on tabs, with double quotes
				// handled, into a grid placed at the recorded cell.
				ResultSetDataHolder rdh = (ResultSetDataHolder) Util
						.getClipboard().getContents(
								ResultSetDataHolderTransfer.getInstance());
				if (rdh != null) {
					// same type of Row
					log.info("PASTE Action rdh is  not null");
					targetRdh.pasteOverrideAt(lastSelectedRow, rdh);
					refresh();
					getTable().update();
				} else {
					// クリップボードのテキストだけで処理する
					log.info("PASTE Action rdh is  null");
					String str = (String) Util.getClipboard().getContents(
							TextTransfer.getInstance());
					if (str != null && lastSelectedRow >= 0
							&& lastSelectedColumn >= 0) {
						getTable().deselectAll();
						String[][] datum = CSVUtil.splitByTAB_quoteDouble(str);
						targetRdh.pasteOverrideAt(lastSelectedRow,
								lastSelectedColumn, datum);
						refresh();
						getTable().update();
					} else {
						// no support
					}
				}
				break;
			case PASTE_IN_A_CELL:
				pasetFromClipData();
				break;
			case SELECT_ALL:
				getTable().selectAll();
				break;
			}
		} catch (Exception e) {
			// Any failure is logged and the operation simply ends.
			log.fatal("", e);
		}
	}

	@Override
	public void applyEditorValue() {
		super.applyEditorValue();
	}

	protected void setContents(String copyTo, Object o) {
		// The data array and the transfer array are matched by position, so their orders must
		// agree.
		Util.getClipboard().setContents(
				new Object[] { copyTo, o },
				new Transfer[] { TextTransfer.getInstance(),
						ResultSetDataHolderTransfer.getInstance() });
	}

	/**
	 * Sets the input adjust datum at display.
	 * 
	 * @param rdh
	 * 
	 */
	public void setInputAdjustDatum(ResultSetDataHolder rdh) {
		// Widths come from the data, capped at 500; setInputAdjustHeader instead packs each column
		// to its header text as it is created.
		setInput(rdh, true);
	}

	public void setInputAdjustHeader(ResultSetDataHolder rdh) {
		setInput(rdh, false);
	}

	/**
	 * Gets the sDH.
	 * 
	 * @return the sDH
	 */
	public ResultSetDataHolder getRDH() {
		return (ResultSetDataHolder) getInput();
	}

	/** マルチラインの数 */
	private int maxMultiLine = 1;

	private boolean supportChart;

	/**
	 * Sets the input.
	 * 
	 * @param rdh
	 *            the rdh
	 * @param adjustDatum
	 */
	private void setInput(final ResultSetDataHolder rdh,
			final boolean adjustDatum) {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("adjustDatum[").append(adjustDatum)
					.append("] count[").append(rdh.getRowCount()).append("]")
					.toString());
		}
		// Redraw stays off while columns are rebuilt, so the table does not repaint half-built.
		getTable().setRedraw(false);
		// A new input drops the earlier sort, so its rows show in the holder's order.
		setComparator(null);
		// Disposing old columns also disposes their editors through the dispose listener added
		// below.
		getTable().removeAll();
		TableColumn[] cols = getTable().getColumns();
		if (cols != null) {
			for (int i = 0; i < cols.length; i++) {
				cols[i].dispose();
			}
		}
		for (int i = 0; i < rdh.getKey().length; i++) {
			TableViewerColumn column = new TableViewerColumn(this, SWT.NONE);
			column.getColumn().setText(rdh.getKey()[i]);
			column.getColumn().setMoveable(false);
			column.getColumn().setResizable(!isVirtual);
			// Per-column label providers are used only when neither charts nor multi-line are on;
			// otherwise one owner-draw provider is set after the loop.
			if (!supportChart() && maxMultiLine <= 1) {
				column.setLabelProvider(new RDHTableLabelProvider(this, i));
			} else {
				// do nothing.(set below)
			}
			// Header-click sorting is added only for holders without metadata in non-virtual
			// tables.
			if (!rdh.hasResultSetMetaData() && !isVirtual) {
				new ColumnViewerSorter(this, column, i) {

					@Override
					protected int doCompare(Viewer viewer, Object e1, Object e2) {
						StringRecordData[] p1 = (StringRecordData[]) e1;
						StringRecordData[] p2 = (StringRecordData[]) e2;
						String s1 = p1[colIdx].getString();
						String s2 = p2[colIdx].getString();
						// A numeric order applies only when both cells are plain digits with an
						// optional fraction. "10" vs "9" compares as 10 > 9, where a text compare
						// would put "10" first, and "9.0" equals "9".
						boolean n1 = s1.matches("\\d+([.]\\d+)?");
						boolean n2 = s2.matches("\\d+([.]\\d+)?");
						if (n1 && n2) {
							if (s1.equals(s2)) {
								return 0;
							} else {
								double d1 = Double.parseDouble(s1);
								double d2 = Double.parseDouble(s2);
								if (d1 > d2) {
									// Only the sign matters; compare multiplies it by the
									// direction.
									return 100;
								} else if (d1 < d2) {
									return -100;
								} else {
									return 0;
								}
							}
						}
						// Numbers come before other cells, so the order stays consistent. Other
						// cells, signed and empty values among them, take a case-insensitive text
						// order.
						if (n1 != n2) {
							return n1 ? -100 : 100;
						}
						return s1.compareToIgnoreCase(s2);
					}

				};
			}
			// Column 0 and hyperlink columns get no editor, so they cannot be edited in place.
			boolean setEditorable = true;
			if (fIRDHHyperLinkAction != null) {
				setEditorable = !fIRDHHyperLinkAction.isHyperLinkColumn(i);
			}
			if (setEditorable && i > 0) {
				// Header skip
				boolean doMulti = false; // 1行の場合もコレ
				// A multi-line editor is used only when there is metadata, maxMultiLine is above
				// 1, and the column is string typed.
				if (rdh.hasResultSetMetaData() && maxMultiLine > 1) {
					doMulti = rdh.meta.isTypeString(i);
				}
				final RDHEditingSupport editingSupport = new RDHEditingSupport(i, doMulti);
				column.setEditingSupport(editingSupport);
				// The editor's control belongs to the table, so it goes with its column.
				column.getColumn().addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						editingSupport.editor.dispose();
					}
				});
			}
			if (!adjustDatum) {
				column.getColumn().pack();
			}
		}
		if (supportChart() || maxMultiLine > 1) {
			setLabelProvider(new RDHOwnerTableLabelProvider(this, supportChart(), maxMultiLine));
			// for overriding other listeners.
			OwnerDrawLabelProvider.setUpOwnerDraw(this);
		}
		// The input is set only after the columns exist, so the content provider fills the new
		// columns.
		super.setInput(rdh);
		if (adjustDatum) {
			// 列幅500以上にならないようにする。
			if (isVirtual && rdh.getRowCount() > 200) {
				specialPack(getTable(), rdh);
			} else {
				TableColumn[] columns = getTable().getColumns();
				for (int i = 0; i < columns.length; i++) {
					columns[i].pack();
					if (columns[i].getWidth() > 500) {
						columns[i].setWidth(500);
					}
				}
				columns[0].pack();
			}
		}
		getTable().setRedraw(true);
	}

	/**
	 * supportChart
	 * @return　boolean
	 */
	public boolean supportChart() {
		return supportChart;
	}

	/**
	 * 特殊pack（仮想テーブル用) 約37行を抽出して列幅を計算
	 * 
	 * @param moto
	 * @param rdh
	 */
	private void specialPack(Table moto, ResultSetDataHolder rdh) {
		try {
			// A hidden table on the same shell measures sample rows without touching the real one.
			Table t = new Table(moto.getShell(), SWT.NONE);
			t.setVisible(false);
			for (int i = 0; i < rdh.getKey().length; i++) {
				new TableColumn(t, SWT.NONE);
			}
			// Takes about 37 evenly spaced rows: 740 rows gives step 20, sampling rows 0, 20 …
			// 720. With more than 200 rows the step is at least 5, so the loop always advances.
			int div = rdh.getRowCount() / 37;
			for (int i = 0; i < rdh.getRowCount(); i += div) {
				TableItem itm = new TableItem(t, SWT.NONE);
				itm.setText(rdh.getRow(i));
			}
			TableColumn[] columns = t.getColumns();
			for (int i = 0; i < columns.length; i++) {
				columns[i].pack();
			}
			columns[0].pack();
			for (int i = 0; i < columns.length; i++) {
				// Widths are copied by index; both tables were built with one column per key.
				moto.getColumn(i).setWidth(columns[i].getWidth());
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder(
							String.valueOf(moto.getColumn(i).getText()))
							.append("[").append(columns[i].getWidth())
							.append("]").toString());
				}
			}
			t.dispose();
			t = null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			TableColumn[] columns = moto.getColumns();
			for (int i = 0; i < columns.length; i++) {
				columns[i].setWidth(120);
			}
		}
	}

	/**
	 * Used only as a Runnable for preservingSelection, which calls run directly; refreshes one
	 * element.
	 */
	class delayRefresh extends Thread {

		Object o;

		public delayRefresh(Object o) {
			this.o = o;
		}

		@Override
		public void run() {
			internalRefresh(o);
		}
	}

	/**
	 * Paset from clip data.
	 */
	public void pasetFromClipData() {
		// Pastes clipboard text into the one recorded cell. Column 0 and an unset row return
		// early, and a backup of the row is taken before the change.
		try {
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder(" paste[").append(lastSelectedRow)
						.append("/").append(lastSelectedColumn).append("]")
						.toString());
			}
			if (lastSelectedColumn <= 0 || lastSelectedRow < 0) { // Header
																	// skip
				return;
			}
			String value = (String) Util.getClipboard().getContents(
					TextTransfer.getInstance());
			ResultSetDataHolder rdh = getRDH();
			rdh.createBackUp(lastSelectedRow);
			value = getRDH().getYukoString(lastSelectedColumn,
					value.toString());
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("PASTE value [").append(value)
						.append("]").toString());
			}
			rdh.changeString(lastSelectedRow, lastSelectedColumn, value);
			// Status 0 when the holder's reseted check is true for the row, otherwise 400;
			// doSetValue applies the same rule.
			if (rdh.reseted(lastSelectedRow)) {
				rdh.changeStatus(lastSelectedRow, 0);
			} else {
				rdh.changeStatus(lastSelectedRow, 400);
			}
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the clip data by rDH.
	 * 
	 * @return the clip data by rDH
	 */
	public ResultSetDataHolder getClipDataByRDH() {
		// Builds a holder from the selected row indices; returns null after logging if clipping
		// throws.
		ResultSetDataHolder rdh = (ResultSetDataHolder) getInput();
		// カーソル選択でないかどうかで変化
		try {
			rdh = rdh.clipIndices(getTable().getSelectionIndices());
			return rdh;
		} catch (RuntimeException e) {
			log.fatal("", e);
		}
		return null;
	}

	/**
	 * Gets the clip data by string with head.
	 * 
	 * @return the clip data by string
	 */
	public String getClipDataByStringWithHead() {
		// Header line of tab-separated column titles, skipping column 0; setLength drops the last
		// tab. Titles [#, ID, NAME] give "ID\tNAME".
		StringBuffer buf = new StringBuffer();
		TableColumn[] columns = getTable().getColumns();
		for (int i = 1; i < columns.length; i++) {
			buf.append(columns[i].getText()).append("\t");
		}
		buf.setLength(buf.length() - 1);
		buf.append(StringUtil.LINE_SEPARATOR);
		buf.append(getClipDataByString());
		return buf.toString();
	}

	/**
	 * Gets the clip data by string.
	 * 
	 * @return the clip data by string
	 */
	public String getClipDataByString() {
		// Each selected row becomes cells 1 onward joined by tabs and ending in a line separator;
		// a null cell leaves an empty field. Cells [hdr, "a", null, "c"] give "a\t\tc".
		StringBuffer buf = new StringBuffer();
		IStructuredSelection selection = (IStructuredSelection) getSelection();
		Iterator iter = selection.iterator();
		while (iter.hasNext()) {
			StringRecordData[] items = (StringRecordData[]) iter.next();
			for (int j = 1; j < items.length; j++) {
				if (items[j] != null) {
					String str = items[j].getString();
					buf.append(str);
				}
				buf.append("\t");
			}
			buf.setLength(buf.length() - 1);
			buf.append(StringUtil.LINE_SEPARATOR);
		}
		return buf.toString();
	}

	/**
	 * The Class RDHEditingSupport.
	 */
	private class RDHEditingSupport extends EditingSupport {

		/** The col idx. */
		protected int colIdx;
		/**
		 *  文字列の表示にしてしまう。
		 */
		private TextCellEditor editor;

		/**
		 * Instantiates a new RDH ediging support.
		 * 
		 * @param colIdx
		 *            the col idx
		 */
		public RDHEditingSupport(int colIdx, boolean doMulti) {
			// Each column owns one editor, created on the table itself, which is why setInput
			// disposes it with its column.
			super(RDHTableViewer.this);
			this.colIdx = colIdx;
			if (doMulti) {
				editor = new TextCellEditor(getTable(), SWT.MULTI | SWT.V_SCROLL);
			} else {
				editor = new TextCellEditor(getTable(), SWT.SINGLE);
			}
		}

		/**
		 * Every cell may open its editor; whether the value is kept is decided in doSetValue.
		 */
		protected boolean canEdit(Object element) {
			return true;
		}

		protected CellEditor getCellEditor(Object element) {
			return editor;
		}

		/**
		 * Writes to the holder first, then refreshes the element so the new text is shown.
		 */
		protected void setValue(Object element, Object value) {
			doSetValue(element, value);
			update(element, null);
		}

		protected Object getValue(Object element) {
			return ((StringRecordData[]) element)[colIdx].getString();
		}

		/**
		 * The row comes from the table's selection index, not from the element. The edit is
		 * dropped when there is no metadata, no selection, or no change, or when the table has no
		 * primary key and the row's header is not an insert row.
		 */
		protected void doSetValue(Object element, Object value) {
			try {
				ResultSetDataHolder rdh = getRDH();
				if (!rdh.hasResultSetMetaData()) {
					// READY tune 不許可と警告
					return;
				}
				int row = getTable().getSelectionIndex();
				if (row < 0) {
					return;
				}
				if (value.equals(rdh.getRow(row)[colIdx])) {
					return;
				}
				int[] pks = rdh.getPkPositions();
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder("pks=").append(pks).toString());
				}
				if (pks == null || pks.length == 0) {
					StringRecordData sr = rdh.getStringRecordRow(row)[0];
					if (sr instanceof ResultSetDataHolder.HeaderData) {
						ResultSetDataHolder.HeaderData hd = (ResultSetDataHolder.HeaderData) sr;
						if (!hd.insert()) {
							return;
						}
					}
				}
				// A failing backup or value conversion is only logged; the edited value is still
				// written below.
				try {
					getRDH().createBackUp(row);
					value = getRDH().getYukoString(colIdx, value.toString());
				} catch (Exception e) {
					if (log.isWarnEnabled()) {
						log.warn("", e);
					}
				}
				getRDH().changeString(row, colIdx, (String) value);
				if (getRDH().reseted(row)) {
					getRDH().changeStatus(row, 0);
				} else {
					getRDH().changeStatus(row, 400);
				}
			} catch (RuntimeException e) {
				log.warn("", e);
			}
		}
	}

	/**
	 * Header clicks cycle this column ASC, DESC, NONE; clicking a column that is not the current
	 * sorter starts it at ASC.
	 */
	abstract static class ColumnViewerSorter extends ViewerComparator {
		public static final int ASC = 1;
		public static final int NONE = 0;
		public static final int DESC = -1;

		private int direction = NONE;

		private TableViewerColumn column;
		private ColumnViewer viewer;

		// 列インデックス
		protected int colIdx;

		public ColumnViewerSorter(ColumnViewer viewer, TableViewerColumn column, int colIdx) {
			this.column = column;
			this.viewer = viewer;
			this.colIdx = colIdx;

			this.column.getColumn().addSelectionListener(
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							if (viewer.getComparator() != null) {
								if (viewer.getComparator() == ColumnViewerSorter.this) {
									int tdirection = direction;

									if (tdirection == ASC) {
										setSorter(ColumnViewerSorter.this, DESC);
									} else if (tdirection == DESC) {
										setSorter(ColumnViewerSorter.this, NONE);
									}
								} else {
									setSorter(ColumnViewerSorter.this, ASC);
								}
							} else {
								setSorter(ColumnViewerSorter.this, ASC);
							}
						}
					});
		}

		/**
		 * NONE removes the sort indicator and comparator. Otherwise the indicator is set, DOWN for
		 * ASC and UP for DESC, and the viewer is refreshed when this sorter is already installed
		 * or gets it installed.
		 */
		public void setSorter(ColumnViewerSorter sorter, int direction) {
			if (direction == NONE) {
				column.getColumn().getParent().setSortColumn(null);
				column.getColumn().getParent().setSortDirection(SWT.NONE);
				viewer.setComparator(null);
			} else {
				column.getColumn().getParent().setSortColumn(column.getColumn());
				sorter.direction = direction;

				if (direction == ASC) {
					column.getColumn().getParent().setSortDirection(SWT.DOWN);
				} else {
					column.getColumn().getParent().setSortDirection(SWT.UP);
				}

				if (viewer.getComparator() == sorter) {
					viewer.refresh();
				} else {
					viewer.setComparator(sorter);
				}

			}
		}

		/**
		 * Multiplying by direction reverses the order for DESC without a second compare.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			return direction * doCompare(viewer, e1, e2);
		}

		protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
	}

	/**
	 * The flag is only stored and returned here.
	 */
	public boolean supportDiff() {
		return supportDiff;
	}

	/**
	 * @param supportChart
	 */
	public void setSupportChart(boolean supportChart) {
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("supportChart=").append(supportChart).toString());
		}
		// Read only when setInput builds columns, so it takes effect with the next input.
		this.supportChart = supportChart;
	}

	public void setSupportDiff(boolean supportDiff) {
		this.supportDiff = supportDiff;
	}

	/**
	 * マルチラインの指定
	 * 
	 * @param maxLineNum
	 */
	public void setMaxMultiLine(int maxLineNum) {
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("maxLineNum=").append(maxLineNum).toString());
		}
		// Like the chart flag, read only by the next setInput.
		this.maxMultiLine = maxLineNum;
	}

	/*
	 * ハイパーリンクのサポートを追加/削除
	 */
	public void setSupportHyperLink(IRDHHyperLinkAction hyperLinkAction) {
		// Clicks use the new action at once; which columns get editors changes only at the next
		// setInput.
		fIRDHHyperLinkAction = hyperLinkAction;
	}

	public void removeSupportHyperLink() {
		fIRDHHyperLinkAction = null;
	}

	/**
	 * is hyper link column ?
	 * 
	 * @param colIdx
	 * @return
	 */
	public boolean isHyperLinkColumn(int colIdx) {
		if (fIRDHHyperLinkAction == null) {
			return false;
		}
		return fIRDHHyperLinkAction.isHyperLinkColumn(colIdx);
	}
	
}
