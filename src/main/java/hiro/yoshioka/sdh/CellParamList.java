/*
 * Lays out table columns over several display rows by sampled text width. The constructor measures
 * each column and moves the widest row-1 columns onto later rows until row 1 fits the line length.
 * It then groups the cells by row into hash and fits the spans of rows 2 and up against row 1. The
 * private helpers sum or search the shared list by each cell's current row.
 */
package hiro.yoshioka.sdh;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CellParamList{
	private Log log = LogFactory.getLog(getClass());
	
    List<CellParam> list = new ArrayList<CellParam>();
    Map<Integer,List<CellParam>> hash;
    
	public CellParamList(StringRecordDataHolder sdh,int sampleNum,int lowestLetters){
		int[] len = new int[sdh.getKey().length];
		boolean forceOneLine = false;
		
		for(int i=0 ; i < len.length ; i++){
			len[i]=0;
		}
		// Only the first sampleNum rows are measured and column 0 is skipped, so its length stays
		// 0; a negative sampleNum measures nothing.
		for(int irow = 0 ; irow < sdh.getRowCount() && irow < sampleNum ; irow++){
			String[] row = sdh.getRow(irow);
			for(int col = 1 ; col < row.length ; col++){
				if(len[col] < row[col].trim().length())
					len[col] = row[col].trim().length();
			}
		}
		for(int i=0 ; i < len.length ; i++){
			list.add(new CellParam(sdh.getKey()[i],len[i]));
			if(log.isDebugEnabled()){
				log.debug(String.format("%02d[%03d] ",i+1,len[i]));
			}
			if((i+1)%10==0 && log.isDebugEnabled())
				log.debug("");
		}
		if(log.isDebugEnabled()){
			log.debug("");
		}
		
		CellParam maxCell = null;

		// Line length starts as the widest column other than column 0, or 0 when there is none.
		maxCell = getMaxCell(1);
		int lineLength = maxCell == null ? 0 : maxCell.maxLength;
		// A negative sampleNum, or a widest column shorter than lowestLetters, keeps every column
		// on row 1.
		if( sampleNum < 0 || lineLength < lowestLetters ){
			forceOneLine = true;
		}
		if(log.isDebugEnabled()){
			log.debug(forceOneLine+" lowestLetters:"+lowestLetters+" sampleNum:"+sampleNum+" getTotalLength(1):"+
				getTotalLength(1));
		}
		if(lineLength < getTotalLength(1)/3){
			lineLength = getTotalLength(1)/3;
		}
		int swapRow = 2;		
		hash = new LinkedHashMap<Integer,List<CellParam>>();	
		if(forceOneLine){
			hash.put(1,list);
			return;
		}

		int cn=0;
		// Example: lengths 0,10,8,6,4 give total 28 and lineLength 10; 10 moves to row 2, 8 does
		// not fit there so it opens row 3, and the 10 left on row 1 ends the loop.
		while(getTotalLength(1) > lineLength){
			if(log.isDebugEnabled()){
				log.debug(cn+" times >>"+lineLength+
					" swapRow:"+swapRow+
					" getTotalLength(1):"+getTotalLength(1));
			}

			maxCell = getMaxCell(1);
			if(getTotalLength(swapRow)+maxCell.maxLength <= lineLength){
				maxCell.row = swapRow;
			}else{
				swapRow++;
			}
			cn++;
		}

		// LinkedHashMap keeps the rows in the order in which their first cell appears in list.
		for(int i=0 ; i< list.size() ; i++){
			CellParam cell = list.get(i);
			List<CellParam> mlist = hash.get(cell.row);
			if(mlist == null){
				mlist = new ArrayList<CellParam>();
				hash.put(cell.row, mlist);
			}
			mlist.add(cell);
		}

		List<CellParam> row1 = hash.get(1);
		// Rows are walked from the highest key down to 2. A lone cell spans row1.size()-1;
		// otherwise each cell but the last widens over row-1 widths from index 1 until the summed
		// width reaches its length, and the last takes the remainder.
		for(int i = hash.size(); i>=2 ;i--){
			List<CellParam> mlist = hash.get(i);
			int totalLen = 0;
			int idx = 1;
			
			int totalSpan = row1.size()-1;
			
			if(mlist.size() != 1){
				for(int j=0 ; j< mlist.size() ; j++ ){
					if(j == mlist.size()-1){
						mlist.get(j).colSpan = row1.size() - getTotalSpan(i);
						break;
					}
					while(totalSpan > getTotalSpan(i)){
						totalLen += row1.get(idx).maxLength;
						mlist.get(j).colSpan++;
						if(mlist.get(j).maxLength <= totalLen){
							break;
						}
						idx++;
					}
				}
			}else{
				mlist.get(0).colSpan = row1.size()-1;
			}
		}
	}


	/**
	 * Ignores column 0; ties go to the later column because of <=, and null is returned when no
	 * other column is on that row.
	 */
	private CellParam getMaxCell(int rowNum){
		int max = 0;
		CellParam maxCell = null;
		for(int i=1 ; i < list.size() ; i++){
			if(list.get(i).row !=rowNum)
				continue;
			if(max<=list.get(i).maxLength){
				maxCell = list.get(i);
				max = maxCell.maxLength;
			}
		}
		return maxCell;
	}

	private int getTotalLength(int rowNum){
		int total = 0;
		for(int i=0 ; i < list.size() ; i++){
			if(list.get(i).row !=rowNum)
				continue;
			total += list.get(i).maxLength;
		}
		return total;
	}

	private int getTotalSpan(int rowNum){
		int total = 0;
		for(int i=0 ; i < list.size() ; i++){
			if(list.get(i).row !=rowNum)
				continue;
			total += list.get(i).colSpan;
		}
		return total;
	}
}
