/*
 * Getter and setter for a boolean flag enabling diff support.
 */
package hiro.yoshioka.sdh;

public interface IDiffSupport{
	public boolean supportDiff();
	public void setSupportDiff(boolean b);
}
