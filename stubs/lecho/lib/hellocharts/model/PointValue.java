/*
 * Stand-in for hellocharts' PointValue: one point (x, y) of a Line, with an optional label drawn instead of y.
 */
package lecho.lib.hellocharts.model;

public class PointValue {
    private float x;
    private float y;
    private String label;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public PointValue setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return label;
    }
}
