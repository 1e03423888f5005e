/*
 * Callback that receives the position of a clicked item.
 */
package com.book.douziit.jinmoer.view;

public interface OnItemClickListener {
    void onItemClick(int position);
}
