package hiro.yoshioka.chart;

import hiro.yoshioka.sdh.ResultSetDataHolder;

import org.eclipse.swt.widgets.Composite;
import org.jfree.experimental.chart.swt.ChartComposite;

public class TimeChartInfo extends ChartInfo {
	public int dateIndex;
	public int[] valueIndexes;
	/** -1: the date column holds a time of day (H:M:S or H:M), 0: it holds a day. */
	public int mode;
	/** All value columns on one axis, else one dataset and axis per column. */
	public boolean simple;

	public TimeChartInfo(String title, ResultSetDataHolder rdh, int dateIndex, int[] valueIndexes, int mode, boolean simple) {
		super(title, rdh);
		this.dateIndex = dateIndex;
		this.valueIndexes = valueIndexes;
		this.mode = mode;
		this.simple = simple;
	}

	@Override
	public ChartComposite createChartComposite(Composite c) {
		return RDHTimeSeriesUtil.createChartComposite(c, this);
	}
}
