/*
 * Supplies text and colors for one column of a JFace table whose rows are StringRecordData arrays.
 * getText adds arrows for up and down marks and diff tags when diff support is on, and shows empty
 * values as <NULL>; getForeground colors marks red or blue. update chooses the background into
 * field c and then calls super.update, which reads c back through getBackground, so c only holds
 * the right color just after update. Odd rows are striped by an index search that remembers the
 * last position.
 */
package hiro.yoshioka.sdh;

import hiro.yoshioka.sdh.pair.DifferenceStringData;
import hiro.yoshioka.sdh.pair.FlashStringData;
import hiro.yoshioka.sdh.pair.MarkStringData;
import hiro.yoshioka.util.StringUtil;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TableItem;

public class RDHTableLabelProvider extends ColumnLabelProvider{
	RDHTableViewer v;
	int colIdx;
	final boolean supportDiff;
	int[] percentIdx;
	private OptimizedIndexSearcher searcher = new OptimizedIndexSearcher();
    /**
     * Static overrides for the empty-cell and odd-row backgrounds; while they are null, system
     * green and yellow are used.
     */
    public static Color NULL_COLOR;
    public static Color SIMA_COLOR;
    
	boolean even = true;
	Color c;

	public RDHTableLabelProvider(RDHTableViewer view,int colIdx){
		v = view;
		this.supportDiff = v.supportDiff();
		this.colIdx = colIdx;
	}


	public String getText(Object element) {
		StringRecordData[] datum = (StringRecordData[])element;
		// FlashStringData and column-0 marks fall through to the plain text below.
		if(datum[colIdx].getPair() instanceof FlashStringData){
			;
		}else if(datum[colIdx].getPair() instanceof MarkStringData){
			MarkStringData mark = (MarkStringData)datum[colIdx].getPair();
			if(colIdx > 0){
				switch(mark.getMark()){
				case UP:
					if(StringUtil.isEmpty(mark.getNote()))
						return "\u2191 "+datum[colIdx].getString();
					else
						return datum[colIdx].getString() + " {\u2191 " + mark.getNote() + "}";
				case DOWN:
					if(StringUtil.isEmpty(mark.getNote()))
						return "\u2193 "+datum[colIdx].getString();
					else
						return datum[colIdx].getString() + " {\u2193 " + mark.getNote() + "}";
				}
				// Marks other than UP and DOWN return the raw string, so an empty value here is
				// not shown as <NULL>.
				return datum[colIdx].getString();
			}
		}else if(supportDiff && datum[colIdx].getPair() instanceof DifferenceStringData){
			DifferenceStringData d=(DifferenceStringData)datum[colIdx].getPair();
			// Kind 1 tags column 0 with [+]; kind 3 appends the pair's own text; any other kind
			// falls through.
			switch(d.fDifferenceKind){
			case 1:
				if(colIdx==0)
					return datum[colIdx].getString()+"[+]";
				else
					return datum[colIdx].getString();
			case 3:
				return datum[colIdx].getString()+d;
			}
		}

		String str = datum[colIdx].getString();
		
		// Example: an empty value shows as <NULL>, and update paints that cell green.
		if(str.length() == 0)
			return "<NULL>";
		return str;
	}

	@Override
	public Color getForeground(Object element) {
		StringRecordData[] datum = (StringRecordData[])element;

		if(datum[colIdx].getPair() instanceof MarkStringData){
			MarkStringData mark = (MarkStringData)datum[colIdx].getPair();
			switch(mark.getMark()){
			case UP:
				return v.getTable().getDisplay().getSystemColor(SWT.COLOR_RED);
			case DOWN:
				return v.getTable().getDisplay().getSystemColor(SWT.COLOR_BLUE);
			}
		}
		
	    return super.getForeground(element);
	  }

	
	public Color getBackground(Object element) {
		return c;
	  }

	@Override public void update(ViewerCell cell) {
		boolean normal = true;
		TableItem item = (TableItem)cell.getItem();
		StringRecordData[] items = (StringRecordData[])item.getData();
		// Diff kinds 1, 2 and 3 pick magenta, gray and red; any other kind leaves normal true.
		if(supportDiff && items[colIdx].getPair() != null && items[colIdx].getPair() instanceof DifferenceStringData){
			DifferenceStringData d=(DifferenceStringData)items[colIdx].getPair();
			switch(d.fDifferenceKind){
			case 1:
				c = v.getTable().getDisplay().getSystemColor(SWT.COLOR_MAGENTA);
				normal =false;
				break;
			case 2:
				normal = false;
				c = v.getTable().getDisplay().getSystemColor(SWT.COLOR_GRAY);
				break;
			case 3:
				normal =false;
				c = v.getTable().getDisplay().getSystemColor(SWT.COLOR_RED);
				break;
			}
		}
		if(normal){
			String str = items[colIdx].getString();
			if(str.length()==0){
				if(NULL_COLOR == null){
					c = v.getTable().getDisplay().getSystemColor(SWT.COLOR_GREEN);
				}else{
					c = NULL_COLOR;
				}
			}else if(str.startsWith("<") && str.endsWith(">")){
				c = v.getTable().getDisplay().getSystemColor(SWT.COLOR_GRAY);
			}else{
				// Rows at even indexes keep the default background and odd ones get the stripe
				// color.
				if(searcher.isEven(item)){
					c = null;
				}else{
					if(SIMA_COLOR == null){
						c = v.getTable().getDisplay().getSystemColor(SWT.COLOR_YELLOW);
					}else{
						c = SIMA_COLOR;
					}

				}
			}
		}
		// Must come last: super.update calls getBackground, which returns the c chosen above.
		super.update(cell);
	}
	
	/** Finds an item's row index, looking near the last hit first, to stripe odd rows. */
	private class OptimizedIndexSearcher{
		/**
		 * Checks up to ten items onward from the last found index, then scans from the start; an
		 * item that is not found counts as odd.
		 */
		public boolean isEven(TableItem item){

			TableItem[] items = item.getParent().getItems();
			for(int i = lastIndex ; i<items.length && lastIndex+10 > i ; i++){
				if(items[i] == item){
					lastIndex = i;
					if(lastIndex%2==0){
						return true;
					}else{
						return false;
					}
				}
			}

			for(int i = lastIndex ; i<items.length && lastIndex-10 > i ; i--){
				if(items[i] == item){
					lastIndex = i;
					if(lastIndex%2==0){
						return true;
					}else{
						return false;
					}
				}
			}

			for(int i = 0 ; i<items.length  ; i++){
				if(items[i] == item){
					lastIndex = i;
					if(lastIndex%2==0){
						return true;
					}else{
						return false;
					}
				}
			}

			return false;
		}
		/**
		 * Kept between calls so that consecutive rows are found near the previous hit.
		 */
		private int lastIndex=0;
		
	}
}
