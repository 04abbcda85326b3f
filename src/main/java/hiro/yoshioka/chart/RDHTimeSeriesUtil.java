/*
 * Builds JFreeChart time-series charts from the rows of a TimeChartInfo's data holder and wraps
 * them in an SWT ChartComposite. createChartComposite calls createChart, which takes one of two
 * paths. In the simple path, every value column becomes a series in one collection on a shared
 * axis. Otherwise createDataset yields one MyXYDataset per column, and each one gets its own
 * renderer and its own range axis. The date column is read according to info.mode: -1 parses it as
 * a time of day, and 0 parses it as a day. Any other mode adds no series.
 */
package hiro.yoshioka.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.experimental.chart.swt.ChartComposite;

public class RDHTimeSeriesUtil {
	static Log log =LogFactory.getLog(RDHTimeSeriesUtil.class);
	/**
	 * Matches four digits, any one character, two digits, any one character and two digits, as
	 * year, month and day; find() lets the match sit inside a longer string, such as one with a
	 * time after it.
	 */
	public static final Pattern FORMAT_DATE = Pattern.compile("(\\d\\d\\d\\d).(\\d\\d).(\\d\\d)");
	/**
	 * Matches the month, day and year order; it is tried only when FORMAT_DATE finds no match.
	 */
	public static final Pattern FORMAT_DATE2 = Pattern.compile("(\\d\\d).(\\d\\d).(\\d\\d\\d\\d)");
	/**
	 * Changes only XYLineAndShapeRenderer instances: each point is drawn as an outlined shape with
	 * a white fill, and other renderer types are left as they are.
	 */
	private static void setRenderer(XYItemRenderer renderer){
		if (renderer instanceof XYLineAndShapeRenderer) {
		    XYLineAndShapeRenderer rr = (XYLineAndShapeRenderer) renderer;
		    rr.setShapesVisible(true);
		    rr.setDrawOutlines(true);
		    rr.setUseFillPaint(true);
		    rr.setFillPaint(Color.white);
		  }
	}
	/**
	 * Takes the axis labels from the column keys at dateIndex and valueIndexes[0], so valueIndexes
	 * must hold at least one entry.
	 */
	private static JFreeChart createChart(TimeChartInfo info) {
	  JFreeChart chart=null;
	  MyXYDataset[] dataset=null;
	  if (info.simple){
		  chart= ChartFactory.createTimeSeriesChart(
		      info.title, // title
		      info.rdh.getKey()[info.dateIndex], 
		      info.rdh.getKey()[info.valueIndexes[0]], 
		      createDatasetSimple(info), // data
		      true, // create legend?
		      true, // generate tooltips?
		      false // generate URLs?
		      );
	  }else{
		  // Keeps the whole array because the entries after the first are attached to the plot
		  // further down.
		  dataset=createDataset(info);
		  chart= ChartFactory.createTimeSeriesChart(
			      info.title, // title
			      info.rdh.getKey()[info.dateIndex], 
			      info.rdh.getKey()[info.valueIndexes[0]], 
			      dataset[0], // data
			      true, // create legend?
			      true, // generate tooltips?
			      false // generate URLs?
			      );
	  }
	  chart.setBackgroundPaint(Color.white);

	    XYPlot plot = (XYPlot) chart.getPlot();
	    plot.setDomainCrosshairVisible(true);
	    plot.setRangeCrosshairVisible(true);
	    plot.setOrientation(PlotOrientation.VERTICAL);
	    plot.setDomainGridlinePaint(Color.lightGray);
	    
	    plot.setRangeGridlinePaint(Color.GRAY);
	    // Shows at most two decimals, so 3.14159 is drawn as 3.14 and 5.0 as 5.
	    NumberAxis nAxis = (NumberAxis) plot.getRangeAxis();
	    nAxis.setNumberFormatOverride(new DecimalFormat("##0.##")); 
	    XYItemRenderer renderer = plot.getRenderer();
	    setRenderer(renderer);
	    // Gives series 0 of every renderer a round-capped line two units wide.
	    BasicStroke stroke=  new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	    renderer.setSeriesStroke(0,stroke);
	    if(!info.simple){
		    // Starts at 1 because dataset[0] is already the plot's primary dataset; dataset i is
		    // mapped to range axis i, so each column after the first gets its own scale.
		    for(int i=1;i<info.valueIndexes.length;i++){
		    	plot.setDataset(i,dataset[i]);
		        plot.mapDatasetToRangeAxis(i, i);
		        XYLineAndShapeRenderer renderer3=new XYLineAndShapeRenderer();
		        renderer3.setSeriesStroke(0,stroke);
		        renderer3.setFillPaint(Color.white);
		        plot.setRenderer(i, renderer3);
		        // Runs after the renderer is set on the plot, so the extra renderers get the same
		        // outlined, white-filled shapes as the primary one.
		        setRenderer(renderer3);

		        
				NumberAxis axis3 =new NumberAxis(info.rdh.getKey()[info.valueIndexes[i]]);
				axis3.setPositiveArrowVisible(true);
		        // Lets each extra axis fit its column's range instead of stretching down to zero,
		        // so values such as 100 to 110 fill the height of the plot.
		        axis3.setAutoRangeIncludesZero(false);
			    axis3.setNumberFormatOverride(new DecimalFormat("##0.##")); 
			    plot.setRangeAxis(i, axis3);
		    }
	    }
	    
	    return chart;

	}


