/*
 * Contract for configuring and running one archive extraction: choose the file and target
 * directory, add ignore patterns, extract, and register a listener.
 */
package hiro.yoshioka.extract;

import java.io.File;

/**
 * Archiveクラスのインターフェース
 */

public interface IArchiveManager {
	/**
	 * Returns false for a path that is not a jar, ear, war or zip.
	 */
	public boolean setFile(String filePath);
	public String getExtractPath();
	public void setExtractPath(String path);
	/**
	 * 
	 * @return
	 */
	public File getCreatedDirAtExt();
	/**
	 * 
	 * @param pattern
	 * @return
	 */
	public String addIgnorePattern(String pattern);
	public boolean extract();

	public void addArchiveManagerListener(
			ArchiveManagerListener listener);
}
