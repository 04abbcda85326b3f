/*
 * Direction of a MarkStringData mark, shown in brackets by its toString.
 */
package hiro.yoshioka.sdh.pair;

public enum MarkType {

    UP,
    DOWN;

}
