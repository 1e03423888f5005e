/*
 * Stand-in for hellocharts' Axis: the marks (AxisValue) drawn along one side of a LineChartView, with their text
 * colour and size, an optional name, grid lines across the chart (setHasLines) and tilted labels.
 */
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one axis's marks, name, colours, text size and grid and tilt flags for the stub view.
 * maxLabelChars is only stored here: the stub view sizes the left axis by measuring each label,
 * while hellocharts reserves room for that many characters.
 */
public class Axis {
    private List<AxisValue> values = new ArrayList<AxisValue>();
    private String name;
    private boolean hasLines;
    private boolean hasTiltedLabels;
    private int textColor = 0xff888888;
    private int textSize = 12;
    private int lineColor = 0xffdddddd;
    private int maxLabelChars = 4;

    public Axis() {
    }

    public Axis(List<AxisValue> values) {
        setValues(values);
    }

    public Axis setValues(List<AxisValue> values) {
        this.values = values == null ? new ArrayList<AxisValue>() : values;
        return this;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public Axis setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public Axis setHasTiltedLabels(boolean hasTiltedLabels) {
        this.hasTiltedLabels = hasTiltedLabels;
        return this;
    }

    public boolean hasTiltedLabels() {
        return hasTiltedLabels;
    }

    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    /** In sp. */
    public Axis setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public Axis setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public int getLineColor() {
        return lineColor;
    }

    public Axis setMaxLabelChars(int maxLabelChars) {
        this.maxLabelChars = maxLabelChars;
        return this;
    }

    public int getMaxLabelChars() {
        return maxLabelChars;
    }
}
