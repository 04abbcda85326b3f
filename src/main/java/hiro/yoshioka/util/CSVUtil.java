package hiro.yoshioka.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 表計算ソフトがクリップボードに置くテキストの分割.
 */
public class CSVUtil {

    /**
     * Rows on line breaks, cells on tabs. A cell that starts with a double quote runs to its
     * closing quote and may hold tabs and line breaks; "" inside it stands for one quote. A last
     * line break adds no empty row.
     */
    public static String[][] splitByTAB_quoteDouble(String str) {
        List<String[]> rows = new ArrayList<String[]>();
        List<String> row = new ArrayList<String>();
        StringBuilder cell = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i++);
            if (c == '"' && cell.length() == 0) {
                while (i < str.length()) {
                    c = str.charAt(i++);
                    if (c != '"') {
                        cell.append(c);
                    } else if (i < str.length() && str.charAt(i) == '"') {
                        cell.append(c);
                        i++;
                    } else {
                        break;
                    }
                }
            } else if (c == '\t') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i < str.length() && str.charAt(i) == '\n') {
                    i++;
                }
                row.add(cell.toString());
                cell.setLength(0);
                rows.add(row.toArray(new String[row.size()]));
                row.clear();
            } else {
                cell.append(c);
            }
        }
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            rows.add(row.toArray(new String[row.size()]));
        }
        return rows.toArray(new String[rows.size()][]);
    }
}
