/*
 * GridView for use inside a scrolling parent: it measures its height as tall as all its rows so
 * the parent does the scrolling.
 */
package com.book.douziit.jinmoer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里的 GridView：高度展开到全部条目
 */
public class MyGv extends GridView {

    public MyGv(Context context) {
        super(context);
    }

    public MyGv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec becomes AT_MOST with a huge bound, so the grid grows to fit every row.
        // The shift by 2 keeps the size within the bits MeasureSpec uses for size, since the top
        // two bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