	/**
	 * Puts all value columns into one TimeSeriesCollection, one series per column in valueIndexes
	 * order, so they share a single range axis.
	 */
	public static XYDataset createDatasetSimple(TimeChartInfo info) {
		if(log.isDebugEnabled()){
			log.debug(new StringBuilder("info.valueIndexes.length[").append(info.valueIndexes.length).append("]").toString());
		}
		TimeSeriesCollection ret = new TimeSeriesCollection();
		switch(info.mode){
		case -1: //hour
		  for(int i=0;i<info.valueIndexes.length;i++){
			  
			  int idx=info.valueIndexes[i];
			  TimeSeries s1 = new TimeSeries(info.rdh.getKey()[idx], Second.class);
			  for(int row=0;row<info.rdh.getRowCount();row++){
			      Second second=null;
				  
				  String date = info.rdh.getStringRecordRow(row)[info.dateIndex].getString();
					  
			      if(log.isDebugEnabled()){
			    	  log.debug(new StringBuilder("date[").append(date).append("]").toString());
			      }
			      // Accepts H:M:S or H:M; a row with fewer than two parts or non-numeric parts,
			      // such as an empty date, is skipped. Only the time fields are set, so every
			      // point falls on the current date.
			      String[] hms= date.trim().split(":");
			      // Starts from the current moment and overwrites only the time fields, so "13:05"
			      // becomes 13:05:00 today; a one-part value such as "13" throws on hms[1] and the
			      // row is skipped.
			      Calendar cal=GregorianCalendar.getInstance();
			      try{
			      if(hms.length==3){
			    	  cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hms[0]));
			    	  cal.set(Calendar.MINUTE,Integer.parseInt(hms[1]));
			    	  cal.set(Calendar.SECOND,Integer.parseInt(hms[2]));
			      }else{
			    	  cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hms[0]));
			    	  cal.set(Calendar.MINUTE,Integer.parseInt(hms[1]));
			    	  cal.set(Calendar.SECOND,0);
			    	  
			      }
			      }catch(RuntimeException e){
			    	  continue;
			      }
			      second = new Second(cal.getTime());						  

