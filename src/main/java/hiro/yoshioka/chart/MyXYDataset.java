package hiro.yoshioka.chart;

import org.jfree.data.time.TimeSeriesCollection;

/**
 * A time series collection with the largest and smallest value of its series.
 */
public class MyXYDataset extends TimeSeriesCollection {
	public double max;
	public double min;
}
