/*
 * Holds the column choices for a pie chart over a ResultSetDataHolder and passes itself to
 * RDHPieChartUtil, which builds the SWT chart widget.
 */
package hiro.yoshioka.chart;

import hiro.yoshioka.sdh.ResultSetDataHolder;

import org.eclipse.swt.widgets.Composite;
import org.jfree.experimental.chart.swt.ChartComposite;

public class PieChartInfo extends ChartInfo{
	public int titleIndex;
	public int valueIndex;
	public int topCout;

	@Override
	public ChartComposite createChartComposite(Composite c) {
		return RDHPieChartUtil.createChartComposite(c,this);
	}
	public PieChartInfo(String title,ResultSetDataHolder rdh, int titleIndex,int valueIndex,int topCout){
		super(title,rdh);
		this.titleIndex =titleIndex;
		this.valueIndex =valueIndex;
		this.topCout=topCout;
	}
	/**
	 * Reads a title, titleIndex and valueIndex from the first three entries, so params needs at
	 * least three elements; topCout is read only when a fourth is present and otherwise stays 0.
	 */
	public PieChartInfo(String[] params){
		super(params[0],null);
		this.titleIndex=parseInt(params[1]);
		this.valueIndex=parseInt(params[2]);
		if(params.length>3){
			this.topCout=parseInt(params[3]);
		}
	}
	/**
	 * Shows the class name, the parent's text and both column indexes between the brackets, but
	 * not topCout.
	 */
	@Override
	public String toString() {
		return new StringBuilder(this.getClass().getName())
				.append("【").append(super.toString())
				.append(" titleIndex:").append(this.titleIndex)
				.append(" valueIndex:").append(this.valueIndex)
				.append("】").toString();
	}
}
