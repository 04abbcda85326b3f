package hiro.yoshioka.util;

/**
 * Marks a pair that holds a difference.
 */
public interface Differencer {
}
