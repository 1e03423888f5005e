/*
 * Serves a list of strings to WheelView: a count, the item at a position, and the longest item's
 * length that WheelView uses to size its width.
 */
package com.book.douziit.jinmoer.view.datepick;

import java.util.ArrayList;

/**
 * WheelView 的字符串适配器
 */
public class StringWheelAdapter implements WheelAdapter {

    private ArrayList<String> items;

    public StringWheelAdapter(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes, including any index on a null list, give null rather than
        // throwing; WheelView skips null rows when drawing.
        if (index >= 0 && index < getItemsCount()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            if (items.get(i) != null && items.get(i).length() > max) {
                max = items.get(i).length();
            }
        }
        return max;
    }
}
