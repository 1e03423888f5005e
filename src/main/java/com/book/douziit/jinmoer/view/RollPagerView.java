/*
 * Carousel made of a ViewPager and an optional hint indicator in a frame. With a LoopPagerAdapter
 * the pager holds many copies of the real pages: it starts in the middle copy, and whenever
 * scrolling settles near either end it jumps without animation to the same item in the middle, so
 * swiping looks endless. A main-thread Runnable advances one page per play delay while attached
 * and not touched. Touch tracking turns a short tap into an item click carrying the real page
 * index.
 */
package com.book.douziit.jinmoer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.book.douziit.jinmoer.adapter.LoopPagerAdapter;
import com.book.douziit.jinmoer.view.hintview.HintView;

import java.lang.reflect.Field;

/**
 * 轮播图：ViewPager + 底部指示器，按 setPlayDelay 的间隔自动翻页，点击回调当前项
 */
public class RollPagerView extends FrameLayout {

    private ViewPager mViewPager;
    private HintView mHintView;
    private OnItemClickListener mOnItemClickListener;
    private int mPlayDelay;
    /**
     * Read by the replacement scroller on every scroll, so changing it changes later page
     * animations.
     */
    private int mAnimationDurtion;
    /**
     * Set by dispatchTouchEvent while a finger is down; autoplay skips page turns during that
     * time.
     */
    private boolean touching;
    private float downX, downY;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // Skips the page turn while touched or with one page at most, but still calls
            // startPlay, which re-posts only if autoplay conditions still hold.
            if (!touching && getRealCount() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
            startPlay();
        }
    };

    public RollPagerView(Context context) {
        super(context);
        init();
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RollPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mViewPager = new ViewPager(getContext());
        // The pager is created in code rather than from a layout, so it gets a generated id.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mHintView != null && getRealCount() > 0) {
                    // Positions count copies, so the indicator uses the remainder: position 14
                    // with 5 real pages lights indicator 4.
                    mHintView.setCurrent(position % getRealCount());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int real = getRealCount();
                PagerAdapter adapter = mViewPager.getAdapter();
                if (state == ViewPager.SCROLL_STATE_IDLE && real > 1) {
                    // 停在两头附近时悄悄跳回中间的同一项
                    int current = mViewPager.getCurrentItem();
                    // Because real > 1, an adapter is set here. Example with a loop adapter of 3
                    // real pages reporting 30 items: resting at position 2 (below 3) or 28 (at
                    // least 27) jumps to middle(3) + 28 % 3, the same item in the middle copy.
                    if (current < real || current >= adapter.getCount() - real) {
                        mViewPager.setCurrentItem(middle(real) + current % real, false);
                    }
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // Re-running dataSetChanged makes the indicator, start position and timer match the new
        // adapter.
        dataSetChanged();
    }

    /** 数据变化后：重建指示器，回到第一项，重新开始轮播 */
    public void dataSetChanged() {
        // A single page is neither moved to the middle nor auto-played; zero pages builds an empty
        // indicator.
        int real = getRealCount();
        if (mHintView != null) {
            mHintView.initView(real, Gravity.CENTER);
        }
        if (real > 1) {
            mViewPager.setCurrentItem(middle(real), false);
        }
        startPlay();
    }

    public void setHintView(HintView hintView) {
        // Only a HintView that is also a View is added to or removed from the layout; a non-View
        // one still receives initView and setCurrent calls.
        if (mHintView instanceof View) {
            removeView((View) mHintView);
        }
        mHintView = hintView;
        if (hintView instanceof View) {
            // Full width, wrapped height, pinned to the bottom above the pager.
            addView((View) hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        if (hintView != null) {
            hintView.initView(getRealCount(), Gravity.CENTER);
            if (getRealCount() > 0) {
                // Syncs the new indicator with the page already showing.
                hintView.setCurrent(mViewPager.getCurrentItem() % getRealCount());
            }
        }
    }

    /** 自动翻页间隔（毫秒） */
    public void setPlayDelay(int delay) {
        mPlayDelay = delay;
        // Restarts the timer so the new delay applies now; a delay of 0 or less stops autoplay.
        startPlay();
    }

    /** 翻页动画时长（毫秒） */
    public void setAnimationDurtion(int durtion) {
        mAnimationDurtion = durtion;
        try {
            // Replaces ViewPager's private mScroller by reflection. The replacement's startScroll
            // ignores the requested duration and uses mAnimationDurtion instead, for programmatic
            // and autoplay page changes alike.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mViewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, mAnimationDurtion);
                }
            });
        } catch (Exception e) {
            // If the field lookup or assignment fails, the pager keeps its default scroll timing.
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Number of distinct pages: the loop adapter's real count, otherwise the adapter's count, and
     * 0 with no adapter.
     */
    private int getRealCount() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        if (adapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) adapter).getRealCount();
        }
        return adapter.getCount();
    }

    private int middle(int real) {
        // Start of the middle copy. It is a multiple of real, so position middle(real) always
        // shows real item 0.
        return real * (LoopPagerAdapter.LOOP / 2);
    }

    private void startPlay() {
        // Removing first leaves at most one pending task, so repeated calls never stack timers.
        mHandler.removeCallbacks(playTask);
        // Posts only while attached, with a positive delay and more than one page;
        // onAttachedToWindow calls this again to resume.
        if (mPlayDelay > 0 && getRealCount() > 1 && isAttachedToWindow()) {
            mHandler.postDelayed(playTask, mPlayDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops autoplay so the handler no longer runs the task for a detached view.
        mHandler.removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // A tap is counted only when the finger moved less than the system touch slop on
                // both axes since ACTION_DOWN; the index is then taken modulo the real count.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mOnItemClickListener != null && getRealCount() > 0
                        && Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop) {
                    mOnItemClickListener.onItemClick(mViewPager.getCurrentItem() % getRealCount());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        // Every event is still passed on, so the pager keeps handling swipes; tracking here
        // consumes nothing.
        return super.dispatchTouchEvent(ev);
    }
}
