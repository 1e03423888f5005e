/*
 * Stand-in for hellocharts' ValueShape: how a Line's points are drawn.
 */
package lecho.lib.hellocharts.model;

public enum ValueShape {
    CIRCLE, SQUARE, DIAMOND
}
