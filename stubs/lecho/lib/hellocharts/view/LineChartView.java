/*
 * Stand-in for hellocharts' LineChartView: a View that draws the LineChartData it is given on its Canvas: the
 * left (Y) and bottom (X) axes with their labels and optional grid lines, then each Line as straight or cubic
 * segments (optionally filled), its points and value labels. The viewport is computed from the points and axis
 * marks (setViewportCalculationEnabled(false) keeps the one set by setMaximumViewport/setCurrentViewport).
 * Touch interaction and zoom are only kept as settings.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Draws the given LineChartData directly in onDraw. It reserves space for the left and bottom
 * axes, maps values through the current viewport into the remaining content rectangle, draws the
 * axes, then draws each line clipped close to that rectangle. Interactivity and zoom type are only
 * stored and no touch is handled, unlike hellocharts, which scrolls and zooms the chart.
 */
public class LineChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect content = new Rect();
    private final Rect textBounds = new Rect();
    private LineChartData data = new LineChartData();
    private Viewport maximumViewport = new Viewport(0, 1, 1, 0);
    private Viewport currentViewport = new Viewport(0, 1, 1, 0);
    private boolean viewportCalculationEnabled = true;
    private boolean interactive = true;
    private ZoomType zoomType = ZoomType.HORIZONTAL_AND_VERTICAL;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLineChartData(LineChartData data) {
        this.data = data == null ? new LineChartData() : data;
        if (viewportCalculationEnabled) {
            maximumViewport = calculateViewport();
            currentViewport = new Viewport(maximumViewport);
        }
        invalidate();
    }

    public LineChartData getLineChartData() {
        return data;
    }

    public void setViewportCalculationEnabled(boolean enabled) {
        this.viewportCalculationEnabled = enabled;
    }

    public void setMaximumViewport(Viewport viewport) {
        maximumViewport = new Viewport(viewport);
        invalidate();
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    /**
     * Copied as given: this stub does not constrain it to the maximum viewport, as hellocharts
     * does.
     */
    public void setCurrentViewport(Viewport viewport) {
        currentViewport = new Viewport(viewport);
        invalidate();
    }

    public Viewport getCurrentViewport() {
        return currentViewport;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    /**
     * Spans every point and also every axis mark, so marks outside the data widen the view;
     * hellocharts computes the maximum viewport from the points alone. No data gives 0..1, and a
     * single value is widened by 1 on each side, e.g. all points at x = 5 give 4..6.
     */
    private Viewport calculateViewport() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Line line : data.getLines()) {
            for (PointValue p : line.getValues()) {
                minX = Math.min(minX, p.getX());
                maxX = Math.max(maxX, p.getX());
                minY = Math.min(minY, p.getY());
                maxY = Math.max(maxY, p.getY());
            }
        }
        if (data.getAxisXBottom() != null) {
            for (AxisValue v : data.getAxisXBottom().getValues()) {
                minX = Math.min(minX, v.getValue());
                maxX = Math.max(maxX, v.getValue());
            }
        }
        if (data.getAxisYLeft() != null) {
            for (AxisValue v : data.getAxisYLeft().getValues()) {
                minY = Math.min(minY, v.getValue());
                maxY = Math.max(maxY, v.getValue());
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
        }
        if (minY > maxY) {
            minY = 0;
            maxY = 1;
        }
        if (minX == maxX) {
            minX -= 1;
            maxX += 1;
        }
        if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        }
        return new Viewport(minX, maxY, maxX, minY);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    private float toX(float x) {
        Viewport vp = currentViewport;
        return content.left + (x - vp.left) / vp.width() * content.width();
    }

    private float toY(float y) {
        Viewport vp = currentViewport;
        return content.bottom - (y - vp.bottom) / vp.height() * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Axis axisX = data.getAxisXBottom();
        Axis axisY = data.getAxisYLeft();
        float margin = dp(8);
        float left = getPaddingLeft() + margin;
        float bottom = getHeight() - getPaddingBottom() - margin;
        if (axisY != null) {
            textPaint.setTextSize(sp(axisY.getTextSize()));
            float w = 0;
            for (AxisValue v : axisY.getValues()) {
                w = Math.max(w, textPaint.measureText(v.getLabel()));
            }
            left += w + margin;
            if (axisY.getName() != null) {
                left += textPaint.getTextSize() + margin;
            }
        }
        if (axisX != null) {
            textPaint.setTextSize(sp(axisX.getTextSize()));
            bottom -= textPaint.getTextSize() * (axisX.hasTiltedLabels() ? 2 : 1) + margin;
            if (axisX.getName() != null) {
                bottom -= textPaint.getTextSize() + margin;
            }
        }
        content.set((int) left, (int) (getPaddingTop() + margin * 2),
                (int) (getWidth() - getPaddingRight() - margin * 2), (int) bottom);
        if (content.width() <= 0 || content.height() <= 0 || currentViewport.width() == 0
                || currentViewport.height() == 0) {
            return;
        }
        drawAxes(canvas, axisX, axisY);
        canvas.save();
        canvas.clipRect(content.left - dp(8), content.top - dp(8), content.right + dp(8), content.bottom + dp(1));
        for (Line line : data.getLines()) {
            drawLine(canvas, line);
        }
        canvas.restore();
    }

    private void drawAxes(Canvas canvas, Axis axisX, Axis axisY) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        if (axisY != null) {
            textPaint.setTextSize(sp(axisY.getTextSize()));
            textPaint.setColor(axisY.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (AxisValue v : axisY.getValues()) {
                float y = toY(v.getValue());
                if (y < content.top - 1 || y > content.bottom + 1) {
                    continue;
                }
                if (axisY.hasLines()) {
                    paint.setColor(axisY.getLineColor());
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
                String label = v.getLabel();
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                canvas.drawText(label, content.left - dp(4), y + textBounds.height() / 2f, textPaint);
            }
            if (axisY.getName() != null) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.save();
                float x = getPaddingLeft() + dp(8) + textPaint.getTextSize();
                canvas.rotate(-90, x, content.exactCenterY());
                canvas.drawText(axisY.getName(), x, content.exactCenterY(), textPaint);
                canvas.restore();
            }
            paint.setColor(axisY.getTextColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisX != null) {
            textPaint.setTextSize(sp(axisX.getTextSize()));
            textPaint.setColor(axisX.getTextColor());
            float baseline = content.bottom + dp(4) + textPaint.getTextSize();
            for (AxisValue v : axisX.getValues()) {
                float x = toX(v.getValue());
                if (x < content.left - 1 || x > content.right + 1) {
                    continue;
                }
                if (axisX.hasLines()) {
                    paint.setColor(axisX.getLineColor());
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
                if (axisX.hasTiltedLabels()) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.save();
                    canvas.rotate(-45, x, baseline);
                    canvas.drawText(v.getLabel(), x, baseline, textPaint);
                    canvas.restore();
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(v.getLabel(), x, baseline, textPaint);
                }
            }
            if (axisX.getName() != null) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(axisX.getName(), content.exactCenterX(),
                        getHeight() - getPaddingBottom() - dp(8), textPaint);
            }
            paint.setColor(axisX.getTextColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
    }

    private void drawLine(Canvas canvas, Line line) {
        List<PointValue> values = line.getValues();
        if (values.isEmpty()) {
            return;
        }
        paint.setColor(line.getColor());
        if (line.hasLines() && values.size() > 1) {
            Path path = new Path();
            float px = toX(values.get(0).getX()), py = toY(values.get(0).getY());
            path.moveTo(px, py);
            for (int i = 1; i < values.size(); i++) {
                float x = toX(values.get(i).getX()), y = toY(values.get(i).getY());
                // Control points sit halfway along x at each end's height, which gives an S-shaped
                // join; hellocharts instead shapes cubic lines from neighbouring points. For
                // example, from (0,100) to (40,20) px the control points are (20,100) and (20,20).
                if (line.isCubic()) {
                    float dx = (x - px) / 2;
                    path.cubicTo(px + dx, py, x - dx, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                px = x;
                py = y;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(line.getStrokeWidth()));
            canvas.drawPath(path, paint);
            if (line.isFilled()) {
                // The fill closes down to the bottom edge of the content area, not to the chart's
                // base value as in hellocharts.
                path.lineTo(px, content.bottom);
                path.lineTo(toX(values.get(0).getX()), content.bottom);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(64);
                canvas.drawPath(path, paint);
                paint.setAlpha(255);
            }
        }
        float r = dp(line.getPointRadius());
        textPaint.setColor(line.getColor());
        textPaint.setTextSize(sp(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (PointValue p : values) {
            float x = toX(p.getX()), y = toY(p.getY());
            if (line.hasPoints()) {
                paint.setStyle(Paint.Style.FILL);
                if (line.getShape() == ValueShape.SQUARE) {
                    canvas.drawRect(x - r, y - r, x + r, y + r, paint);
                } else if (line.getShape() == ValueShape.DIAMOND) {
                    Path d = new Path();
                    d.moveTo(x, y - r);
                    d.lineTo(x + r, y);
                    d.lineTo(x, y + r);
                    d.lineTo(x - r, y);
                    d.close();
                    canvas.drawPath(d, paint);
                } else {
                    canvas.drawCircle(x, y, r, paint);
                }
            }
            if (line.hasLabels()) {
                String label = p.getLabel() != null ? p.getLabel() : trim(p.getY());
                canvas.drawText(label, x, y - r - dp(4), textPaint);
            }
        }
    }

    private static String trim(float v) {
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }
}
