/*
 * Collects files whose whole name matches a regular expression, walking subdirectories down to a
 * given depth; directories themselves are never listed.
 */
package hiro.yoshioka.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ファイル名が正規表現に合致するファイルの一覧.
 */
public class FileList {
    private String regex;

    public FileList(String regex) {
        this.regex = regex;
    }

    /**
     * @param depth 1 searches dir alone, -1 every level below it
     */
    public File[] getMatches(File dir, int depth) {
        List<File> list = new ArrayList<File>();
        collect(dir, depth, list);
        return list.toArray(new File[list.size()]);
    }

    private void collect(File dir, int depth, List<File> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Depth counts down by one per level and stops at 1; a start of -1 or 0 never
                // reaches 1, so every level is walked.
                if (depth != 1) {
                    collect(f, depth - 1, list);
                }
            } else if (f.getName().matches(regex)) {
                list.add(f);
            }
        }
    }
}
