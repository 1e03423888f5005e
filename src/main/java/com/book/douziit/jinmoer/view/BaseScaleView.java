/*
 * Base for ruler views. Each constructor runs init, which sets a 0-100 range plus 8 dp spacing and
 * 10 dp tick height, then calls the subclass initVar. onDraw asks the subclass to draw line, scale
 * and pointer in that order with one shared Paint. Scrolling runs through a Scroller that
 * computeScroll steps frame by frame.
 */
package com.book.douziit.jinmoer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

/**
 * 刻度尺的基类：子类画刻度线、刻度值和指针，本类负责滚动（Scroller）和滚动回调
 */
public abstract class BaseScaleView extends View {

    /** 最小、最大刻度值 */
    protected int mMin;
    protected int mMax;
    /** 绘制区域宽高 */
    protected int mRectWidth;
    protected int mRectHeight;
    /** 刻度高度、长刻度高度、两刻度间距 */
    protected int mScaleHeight;
    protected int mScaleMaxHeight;
    protected int mScaleMargin;
    /** 可见区域宽度 */
    protected int mScaleScrollViewRange;
    protected int mTempScale;
    protected int mMidCountScale;
    /** 当前指针所在刻度 */
    protected int mCountScale;
    protected int mScrollLastX;

    protected Scroller mScroller;
    protected OnScrollListener mScrollListener;
    private Paint mPaint;

    public interface OnScrollListener {
        void onScaleScroll(int scale);
    }

    public BaseScaleView(Context context) {
        super(context);
        init();
    }

    public BaseScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mMin = 0;
        mMax = 100;
        mScaleMargin = dp2px(8);
        mScaleHeight = dp2px(10);
        mScroller = new Scroller(getContext());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 只依赖刻度尺寸，子类在 onMeasure 前就要用到绘制高度
        initVar();
    }

    /**
     * Called from the base constructor, before any subclass field initializers run. A subclass
     * field with an initial value in its declaration is reset after initVar returns.
     */
    protected abstract void initVar();

    protected abstract void onDrawLine(Canvas canvas, Paint paint);

    protected abstract void onDrawScale(Canvas canvas, Paint paint);

    protected abstract void onDrawPointer(Canvas canvas, Paint paint);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke width is reset to 1 dp every frame before the three callbacks, so a width a
        // subclass sets on the shared paint does not carry into the next frame. The pointer is
        // drawn last, so it sits above the scale.
        mPaint.setStrokeWidth(dp2px(1));
        onDrawLine(canvas, mPaint);
        onDrawScale(canvas, mPaint);
        onDrawPointer(canvas, mPaint);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    /** 从当前终点再平滑滚动 dx、dy */
    public void smoothScrollBy(int dx, int dy) {
        // Starting from the scroller's final position rather than its current one makes calls
        // during a running scroll add up: two calls of 50 end 100 px from the start.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame moves the view to the scroller's current offset and requests another
            // frame until computeScrollOffset reports the scroll finished.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    public int dp2px(int dp) {
        // Rounds to the nearest pixel: 8 dp at density 2.75 is 22, plus 0.5 truncates back to 22.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
