/*
 * Draws grid dividers and reserves room for them in a RecyclerView laid out by a GridLayoutManager
 * or StaggeredGridLayoutManager. getItemOffsets shrinks each cell so every column keeps the same
 * content width while leaving dividerWidth between columns, dividerHeight between rows and the
 * configured padding at the outer edges. onDraw then paints the divider drawable over those gaps,
 * first the horizontal strips under each child and then the vertical strips beside it. Row and
 * column come from position and span count alone, so the maths treats each cell as filling one
 * span in order.
 */
package com.by.loan.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 列表分隔线，默认各间距相等且无Padding
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * The same drawable paints every strip; its bounds are reset before each draw.
     */
    private Drawable divider;
    /**
     * Gap between columns and between rows, in pixels.
     */
    private int dividerWidth, dividerHeight;
    /**
     * Outer spacing at the left, right and top edges; paddingTop applies only above the first row.
     */
    private int paddingLeft, paddingRight, paddingTop;
    /**
     * Spacing under the last row, used there in place of dividerHeight.
     */
    private int lastRowBottom;
    /**
     * Cached by getItemOffsets: the equal share of the parent width per column, and the content
     * width left to each cell after padding and dividers.
     */
    private int cellWidth, cellContentWidth;

    /**
     * 纯色分隔线
     *
     * @param dividerWidth  宽度
     * @param dividerHeight 高度
     */
    public DividerDecoration(int dividerWidth, int dividerHeight) {
        // Uses a new ColorDrawable whose color is not set here; pass a drawable to the other
        // constructor to choose how the gaps look.
        this(new ColorDrawable(), dividerWidth, dividerHeight);
    }

    /**
     * 分隔线
     *
     * @param divider       分隔线
     * @param dividerWidth  宽度
     * @param dividerHeight 高度
     */
    public DividerDecoration(Drawable divider, int dividerWidth, int dividerHeight) {
        this.divider = divider;
        this.dividerHeight = dividerHeight;
        this.dividerWidth = dividerWidth;
    }

    /**
     * 设置边界
     *
     * @param left        左
     * @param top         上
     * @param right       右
     * @param lastRowSize 最底部一行间距
     */
    public void setPadding(int left, int top, int right, int lastRowSize) {
        // Only stores the values; they apply at the next layout and draw. cellContentWidth depends
        // on the left and right values but is cached, so set them before the first layout.
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        lastRowBottom = lastRowSize;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Span count drives every row and column test below; in both drawing loops the position is
        // the child's index among the attached children.
        int spanCount = getSpanCount(parent);
        drawHorizontalDividers(c, parent, spanCount);
        drawVerticalDividers(c, parent, spanCount);
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else {
            // Any other layout manager gives -1; then every position counts as both first and last
            // column, and none as first or last row.
            return -1;
        }
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent, int spanCount) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts at the left edge of the child's margin box; the first column also covers the
            // left padding strip.
            int left = child.getLeft() - params.leftMargin;
            if (isFirstColumn(parent, i, spanCount, childCount)) {
                left -= paddingLeft;
            }
            int right = child.getRight() + params.rightMargin;
            if (isLastColumn(parent, i, spanCount, childCount)) {
                right += paddingRight;
            } else {
                // Non-last columns extend by dividerWidth so the bar also covers the crossing with
                // the vertical divider to the right.
                right += dividerWidth;
            }
            int top = child.getBottom() + params.bottomMargin;
            int bottom;
            // The last row gets a strip as tall as lastRowBottom instead of a normal divider.
            if (isLastRow(parent, i, spanCount, childCount)) {
                bottom = top + lastRowBottom;
            } else {
                bottom = top + dividerHeight;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            if (paddingTop > 0) {
                if (isFirstRow(parent, i, spanCount, childCount)) { // draw top divider
                    // First-row cells also fill from y 0 down to their top margin, which is where
                    // the paddingTop offset sits.
                    divider.setBounds(left, 0, right, child.getTop() - params.topMargin);
                    divider.draw(c);
                }
            }
        }
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent, int spanCount) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // The vertical strip starts at the child's right margin edge and spans only the
            // child's own height; row gaps are covered by the horizontal pass.
            int left = child.getRight() + params.rightMargin;
            int right;
            if (isLastColumn(parent, i, spanCount, childCount)) {
                right = left + paddingRight;
            } else {
                right = left + dividerWidth;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            if (isFirstColumn(parent, i, spanCount, childCount)) { // draw left divider
                // First-column cells fill from x 0 to their left margin, covering the left
                // padding.
                divider.setBounds(0, top, child.getLeft() - params.leftMargin, bottom);
                divider.draw(c);
            }
        }
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        // Zero-based position; with 3 spans, positions 2, 5 and 8 are last in their rows.
        return (pos + 1) % spanCount == 0;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        // Cells in the final row: with 7 items and 3 spans, 7 % 3 = 1, so only position 6; with 6
        // items the remainder 0 means a full row, positions 3 to 5.
        int lastRowCellCount = childCount % spanCount;
        if (lastRowCellCount == 0) {
            lastRowCellCount = spanCount;
        }
        return pos >= (childCount - lastRowCellCount);
    }

    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        return pos < spanCount;
    }

    private boolean isFirstColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        return (pos % spanCount) == 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        // Here positions are adapter positions, checked against the adapter's full item count.
        int childCount = parent.getAdapter().getItemCount();
        // Computed only while cellWidth is 0; if the parent has no width yet it stays 0 and is
        // tried again on the next call, but later width changes are not picked up.
        if (cellWidth == 0) {
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            cellWidth = width / spanCount;
            // cellContentWidth is each cell's content width after padding and dividers. With width 300, 3
            // columns, padding 10/10 and dividerWidth 5: cellWidth 100, cellContentWidth 90.
            cellContentWidth = (width - paddingLeft - paddingRight - dividerWidth * (spanCount - 1)) / spanCount;
        }
        int top, bottom;
        top = isFirstRow(parent, itemPosition, spanCount, childCount) ? paddingTop : 0;
        bottom = isLastRow(parent, itemPosition, spanCount, childCount) ? lastRowBottom : dividerHeight;
        int left, right;
        if (isFirstColumn(parent, itemPosition, spanCount, childCount)) {
            left = paddingLeft;
        } else {
            // The left inset shifts by cellContentWidth + dividerWidth - cellWidth per column
            // index. With the figures above, column 1 gets 10 - 5 = 5 and column 2 gets 0, so left
            // plus right stays 10 in every cell.
            left = paddingLeft + (itemPosition % spanCount) * (cellContentWidth + dividerWidth - cellWidth);
        }
        if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
            right = paddingRight;
        } else {
            // The right inset grows by cellWidth - cellContentWidth - dividerWidth per column.
            // With the figures above, column 0 gets 5 + 5 - 10 = 0 and column 1 gets 10 + 5 - 10 =
            // 5, so the gap between them is 0 + 5 = dividerWidth.
            right = (itemPosition % spanCount + 1) * (cellWidth - cellContentWidth - dividerWidth) + dividerWidth - paddingLeft;
        }
        outRect.set(left, top, right, bottom);
    }
}
