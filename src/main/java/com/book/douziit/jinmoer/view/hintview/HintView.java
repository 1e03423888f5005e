/*
 * Contract for a view that is first initialised with size and around, then updated through
 * setCurrent.
 */
package com.book.douziit.jinmoer.view.hintview;

public interface HintView {
    void initView(int size, int around);
    void setCurrent(int current);
}
