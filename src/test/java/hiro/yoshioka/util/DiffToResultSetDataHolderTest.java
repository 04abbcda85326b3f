/*
 * Tests DiffToResultSetDataHolder in its two modes: a single holder whose Operation column gives
 * each row's kind, and two holders matched on key columns. After each diff, the tests read back
 * the DifferenceStringData pair that it set on each cell; pair fetches and casts it.
 */
package hiro.yoshioka.util;

import static hiro.yoshioka.sdh.Fixture.holder;
import static org.junit.Assert.*;

import hiro.yoshioka.sdh.StringRecordDataHolder;
import hiro.yoshioka.sdh.pair.DifferenceStringData;

import org.junit.Test;

public class DiffToResultSetDataHolderTest {

	static DifferenceStringData pair(StringRecordDataHolder h, int row, int col) {
		return (DifferenceStringData) h.getPair(row, col);
	}

	@Test
	public void diffOneHolderByOperation() {
		String[] key = { "#", "R", "X", "Operation", "Y", "V1", "V2" };
		StringRecordDataHolder h = holder(key,
				new String[] { "1", "1", "x", "I", "y", "a", "b" },
				new String[] { "2", "2", "x", "D", "y", "a", "b" },
				new String[] { "3", "5", "x", "U", "y", "a", "b" },
				new String[] { "4", "6", "x", "U", "y", "a", "c" });
		DiffToResultSetDataHolder diff = new DiffToResultSetDataHolder();
		// an instance used for two holders first must not keep the stale right holder
		diff.diffConfigure(holder(key), holder(key), new int[] { 1 });
		// The one-argument form compares rows within a single holder.
		diff.diffConfigure(h);
		diff.diff();
		// On the Operation column, I, D and U give kinds 1, 2 and 3.
		assertEquals(1, pair(h, 0, 3).fDifferenceKind);
		assertEquals(2, pair(h, 1, 3).fDifferenceKind);
		assertEquals(3, pair(h, 2, 3).fDifferenceKind);
		assertEquals(0, pair(h, 2, 5).fDifferenceKind);
		// The two U rows are compared with each other: V1 is equal in both (kind 0), and each V2
		// cell shows the other row's value.
		assertEquals("[c]", pair(h, 2, 6).toString());
		assertEquals("[b]", pair(h, 3, 6).toString());
		assertEquals(0, pair(h, 0, 6).fDifferenceKind);
	}

	@Test
	public void diffTwoHoldersByKeys() {
		String[] key = { "#", "ID", "NAME" };
		StringRecordDataHolder left = holder(key, new String[] { "1", "1", "a" }, new String[] { "2", "2", "b" });
		StringRecordDataHolder right = holder(key, new String[] { "1", "1", "z" }, new String[] { "2", "3", "b" });
		DiffToResultSetDataHolder diff = new DiffToResultSetDataHolder();
		diff.diffConfigure(left, right, new int[] { 1 });
		diff.diff();
		assertEquals(0, pair(left, 0, 1).fDifferenceKind);
		// Matched on ID 1, each NAME cell shows the other side's value, a against z.
		assertEquals("[z]", pair(left, 0, 2).toString());
		assertEquals("[a]", pair(right, 0, 2).toString());
		assertEquals(1, pair(left, 1, 2).fDifferenceKind);
		// ID 2 on the left and ID 3 on the right have no match, so both sides get kind 1.
		assertEquals(1, pair(right, 1, 1).fDifferenceKind);
	}
}
