/*
 * Callback from ArchiveManager for each entry name and the final result.
 */
package hiro.yoshioka.extract;

public interface ArchiveManagerListener{
	void locationOfExtract(String dir);
	void doneExtract(boolean ret);
}
