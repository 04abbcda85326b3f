/*
 * Pins the text of every StatusEnum in MODES, in order; the last text is empty, which leaves two
 * trailing commas.
 */
package hiro.yoshioka.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StatusEnumTest {

	@Test
	public void modesAndTheirTexts() {
		StringBuilder texts = new StringBuilder();
		for (StatusEnum s : StatusEnum.MODES) {
			texts.append(s.getText()).append(',');
		}
		assertEquals("○,☠,×,-,,", texts.toString());
	}
}
