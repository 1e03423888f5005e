/*
 * Draws a horizontal ruler from 0 to 1000 with a red pointer fixed at the middle of the view, and
 * turns the scroller's final X position into the value under that pointer. Each draw of the
 * pointer recomputes mCountScale from mScroller and reports it to mScrollListener. Touch input
 * drives the scroll: down stops any running animation, move scrolls by the finger's change in
 * position, and up snaps the scroller to the current tick. setValue moves the scroller by the gap
 * between a requested value and the last drawn one. Both depend on onMeasure having filled in the
 * half-width tick counts.
 */
package com.book.douziit.jinmoer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class HorizontalScaleScrollView3 extends BaseScaleView {
    public HorizontalScaleScrollView3(Context context) {
        super(context);
    }

    public HorizontalScaleScrollView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScaleScrollView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalScaleScrollView3(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    {
        //XXX   覆写默认最小值
        mMin = 0;
        //XXX   覆写默认最大值
        mMax = 1000;
    }

    private UpListener listener;
    public void setUpListener(UpListener listener){
        this.listener=listener;
    }
    public interface UpListener{
        void down(int p);
        void up();
    }

    /**
     * With mMin 0, mMax 1000 and a margin of 10 px, the width is 1000*10+10 = 10010 px. This
     * leaves 5 px on each side for ticks drawn at i*margin+5. The layout params are then fixed to
     * exactly this size.
     */
    @Override protected void initVar() {
        //XXX   绘制宽度总长=(最大值-最小值)*每两条线间的距离+10
        mRectWidth = (mMax - mMin) * mScaleMargin+10;
        //XXX   绘制高度为刻度高度*8
        mRectHeight = mScaleHeight * 8;
        //XXX   比例标尺最大高度为刻度高度*2
        mScaleMaxHeight = mScaleHeight * 2;
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(mRectWidth, mRectHeight);
        setLayoutParams(lp);
    }

    /**
     * Height is capped at mRectHeight. mMidCountScale is the value under the centre when the
     * scroll is zero: with a width of 1080 and a margin of 10, it is 1080/10/2+0 = 54.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mRectHeight, MeasureSpec.AT_MOST));
        mScaleScrollViewRange = getMeasuredWidth();
        mTempScale = mScaleScrollViewRange / mScaleMargin / 2 + mMin;
        mMidCountScale = mScaleScrollViewRange / mScaleMargin / 2 + mMin;

    }

    @Override protected void onDrawLine(Canvas canvas, Paint paint) {

    }

    /**
     * Draws a tick for each value from 0 to mMax inclusive. Every tenth tick is long (dp 5 to 25)
     * and labelled, and the others are short (dp 5 to 13).
     */
    @Override protected void onDrawScale(Canvas canvas, Paint paint) {
        paint.setTextSize(mRectHeight / 4);
        int k=0;
        for (int i = 0; i <mMax+1; i++) {
            //TODO  绘制每进10刻度显示一次数字,长刻度深灰色,短刻度灰色
            if (i % 10 == 0) {
                paint.setColor(Color.parseColor("#747474"));
                canvas.drawLine(i*mScaleMargin+5, dp2px(5), i*mScaleMargin+5, dp2px(25), paint);
                canvas.drawText(String.valueOf(k), i*mScaleMargin,mScaleMaxHeight + dp2px(36),
                        paint);
                // The label counter starts at 0 and steps by 10 per long tick, so the labels read
                // 0, 10, 20 and so on, whatever mMin is.
                k=k+10;
            } else {
                paint.setColor(Color.parseColor("#999999"));
                canvas.drawLine(i*mScaleMargin+5, dp2px(5), i*mScaleMargin+5, dp2px(13), paint);
            }

        }

    }

    @Override protected void onDrawPointer(Canvas canvas, Paint paint) {
        //TODO   绘制中间红色指针位置
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4);

        int countScale;
        int finalX;
        // This counts how many ticks fit in half the visible width, which is where the pointer
        // sits.
        countScale = mScaleScrollViewRange / mScaleMargin / 2;
        finalX = mScroller.getFinalX();
        // Rounds to the nearest tick. With finalX 123 and a margin of 10, rint(12.3) is 12, and
        // with a half-width of 54 the value becomes 12+54+0 = 66.
        int tmpCountScale = (int) Math.rint(finalX / (double) mScaleMargin);
        mCountScale = tmpCountScale + countScale+mMin;

        //XXX   回调函数
        if (mScrollListener != null) {
            mScrollListener.onScaleScroll(mCountScale);
        }
        // The pointer is drawn half the view width past finalX, plus the same 5 px tick offset. In
        // the example above that is 540+123+5 = 668.
        canvas.drawLine(mScaleMargin*countScale+finalX + 5 , dp2px(5), mScaleMargin*countScale+finalX + 5,
                dp2px(5 + 30), paint);
    }

    /**
     * The clamp applies to the last drawn value mCountScale, not to count. A negative final X is
     * mirrored before the shift.
     */
    public void setValue(int count){
        //TODO   绘制当前刻度
        if (mCountScale < mMin) {
            mCountScale=mMin;
        }
        if (mCountScale > mMax) {
            mCountScale=mMax;
        }
        int finalX;
        if (mScroller.getFinalX() < 0) {
            mScroller.setFinalX(-mScroller.getFinalX());
        }
            // Shifts by the gap in ticks. For example, finalX 123, mCountScale 66, count 100 and a
            // margin of 10 give 123+34*10 = 463.
            finalX = mScroller.getFinalX() + (count-mCountScale)*mScaleMargin ;
            mScroller.setFinalX(finalX);
        // The redraw makes onDrawPointer recompute mCountScale from the new final X.
        postInvalidate();
        Log.e("YSF",mCountScale+"&&"+mMidCountScale+"&&"+mScaleMargin +"&&"+mScroller.getFinalX() );

    }

    public int getCountScale(){
        return mCountScale;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        int x = (int) event.getX();
        switch (event.getAction()) {
            // Stopping a running fling lets the finger take over from the position where the
            // scroller stopped.
            case MotionEvent.ACTION_DOWN:
                if (mScroller != null) {
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                }
                Log.e("YSF", "我是view+down");
                mScrollLastX = x;
                Log.e("YSF",mScrollLastX+"开始");
                break;
            case MotionEvent.ACTION_UP:
                Log.e("YSF", "我是view+up");
                if (mCountScale < mMin) {
                    mCountScale=mMin;
                }
                if (mCountScale > mMax) {
                    mCountScale=mMax;
                }
                // The up event is reported as not consumed.
                consumed = false;
                //TODO  自然折射到当前的刻度
               int finalX = (mCountScale-mMidCountScale)*mScaleMargin ;
                mScroller.setFinalX(finalX);
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // dataX is positive when the finger moves left, which scrolls toward higher
                // values.
                int dataX = mScrollLastX - x;
                // mTempScale holds the value from the previous move. At the ends, a move that
                // would go further past mMin or mMax is handed to the superclass instead of
                // scrolling.
                if (mCountScale-mTempScale< 0) {
                    //XXX   绘制区域显示为最低刻度，
                    if (mCountScale <= mMin && dataX <= 0) {
                        return super.onTouchEvent(event);
                    }
                } else if (mCountScale-mTempScale > 0) {
                    //XXX   绘制区域显示为最高刻度
                    if (mCountScale >= mMax && dataX >= 0) {
                        return super.onTouchEvent(event);
                    }
                }

                    Log.e("YSF",mScrollLastX+"&&mScrollLastX&&"+dataX+"&&dataX");
                    smoothScrollBy(dataX, 0);

                mScrollLastX = x;
                postInvalidate();
                Log.e("YSF", "我是view+move");
                // Saving the value here gives the next move its comparison point.
                mTempScale=mCountScale;
                break;
            default:
                return super.onTouchEvent(event);
        }
        return consumed;
    }
}
