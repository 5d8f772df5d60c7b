/*
 * The index passed is always within the LoopView's current items.
 */
package com.by.loan.ui.widget.loop;

/**
 * Told the index and item a LoopView settles on.
 */
public interface OnLoopSelectListener {

    void onSelect(int index, LoopItem item);
}
