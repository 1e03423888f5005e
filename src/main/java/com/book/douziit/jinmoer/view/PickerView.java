/*
 * A WheelView that shows one column of strings. setData wraps a copy of the list in a string
 * adapter, and getText returns the currently selected entry.
 */
package com.book.douziit.jinmoer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.book.douziit.jinmoer.view.datepick.StringWheelAdapter;
import com.book.douziit.jinmoer.view.datepick.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：一列文字，上下拖动选择，默认选中第一项
 */
public class PickerView extends WheelView {

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
        // Copying the list means later changes to the caller's list do not alter the wheel's
        // entries.
        setAdapter(new StringWheelAdapter(new ArrayList<>(data)));
    }

    public String getText() {
        return getCurrtText();
    }
}
