package hiro.yoshioka.util;

/**
 * 文字列の共通処理.
 */
public class StringUtil {
    public static final String LINE_SEPARATOR = System.lineSeparator();

    /**
     * null or empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The name escaped as HTML text, e.g. "a<b" gives "a&lt;b".
     */
    public static String escName(String name) {
        return name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
