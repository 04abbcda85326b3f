/*
 * Checks that time series and pie chart descriptions turn holder rows into the expected JFreeChart
 * datasets. Each test builds its charts inside a fresh SWT shell, disposed after the test, and
 * reads values back from the plots by period or key.
 */
package hiro.yoshioka.chart;

import static org.junit.Assert.*;

import hiro.yoshioka.sdh.Fixture;
import hiro.yoshioka.sdh.ResultSetDataHolder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ChartTest {
	Shell shell;

	@Before
	public void setUp() {
		shell = Fixture.shell();
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	/** Rows (date, i + 1, (i + 1) * 10), one per date. */
	static ResultSetDataHolder holder(String... dates) {
		ResultSetDataHolder rdh = new ResultSetDataHolder(new String[] { "#", "D", "A", "B" });
		for (int i = 0; i < dates.length; i++) {
			// Column 0 takes the index rather than a row number; A holds 1, 2, 3 and B holds 10,
			// 20, 30.
			rdh.addRow(new String[] { "" + i, dates[i], "" + (i + 1), "" + (i + 1) * 10 });
		}
		return rdh;
	}

	static double value(TimeSeriesCollection c, int series, Object period) {
		// The period is passed as Object so that both Day and Second fit.
		return c.getSeries(series).getValue((org.jfree.data.time.RegularTimePeriod) period).doubleValue();
	}

	@Test
	public void timeSeriesByDayAndByTimeOfDay() {
		TimeChartInfo info = new TimeChartInfo("t", holder("2026/12/01", "12/02/2026", "0", "soon"), 1, new int[] { 2, 3 }, 0, true);
		XYPlot plot = info.createChartComposite(shell).getChart().getXYPlot();
		TimeSeriesCollection ds = (TimeSeriesCollection) plot.getDataset();
		assertEquals(2, ds.getSeriesCount());
		// Four rows are expected to give three items in series 0.
		assertEquals(3, ds.getSeries(0).getItemCount());
		assertEquals(1, value(ds, 0, new Day(1, 12, 2026)), 0);
		assertEquals(2, value(ds, 0, new Day(2, 12, 2026)), 0);
		// The third row's B value, 30, is expected on the current day.
		assertEquals(30, value(ds, 1, new Day(new Date())), 0);

		// With simple off, each value column gets its own dataset and axis; axis 1 carries column
		// B's label, and its dataset keeps B's extremes, 10 and 30.
		info.simple = false;
		plot = info.createChartComposite(shell).getChart().getXYPlot();
		assertEquals(2, plot.getDatasetCount());
		assertEquals("B", plot.getRangeAxis(1).getLabel());
		MyXYDataset b = (MyXYDataset) plot.getDataset(1);
		assertEquals(20, value(b, 0, new Day(2, 12, 2026)), 0);
		assertEquals(30, b.max, 0);
		assertEquals(10, b.min, 0);

		// Time-of-day mode: "11:30", which has no seconds, is expected at 11:30:00 today.
		info = new TimeChartInfo("t", holder("10:00:05", "11:30", ""), 1, new int[] { 2, 3 }, -1, false);
		plot = info.createChartComposite(shell).getChart().getXYPlot();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 11);
		cal.set(Calendar.MINUTE, 30);
		cal.set(Calendar.SECOND, 0);
		assertEquals(20, value((MyXYDataset) plot.getDataset(1), 0, new Second(cal.getTime())), 0);
		info.simple = true;
		ds = (TimeSeriesCollection) info.createChartComposite(shell).getChart().getXYPlot().getDataset();
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 5);
		assertEquals(1, value(ds, 0, new Second(cal.getTime())), 0);
		// Three rows give two items here, so the blank date text leaves no point.
		assertEquals(2, ds.getSeries(0).getItemCount());
	}

	@Test
	public void pieOfSlicesAndTopCount() {
		ResultSetDataHolder rdh = new ResultSetDataHolder(new String[] { "#", "NAME", "V" });
		rdh.addRow(new String[] { "1", "a", "5" });
		rdh.addRow(new String[] { "2", "b", "20" });
		rdh.addRow(new String[] { "3", "c", "10" });
		PiePlot plot = (PiePlot) new PieChartInfo("p", rdh, 1, 2, 0).createChartComposite(shell).getChart().getPlot();
		PieDataset ds = plot.getDataset();
		// Without a top count, the slices keep row order.
		assertEquals(Arrays.asList("a", "b", "c"), ds.getKeys());
		assertEquals(20, ds.getValue("b").doubleValue(), 0);

		// Built from texts; the expected keys b and c are the rows with the two largest values, 20
		// and 10.
		PieChartInfo top = new PieChartInfo(new String[] { "p", "1", "2", "2" });
		// This constructor takes no holder, so the rows are set afterwards.
		top.rdh = rdh;
		assertEquals(Arrays.asList("b", "c"), ((PiePlot) top.createChartComposite(shell).getChart().getPlot()).getDataset().getKeys());
	}
}
