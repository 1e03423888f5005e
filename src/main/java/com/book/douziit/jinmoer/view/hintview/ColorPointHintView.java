/*
 * Builds one round dot per page in a horizontal row. initView creates the dots and focuses the
 * first one; setCurrent then recolours them so only the given index gets focusColor.
 */
package com.book.douziit.jinmoer.view.hintview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 轮播图的圆点指示器：当前页一种颜色，其他页另一种颜色
 */
public class ColorPointHintView extends LinearLayout implements HintView {

    private final int focusColor;
    private final int normalColor;
    private View[] dots = new View[0];

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        setOrientation(HORIZONTAL);
    }

    @Override
    public void initView(int size, int around) {
        removeAllViews();
        // The around value is combined with vertical centring as the row's gravity.
        setGravity(around | Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // Dots are 8 dp with 4 dp margins on every side, so neighbours sit 16 dp apart centre to
        // centre; a size of 0 leaves the row empty.
        int d = (int) (8 * density);
        dots = new View[size];
        for (int i = 0; i < size; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(d, d);
            lp.setMargins(d / 2, d / 2, d / 2, d / 2);
            dot.setLayoutParams(lp);
            addView(dot);
            dots[i] = dot;
        }
        setCurrent(0);
    }

    @Override
    public void setCurrent(int current) {
        // A fresh oval is made for every dot on each call; an index outside 0 to size - 1 leaves
        // every dot in normalColor.
        for (int i = 0; i < dots.length; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? focusColor : normalColor);
            dots[i].setBackgroundDrawable(shape);
        }
    }
}
