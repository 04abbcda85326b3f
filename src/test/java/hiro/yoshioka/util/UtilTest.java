package hiro.yoshioka.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilTest {

	@Test
	public void splitByTabKeepsQuotedCellsWhole() {
		String[][] cells = CSVUtil.splitByTAB_quoteDouble("a\t\"b\tc\r\nd\"\"e\"\r\n\tf\n");
		assertArrayEquals(new String[][] { { "a", "b\tc\r\nd\"e" }, { "", "f" } }, cells);
		assertArrayEquals(new String[][] { { "x" } }, CSVUtil.splitByTAB_quoteDouble("x"));
	}

	@Test
	public void statusTexts() {
		StringBuilder texts = new StringBuilder();
		for (StatusEnum s : StatusEnum.MODES) {
			texts.append(s.getText()).append(',');
		}
		assertEquals("○,☠,×,-,,", texts.toString());
	}
}
