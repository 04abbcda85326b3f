/*
 * Checks how CellParamList spreads a holder's columns over rows: with width 10, the nine letters
 * of A take a row alone with span 3, while the narrow columns share rows.
 */
package hiro.yoshioka.sdh;

import static org.junit.Assert.*;

import org.junit.Test;

public class CellParamListTest {

	@Test
	public void columnsSpreadOverRowsWithSpans() {
		StringRecordDataHolder h = new StringRecordDataHolder(new String[] { "#", "A", "B", "C", "D", "E", "F" });
		h.addRow(new String[] { "1", "aaaaaaaaa", "bbb", "ccc", "ddd", "eee", "fff" });
		h.addRow(new String[] { "2", "a", "b", "c", "d", "e", "f" });
		assertEquals("{1=[#[0/1], B[3/1], C[3/1], D[3/1]], 2=[A[9/3]], 3=[E[3/2], F[3/1]]}",
				new CellParamList(h, 10, 0).hash.toString());
		// a negative sample count, or a widest column under lowestLetters, keeps one row
		assertEquals(1, new CellParamList(h, -1, 0).hash.size());
		assertEquals(7, new CellParamList(h, 10, 10).hash.get(1).size());
		// A holder with only the '#' column and no rows still gives a single row.
		assertEquals(1, new CellParamList(new StringRecordDataHolder(new String[] { "#" }), 10, 0).hash.size());
	}
}
