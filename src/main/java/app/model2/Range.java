/*
 * Holds a start and an end position as two public ints.
 */
package app.model2;

public class Range {

    /** 开始的位置 */
    public int start;

    /** 结束的位置 */
    public int end;

}
