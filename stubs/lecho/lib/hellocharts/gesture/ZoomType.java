/*
 * Stand-in for hellocharts' ZoomType: the directions a chart may be zoomed in (kept by LineChartView; the
 * stand-in does not zoom).
 */
package lecho.lib.hellocharts.gesture;

public enum ZoomType {
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}
