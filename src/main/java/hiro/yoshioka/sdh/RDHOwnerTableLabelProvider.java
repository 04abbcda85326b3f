package hiro.yoshioka.sdh;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

/**
 * Draws multi-line cells, at most maxMultiLine lines, and with supportChart a bar for each
 * cell of column 1 and up holding a number above 0, its length the cell's share of the largest
 * number in its column.
 */
public class RDHOwnerTableLabelProvider extends OwnerDrawLabelProvider {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+([.]\\d+)?");

    RDHTableViewer viewer;
    boolean supportChart;
    int maxMultiLine;
    /** Largest number of each column, measured on first paint. */
    Double[] columnMax;

    public RDHOwnerTableLabelProvider(RDHTableViewer viewer, boolean supportChart, int maxMultiLine) {
        this.viewer = viewer;
        this.supportChart = supportChart;
        this.maxMultiLine = Math.max(1, maxMultiLine);
    }

    private String[] lines(Object element, int col) {
        String[] lines = ((StringRecordData[]) element)[col].getString().split("\r\n|\n|\r");
        String[] ret = new String[Math.min(lines.length, maxMultiLine)];
        System.arraycopy(lines, 0, ret, 0, ret.length);
        return ret;
    }

    @Override
    protected void measure(Event event, Object element) {
        // Called for each cell; the row takes the height of its tallest cell, the column the width
        // of its widest painted line, with the margin of 2 that paint leaves on each side.
        int lineHeight = event.gc.getFontMetrics().getHeight();
        String[] lines = lines(element, event.index);
        event.height = Math.max(event.height, lines.length * lineHeight + 2);
        for (int i = 0; i < lines.length; i++) {
            event.width = Math.max(event.width, event.gc.textExtent(lines[i]).x + 4);
        }
    }

    @Override
    protected void paint(Event event, Object element) {
        Rectangle bounds = ((TableItem) event.item).getBounds(event.index);
        String text = ((StringRecordData[]) element)[event.index].getString().trim();
        // Column 0 is the row header, not data; only a number above 0 gets a bar.
        double value = supportChart && event.index > 0 && NUMBER.matcher(text).matches() ? Double.parseDouble(text) : 0;
        if (value > 0) {
            double max = getColumnMax(event.index);
            if (max > 0) {
                Color background = event.gc.getBackground();
                event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_CYAN));
                event.gc.fillRectangle(bounds.x, event.y + 1, (int) (bounds.width * value / max), event.height - 2);
                event.gc.setBackground(background);
            }
        }
        int lineHeight = event.gc.getFontMetrics().getHeight();
        String[] lines = lines(element, event.index);
        for (int i = 0; i < lines.length; i++) {
            event.gc.drawText(lines[i], bounds.x + 2, event.y + 1 + i * lineHeight, true);
        }
    }

    private double getColumnMax(int col) {
        if (columnMax == null) {
            columnMax = new Double[viewer.getTable().getColumnCount()];
        }
        if (columnMax[col] == null) {
            double max = 0;
            ResultSetDataHolder rdh = viewer.getRDH();
            for (int row = 0; row < rdh.getRowCount(); row++) {
                String text = rdh.getStringRecordRow(row)[col].getString().trim();
                if (NUMBER.matcher(text).matches()) {
                    max = Math.max(max, Double.parseDouble(text));
                }
            }
            columnMax[col] = max;
        }
        return columnMax[col];
    }
}
