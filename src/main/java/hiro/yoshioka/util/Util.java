package hiro.yoshioka.util;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;

public class Util {
    private static Clipboard clipboard;

    /**
     * true where both are null or both are equal.
     */
    public static boolean matchCanNull(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /**
     * One clipboard on the current display, made on first use.
     */
    public static Clipboard getClipboard() {
        if (clipboard == null || clipboard.isDisposed()) {
            clipboard = new Clipboard(Display.getCurrent());
        }
        return clipboard;
    }
}
