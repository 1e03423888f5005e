/*
 * Adds to the string wheel a public text field mirroring the current entry and a listener called
 * when scrolling stops. text is refreshed on every item change, at scroll end, after setData and
 * after setSelected, so callers can read it without calling getText.
 */
package com.book.douziit.jinmoer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.book.douziit.jinmoer.view.datepick.OnWheelChangedListener;
import com.book.douziit.jinmoer.view.datepick.OnWheelScrollListener;
import com.book.douziit.jinmoer.view.datepick.WheelView;

import java.util.List;

/**
 * 滚动选择器（省市区联动用）：停止滚动后回调选中的文字；text 为当前选中项
 */
public class PickerView1 extends PickerView {

    public String text;
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView1(Context context) {
        super(context);
        init();
    }

    public PickerView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Keeps text in step while dragging, so it matches the centred entry before
                // scrolling ends.
                text = getText();
            }
        });
        addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The listener gets only the entry where the wheel came to rest, once per stop,
                // not each intermediate change.
                text = getText();
                if (mSelectListener != null) {
                    mSelectListener.onSelect(text);
                }
            }
        });
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    public void setData(List<String> data) {
        super.setData(data);
        // A new adapter changes the current entry, so text is read again.
        text = getText();
    }

    public void setSelected(int selected) {
        // Moving the wheel from code does not go through onScrollingFinished, so text is updated
        // here and the select listener is not called.
        setCurrentItem(selected);
        text = getText();
    }
}
