/*
 * Builds hellocharts line charts, with state kept across calls. initChart supplies the Y ticks,
 * getBglist adds a transparent range line, and initLine builds the axes and chart data. Each
 * getAxisPoints call then adds one data line. All lines go into one list, so every getAxisPoints
 * call adds a further line instead of replacing earlier ones, while the X labels are replaced each
 * time.
 */
package com.book.douziit.jinmoer.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 体重、糖化血红蛋白的折线图：先 initChart、getBglist、initLine 画出空的坐标，再 getAxisPoints 画出数据
 */
public class LinesUtils {
    private List<AxisValue> mAxisYValues = new ArrayList<AxisValue>();
    private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
    private List<PointValue> bgList = new ArrayList<PointValue>();
    private List<Line> lines = new ArrayList<Line>();
    private LineChartData data;

    /**
     * 纵坐标的刻度
     */
    public void initChart(String[] labels) {
        mAxisYValues.clear();
        for (String label : labels) {
            // Each label must parse as a float, because it serves as both the tick position and
            // its text; "60" becomes a tick at 60 labelled 60. A label that is not a number throws
            // NumberFormatException.
            mAxisYValues.add(new AxisValue(Float.parseFloat(label)).setLabel(label));
        }
    }

    /**
     * 一条看不见的线，撑开纵坐标从最小刻度到最大刻度的范围
     */
    public void getBglist(String[] labels) {
        bgList.clear();
        // An empty label array adds no range line.
        if (labels.length == 0) {
            return;
        }
        // Both points sit at x 0, using the first and last label values. For example,
        // {"40","60","80"} gives (0,40) and (0,80), so the Y range spans the whole axis even
        // before any data arrives.
        bgList.add(new PointValue(0, Float.parseFloat(labels[0])));
        bgList.add(new PointValue(0, Float.parseFloat(labels[labels.length - 1])));
        Line bgLine = new Line(bgList).setColor(Color.TRANSPARENT).setHasLines(false).setHasPoints(false);
        lines.add(bgLine);
    }

    /**
     * 画出坐标轴
     */
    public void initLine(LineChartView lineChart) {
        data = new LineChartData(lines);
        // The axes use whatever tick lists exist at this moment. Without an earlier initChart, the
        // Y axis has no ticks.
        Axis axisY = new Axis(mAxisYValues).setHasLines(true).setTextColor(Color.GRAY).setTextSize(10);
        Axis axisX = new Axis(mAxisXValues).setTextColor(Color.GRAY).setTextSize(10);
        data.setAxisYLeft(axisY);
        data.setAxisXBottom(axisX);
        // Turning off interaction stops touch zoom and scroll, so the view stays on the computed
        // range.
        lineChart.setInteractive(false);
        lineChart.setLineChartData(data);
    }

    /**
     * 画出数据：values 为各点的值（可为空），labels 为对应的日期
     */
    public void getAxisPoints(String[] values, String[] labels, LineChartView lineChart) {
        mAxisXValues.clear();
        List<PointValue> points = new ArrayList<PointValue>();
        for (int i = 0; i < labels.length; i++) {
            mAxisXValues.add(new AxisValue(i).setLabel(labels[i] == null ? "" : labels[i]));
            // A slot that is null, empty, the text "null" or not a number gets an X label but no
            // point. For example, values {"65.2", null, "66"} with three dates give points only at
            // x 0 and 2, and the straight line runs from one to the other.
            if (i < values.length && !TextUtils.isEmpty(values[i]) && !"null".equals(values[i])) {
                try {
                    points.add(new PointValue(i, Float.parseFloat(values[i])));
                } catch (NumberFormatException e) {
                }
            }
        }
        Line line = new Line(points).setColor(Color.parseColor("#45aaff")).setShape(ValueShape.CIRCLE)
                .setHasPoints(true).setHasLabels(true).setCubic(false);
        lines.add(line);
        // If initLine was never called, the axes are built here. Otherwise only the bottom axis
        // gets the new labels, and the same data is set again so the chart redraws.
        if (data == null) {
            initLine(lineChart);
        } else {
            data.getAxisXBottom().setValues(mAxisXValues);
            lineChart.setLineChartData(data);
        }
    }
}
