/*
 * Wraps a list row in a FrameLayout that adds a checkbox behind the row's left side and a red
 * cancel button parked beyond its right edge. setOpen shifts the row right to uncover the checkbox
 * and turns swiping off. Otherwise a leftward drag slides the row and the button together, and on
 * release they snap to fully shown or hidden. getChildAt(0) relies on the child order checkbox,
 * row, button. closeOpenedItems lets a RecyclerView fold rows back when a new touch starts.
 */
package com.by.loan.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.by.loan.R;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.Logger;

public class SwipeDeleteLayout extends FrameLayout {
    private View contentView, deleteView;
    private float downX, downY;
    /**
     * The furthest the row can slide left, and the snap target when it is released far enough.
     */
    private int deleteWidth;
    /**
     * True while the checkbox is uncovered; swiping and closeIfTouchOutside do nothing then.
     */
    private boolean isOpen;

    public SwipeDeleteLayout(@NonNull View child) {
        super(child.getContext());
        initViews(child.getContext(), child);
    }

    private void initViews(Context context, View child) {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = CommonUtil.dp2px(context, 15f);
        lp.gravity = Gravity.CENTER_VERTICAL;

        CheckBox checkBox = new CheckBox(context);
        checkBox.setButtonDrawable(R.drawable.ic_checkbox);
        checkBox.setLayoutParams(lp);

        TextView cancel = new TextView(getContext());
        cancel.setText("取消\n收藏");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(Color.WHITE);
        cancel.setBackgroundColor(0xffff5757);

        addView(checkBox);
        addView(child);
        addView(cancel);

        contentView = child;
        deleteView = cancel;
        deleteWidth = CommonUtil.dp2px(context, 70f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0){
            LayoutParams lp = (LayoutParams) deleteView.getLayoutParams();
            // A left margin equal to the width puts the button just past the right edge, out of
            // view. Its width is topMargin plus deleteWidth.
            lp.leftMargin = w;
            lp.topMargin = lp.bottomMargin = CommonUtil.dp2px(getContext(), 10f);
            lp.width = lp.topMargin +deleteWidth;
            deleteView.setLayoutParams(lp);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        ((CheckBox) getChildAt(0)).setOnCheckedChangeListener(listener);
    }

    public void setOnCancelClickListener(OnClickListener onClickListener) {
        deleteView.setOnClickListener(onClickListener);
    }

    public void setOpen(boolean open) {
        isOpen = open;
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        if (open) {
            // The left margin and the matching negative right margin move the row right without
            // narrowing it, which uncovers the checkbox placed at 15dp.
            lp.leftMargin = CommonUtil.dp2px(getContext(), 40f);
            lp.rightMargin = -lp.leftMargin;
        } else {
            lp.leftMargin = lp.rightMargin = 0;
        }
        contentView.setLayoutParams(lp);
    }

    public void setChecked(boolean checked) {
        ((CheckBox) getChildAt(0)).setChecked(checked);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isOpen) {
            int action = event.getAction();
            Logger.error("action", action);
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // Measured in pixels from the last ACTION_DOWN. Rightward moves, and leftward
                    // ones shorter than 10px, fall through to super.
                    int deltaX = (int) (moveX - downX);
                    if (deltaX <= -10) { //Move Left
                        // This compares sizes. dx -30 with dy 20 keeps the gesture from the
                        // parent, while dx -30 with dy 40 or -40 lets the parent intercept.
                        if (Math.abs(deltaX) > Math.abs(moveY - downY)) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }

                        // The clamp is applied first, so a release past -deleteWidth stays fully
                        // open. Otherwise a release at -60 snaps to -deleteWidth and one at -40
                        // snaps back to 0, while moves follow the finger.
                        if (deltaX < -deleteWidth) deltaX = -deleteWidth;
                        else if (action == MotionEvent.ACTION_UP) {
                            deltaX = deltaX <= -50 ? -deleteWidth : 0;
                        }

                        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
                        lp.leftMargin = deltaX;
                        lp.rightMargin = -deltaX;
                        contentView.setLayoutParams(lp);

                        lp = (LayoutParams) deleteView.getLayoutParams();
                        // The button's left edge follows the row, less topMargin because the
                        // button is that much wider than deleteWidth. At -deleteWidth its right
                        // edge lands exactly on the layout's right edge, and at 0 it is parked
                        // past the edge again.
                        lp.leftMargin = deltaX == 0 ? getWidth() : deltaX + (getWidth() - lp.topMargin);
                        deleteView.setLayoutParams(lp);

                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture snaps the row and the button back to closed.
                    close();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void closeIfTouchOutside(float x, float y) {
        if (!isOpen) {
            Rect r = new Rect();
            // Compares against the button's global visible rectangle, so a touch inside the button
            // leaves the row as it is.
            deleteView.getGlobalVisibleRect(r);
            if (!r.contains((int) x, (int) y)) {
                close();
            }
        }
    }

    private void close() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.leftMargin = lp.rightMargin = 0;
        contentView.setLayoutParams(lp);

        lp = (LayoutParams) deleteView.getLayoutParams();
        lp.leftMargin = getWidth();
        lp.rightMargin = 0;
        deleteView.setLayoutParams(lp);
    }

    public static void closeOpenedItems(RecyclerView parent, MotionEvent event) {
        // Acts only at the start of a gesture or when event is null. A null event passes (0, 0),
        // which closes every row whose button rectangle does not contain that point.
        if (event == null || event.getAction() == MotionEvent.ACTION_DOWN) {
            int count = parent.getChildCount();
            // getChildCount covers only the rows currently attached to the RecyclerView, so
            // detached rows are not closed here.
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof SwipeDeleteLayout) {
                    SwipeDeleteLayout item = (SwipeDeleteLayout) child;
                    if (event == null)
                        item.closeIfTouchOutside(0, 0);
                    else
                        item.closeIfTouchOutside(event.getX(), event.getY());
                }
            }
        }
    }
}
