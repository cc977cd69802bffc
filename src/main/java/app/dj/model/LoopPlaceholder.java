/*
 * Empty type with no members; LoopTouchListener's constructor takes one without storing it.
 */
package app.dj.model;

public class LoopPlaceholder {
}