				  String val = info.rdh.getStringRecordRow(row)[idx].getString();
				  try{
				  // Only NumberFormatException is caught here, so two rows that fall on the same
				  // second make TimeSeries.add throw.
				  s1.add(second, Double.parseDouble(val));
				  }catch(NumberFormatException e){
					  // A value that does not parse, such as "N/A", is plotted as 0 instead of
					  // being left out.
					  s1.add(second, 0d);
				  }
			  }
			  ret.addSeries(s1);
		  }
		  break;
		case 0: //day
		  for(int i=0;i<info.valueIndexes.length;i++){
			  
			  int idx=info.valueIndexes[i];
			  
			  TimeSeries s1 = new TimeSeries(info.rdh.getKey()[idx], Day.class);
			  for(int row=0;row<info.rdh.getRowCount();row++){
				  Day day=null;
				  
				  String date = info.rdh.getStringRecordRow(row)[info.dateIndex].getString();
				  int date_div=-1;
					  
			      if(log.isDebugEnabled()){
			    	  log.debug(new StringBuilder("date[").append(date).append("]").toString());
			      }
				  try{
					  // An integer date is an offset in days from today: "0" is today and "-3" is
					  // three days earlier.
					  date_div = Integer.parseInt(date.trim());
					  Calendar cal=GregorianCalendar.getInstance();
					  cal.add(Calendar.DAY_OF_MONTH,date_div);
					  Date dd = cal.getTime();
					  
					  day = new Day(dd);
				  }catch(Exception e){
					  // When neither pattern matches, day stays null and the row is skipped.
					  Matcher m = FORMAT_DATE.matcher(date);
					  Matcher m2 = FORMAT_DATE2.matcher(date);
					  if(m.find()){
						  // Day takes its arguments as day, month and year, which is why the
						  // groups are passed in reverse order.
						  day=new Day(Integer.parseInt(m.group(3)),Integer.parseInt(m.group(2)),Integer.parseInt(m.group(1)));
					  }else if(m2.find()){
						  day=new Day(Integer.parseInt(m2.group(2)),Integer.parseInt(m2.group(1)),Integer.parseInt(m2.group(3)));
					  }
				  }
				  if(day==null) continue;

				  String val = info.rdh.getStringRecordRow(row)[idx].getString();
				  try{
				  s1.add(day, Double.parseDouble(val));
				  }catch(NumberFormatException e){
					  s1.add(day, 0d);
				  }
			  }
			  ret.addSeries(s1);
		  }
		}
		return ret;
	}


	/**
	 * Builds one MyXYDataset per value column, each holding one series, and records that column's
	 * largest and smallest plotted values in max and min. Empty or non-numeric values add no
	 * point.
	 */
	public static MyXYDataset[] createDataset(TimeChartInfo info ) {	
		if(log.isDebugEnabled()){
			log.debug(new StringBuilder("start info=").append(info).toString());
		}
		
		ArrayList<MyXYDataset> datasetList = new ArrayList<MyXYDataset>();
		// d is shared by every row and column and is not reset, so after a parse failure the
		// max/min checks below see the last value that did parse.
		double d=0;
		switch(info.mode){
		case -1: //hour
		  for(int i=0;i<info.valueIndexes.length;i++){
			  
			  int idx=info.valueIndexes[i];
			  MyXYDataset dataset=new MyXYDataset();
			  TimeSeries s1 = new TimeSeries(info.rdh.getKey()[idx], Second.class);
			  for(int row=0;row<info.rdh.getRowCount();row++){
			      Second second=null;
				  
				  String date = info.rdh.getStringRecordRow(row)[info.dateIndex].getString();
					  
			      String[] hms= date.trim().split(":");
			      Calendar cal=GregorianCalendar.getInstance();
			      try{
			      if(hms.length==3){
			    	  cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hms[0]));
			    	  cal.set(Calendar.MINUTE,Integer.parseInt(hms[1]));
			    	  cal.set(Calendar.SECOND,Integer.parseInt(hms[2]));
			      }else{
			    	  cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hms[0]));
			    	  cal.set(Calendar.MINUTE,Integer.parseInt(hms[1]));
			    	  cal.set(Calendar.SECOND,0);
			    	  
			      }
			      }catch(RuntimeException e){
			    	  continue;
			      }
			      second = new Second(cal.getTime());						  
					
					try{
						String val = info.rdh.getStringRecordRow(row)[idx].getString();
						// An empty value skips the row before the max/min checks, so that row
						// leaves the bounds unchanged.
						if(val.length()==0){
							if(log.isDebugEnabled()){
								log.debug(new StringBuilder("[").append(row).append("/").append(idx).append("] empty String continue;").toString() );
							}
							continue;
						}
						if(log.isDebugEnabled()){
							log.debug(new StringBuilder("day[").append(second).append("] d[").append(d).append("]").toString());
						}
						d = Double.parseDouble(val);
						s1.add(second, d);
					}catch(NumberFormatException e){
						// When the value does not parse, no point is added and the stack trace is
						// printed.
						e.printStackTrace();
					}

			    // At row 0, max and min are set to that row's d, and later rows only widen them:
			    // values 5, 2 and 9 give max 9 and min 2.
			    if(d>dataset.max||row==0) dataset.max=d;
				if(d<dataset.min||row==0) dataset.min=d;

			  }
			  // The dataset is added to the list before its series, which is harmless because the
			  // list holds the same object.
			  datasetList.add(dataset);
			  dataset.addSeries(s1);
		  }
		  break;
		case 0: //day
		  for(int i=0;i<info.valueIndexes.length;i++){
			  
			  int idx=info.valueIndexes[i];
			  MyXYDataset dataset=new MyXYDataset();
			  TimeSeries s1 = new TimeSeries(info.rdh.getKey()[idx], Day.class);
			  for(int row=0;row<info.rdh.getRowCount();row++){
				  Day day=null;
				  
				  String date = info.rdh.getStringRecordRow(row)[info.dateIndex].getString();
				  int date_div=-1;
					  
				  try{
					  // Reads the date the same way as createDatasetSimple: first as a day offset
					  // from today, then by the two patterns.
					  date_div = Integer.parseInt(date.trim());
					  Calendar cal=GregorianCalendar.getInstance();
					  cal.add(Calendar.DAY_OF_MONTH,date_div);
					  Date dd = cal.getTime();
					  
					  day = new Day(dd);
				  }catch(Exception e){
					  Matcher m = FORMAT_DATE.matcher(date);
					  Matcher m2 = FORMAT_DATE2.matcher(date);
					  if(m.find()){
						  day=new Day(Integer.parseInt(m.group(3)),Integer.parseInt(m.group(2)),Integer.parseInt(m.group(1)));
					  }else if(m2.find()){
						  day=new Day(Integer.parseInt(m2.group(2)),Integer.parseInt(m2.group(1)),Integer.parseInt(m2.group(3)));
					  }
				  }
				  // A date that fits no form skips the whole row, as an empty value does.
				  if(day==null) continue;
				  try{
					  String val = info.rdh.getStringRecordRow(row)[idx].getString();
					  if(val.length()==0){
						  if(log.isDebugEnabled()){
							  log.debug(new StringBuilder("[").append(row).append("/").append(idx).append("] empty String continue;").toString() );
						  }
						  continue;
					  }
					  if(log.isDebugEnabled()){
						  log.debug(new StringBuilder("day[").append(day).append("] d[").append(d).append("]").toString() );
					  }
					  d = Double.parseDouble(val);
					  s1.add(day, d);
				  }catch(NumberFormatException e){
					  e.printStackTrace();
				  }
  
				  // These checks are reached only by rows whose date parsed and whose value is not
				  // empty.
				  if(d>dataset.max||row==0) dataset.max=d;
				  if(d<dataset.min||row==0) dataset.min=d;
  
			  }
			  datasetList.add(dataset);
			  dataset.addSeries(s1);
		  }
		}
		if(log.isDebugEnabled()){
			log.debug(new StringBuilder("end datasetList=").append(datasetList).toString());
		}
		// The array keeps valueIndexes order, so dataset[i] belongs to valueIndexes[i];
		// createChart relies on this when it names axis i.
		return datasetList.toArray(new MyXYDataset[datasetList.size()]);
	  }

	  /**
	   * info must be a TimeChartInfo, or the cast throws ClassCastException before any chart is
	   * built.
	   */
	  public static ChartComposite createChartComposite(Composite parent,ChartInfo info) {
	    JFreeChart chart = createChart((TimeChartInfo)info);
	    return new ChartComposite(parent, SWT.NONE, chart, true);
	  }

}
