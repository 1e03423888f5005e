/*
 * Draws a vertical picker over a WheelAdapter and turns touches into a selected index. currentItem
 * plus a pixel offset, held within half a row, decide what onDraw paints. onTouchEvent moves both
 * while dragging, snaps offset to zero on release and turns a short tap into a jump by whole rows.
 * Index changes reach the changed listeners with old and new values, and drags and tap jumps are
 * bracketed by the scroll start and finish callbacks.
 */
package com.book.douziit.jinmoer.view.datepick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动选择，松手后停在最近的一项；点击上下的项直接选中
 */
public class WheelView extends View {

    private WheelAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    /** 拖动中内容的偏移（像素），正数为向下 */
    private float offset;
    /**
     * downY feeds the slop and tap tests; lastY makes each move add only its own delta.
     */
    private float downY, lastY;
    private boolean scrolling;
    private Paint paint;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Requests are clamped, so with 10 items 12 selects 9; listeners hear only a real change,
        // but the offset is cleared either way.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
        }
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public String getCurrtText() {
        if (getItemsCount() == 0) {
            return "";
        }
        return adapter.getItem(currentItem);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private float getItemHeight() {
        // 500 px over 5 rows gives 100 px rows; before layout the height is 0 and 36 dp is
        // assumed.
        if (getHeight() > 0) {
            return getHeight() / (float) visibleItems;
        }
        return dp(36);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // Allows 20 dp per character of the longest item, counting at least four, plus 20 dp. At
        // density 2 a three-letter item gives 200 px wide and five rows 360 px tall, before
        // resolveSize applies the parent's specs.
        int w = (int) (Math.max(maxLength, 4) * dp(20) + dp(20));
        int h = (int) (visibleItems * dp(36));
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        paint.setColor(Color.parseColor("#45aaff"));
        paint.setStrokeWidth(dp(1));
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        int count = getItemsCount();
        // One extra row is drawn on each side, so with 5 visible rows i runs from -3 to 3 and a
        // row sliding in during a drag is already painted.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            boolean current = i == 0;
            paint.setColor(current ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            paint.setTextSize(current ? dp(20) : dp(16));
            float textWidth = paint.measureText(text);
            // A 200 px view at density 2 leaves 192 px, so text measuring 240 px is drawn at 0.8
            // of its size.
            if (textWidth > getWidth() - dp(4) && textWidth > 0) {
                // 放不下时缩小字号
                paint.setTextSize(paint.getTextSize() * (getWidth() - dp(4)) / textWidth);
            }
            float y = centerY + i * itemHeight + offset;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative, so this lowers the baseline until the glyphs are centred on y.
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        float itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    // Inside the slop lastY stays at downY, so the first real move adds the whole
                    // distance from the press.
                    if (Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        break;
                    }
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                offset += event.getY() - lastY;
                lastY = event.getY();
                int old = currentItem;
                // Each half row of travel shifts the index one step and the offset back a row.
                // With 100 px rows an offset of 130 becomes index - 1 and 30, so dragging down
                // brings earlier items to the middle.
                while (offset > itemHeight / 2 && currentItem > 0) {
                    currentItem--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && currentItem < getItemsCount() - 1) {
                    currentItem++;
                    offset += itemHeight;
                }
                // At either end the loops cannot run, so the offset is held to half a row and the
                // list cannot be pulled past its ends.
                offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
                if (old != currentItem) {
                    for (OnWheelChangedListener l : changingListeners) {
                        l.onChanged(this, old, currentItem);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                if (!scrolling && event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(event.getY() - downY) < itemHeight / 2) {
                    // 点击：选中点到的那一项
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    // The middle row gives 0 and changes nothing; other jumps count as a scroll so
                    // the start and finish callbacks stay paired.
                    if (rows != 0) {
                        scrolling = true;
                        for (OnWheelScrollListener l : scrollingListeners) {
                            l.onScrollingStarted(this);
                        }
                        setCurrentItem(currentItem + rows);
                    }
                }
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                invalidate();
                break;
        }
        // All events are consumed while enabled and non-empty, so the view receives the rest of
        // its own gesture.
        return true;
    }
}
