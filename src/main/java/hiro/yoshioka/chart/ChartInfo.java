/*
 * Base of a chart description: it keeps the title and the holder whose rows feed the chart, and
 * each subclass builds its own SWT chart widget.
 */
package hiro.yoshioka.chart;

import hiro.yoshioka.sdh.ResultSetDataHolder;

import org.eclipse.swt.widgets.Composite;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * A chart of a holder: its title and data.
 */
public abstract class ChartInfo {
	public String title;
	public ResultSetDataHolder rdh;

	public ChartInfo(String title, ResultSetDataHolder rdh) {
		this.title = title;
		this.rdh = rdh;
	}

	public abstract ChartComposite createChartComposite(Composite c);

	protected int parseInt(String s) {
		// Blanks around the digits are dropped; null or non-numeric text throws.
		return Integer.parseInt(s.trim());
	}
}
