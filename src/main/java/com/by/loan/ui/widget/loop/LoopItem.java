/*
 * getText may return null; LoopView then draws an empty row, and indexOfText never matches that
 * row.
 */
package com.by.loan.ui.widget.loop;

import java.util.List;

/**
 * One row of a LoopView. getChild gives the items of a dependent column, or null.
 */
public interface LoopItem {

    String getText();

    List<? extends LoopItem> getChild();
}
