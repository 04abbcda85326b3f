/*
 * Builds a pie chart widget from a holder. Rows are copied out as text arrays, sorted by value and
 * cut to the top count when one is set, then turned into slices of a JFreeChart pie inside an SWT
 * composite.
 */
package hiro.yoshioka.chart;

import hiro.yoshioka.sdh.ResultSetDataHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.experimental.chart.swt.ChartComposite;

public class RDHPieChartUtil {

	/**
	 * One slice per row: titleIndex names it, valueIndex gives its value. With topCout > 0 only
	 * the topCout largest slices are kept.
	 */
	public static ChartComposite createChartComposite(Composite parent, PieChartInfo info) {
		final ResultSetDataHolder rdh = info.rdh;
		List<String[]> rows = new ArrayList<String[]>();
		for (int row = 0; row < rdh.getRowCount(); row++) {
			rows.add(rdh.getRow(row));
		}
		final int valueIndex = info.valueIndex;
		if (info.topCout > 0) {
			Collections.sort(rows, new Comparator<String[]>() {
				public int compare(String[] r1, String[] r2) {
					// Arguments are reversed so the sort is descending: values 5, 20 and 10 order
					// as 20, 10, 5.
					return Double.compare(value(r2[valueIndex]), value(r1[valueIndex]));
				}
			});
			// Math.min keeps a top count above the row count inside the list; topCout 2 of 3 rows
			// keeps the two largest.
			rows = rows.subList(0, Math.min(info.topCout, rows.size()));
		}
		DefaultPieDataset dataset = new DefaultPieDataset();
		for (String[] row : rows) {
			// DefaultPieDataset keeps one slice per key, so a title seen twice updates the
			// existing slice instead of adding one.
			dataset.setValue(row[info.titleIndex], value(row[valueIndex]));
		}
		JFreeChart chart = ChartFactory.createPieChart(info.title, dataset, true, true, false);
		return new ChartComposite(parent, SWT.NONE, chart, true);
	}

	/** A value that is not a number counts as 0. */
	private static double value(String val) {
		try {
			return Double.parseDouble(val.trim());
		} catch (NumberFormatException e) {
			return 0d;
		}
	}
}
