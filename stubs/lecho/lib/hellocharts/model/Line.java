/*
 * Stand-in for hellocharts' Line: the points of one series and how LineChartView draws them (colour, straight or
 * cubic segments, filled area, point shape and radius, value labels).
 */
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one series' points and drawing settings for the stub view. A null list becomes an empty
 * one, and stroke width and point radius are read as dp.
 */
public class Line {
    private List<PointValue> values = new ArrayList<PointValue>();
    private int color = 0xff33b5e5;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private boolean hasLabels;
    private boolean cubic;
    private boolean filled;
    private int strokeWidth = 3;
    private int pointRadius = 6;
    private ValueShape shape = ValueShape.CIRCLE;

    public Line() {
    }

    public Line(List<PointValue> values) {
        setValues(values);
    }

    public Line setValues(List<PointValue> values) {
        this.values = values == null ? new ArrayList<PointValue>() : values;
        return this;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public Line setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public Line setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    public boolean isCubic() {
        return cubic;
    }

    public Line setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    public boolean isFilled() {
        return filled;
    }

    /** In dp. */
    public Line setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /** In dp. */
    public Line setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        return this;
    }

    public int getPointRadius() {
        return pointRadius;
    }

    public Line setShape(ValueShape shape) {
        this.shape = shape;
        return this;
    }

    public ValueShape getShape() {
        return shape;
    }
}
