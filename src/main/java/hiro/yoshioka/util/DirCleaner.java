/*
 * Deletes a directory tree depth first, because a directory can only be deleted once it is empty.
 */
package hiro.yoshioka.util;

import java.io.File;

/**
 * ディレクトリを配下ごと削除する.
 */
public class DirCleaner {
    private File dir;

    public DirCleaner(String dir) {
        this.dir = new File(dir);
    }

    /**
     * @return true when the directory is gone
     */
    public boolean deleteAllDir() {
        delete(dir);
        return !dir.exists();
    }

    private void delete(File f) {
        File[] children = f.listFiles();
        // listFiles gives null for a plain file or an unreadable directory; then only f itself is
        // deleted.
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }
}
