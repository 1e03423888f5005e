/*
 * Defines how a wheel reads item count, item text and maximum length.
 */
package com.book.douziit.jinmoer.view.datepick;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

    public int getItemsCount() ;
    public String getItem(int index) ;
    public int getMaximumLength() ;
}
