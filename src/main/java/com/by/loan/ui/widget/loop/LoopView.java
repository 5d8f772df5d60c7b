/*
 * Draws the items as a vertical wheel and turns touches into scrolling. All position state is the
 * float offset: onDraw derives the visible rows from it, drags change it directly, and scrollTask
 * reads it from the OverScroller every 16 ms. When motion ends, settle animates to a whole row,
 * and scrollTask then calls select. select snaps offset to that row, stores selectedIndex and
 * notifies the listener. init builds the paints and the scroller, so it has to run before setItems
 * or any touch.
 */
package com.by.loan.ui.widget.loop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.Collections;
import java.util.List;

/**
 * Wheel picker of LoopItems: five rows, the middle one is the selection. Dragging scrolls, a fling
 * keeps going, and on release the wheel settles on the nearest row and reports it to the listener.
 * Call init() once before use.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private List<? extends LoopItem> items = Collections.<LoopItem>emptyList();

    private OnLoopSelectListener listener;

    private int selectedIndex;

    /**
     * Scroll distance in px: row i sits in the middle when offset == i * itemHeight.
     */
    private float offset;

    private int itemHeight;

    private Paint textPaint, centerPaint, linePaint;

    private OverScroller scroller;

    private VelocityTracker velocityTracker;

    private float downY, lastY;

    private boolean dragging;

    private int touchSlop, minFling, maxFling;

    /**
     * Steps the scroller; when it stops, settles on the nearest row or reports the row it rests on.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
                postDelayed(this, 16);
            } else {
                // Rounding picks the nearest row: with 40 px rows, offset 95 gives 2.375 and so
                // index 2, while offset 110 gives 2.75 and so index 3.
                int index = Math.round(offset / itemHeight);
                // A fling stops wherever its speed runs out, so a stop between rows gets one more
                // 200 ms settle. That settle ends exactly on the row, so the next run takes the
                // select branch.
                if (offset != index * itemHeight) {
                    settle(index);
                } else {
                    select(index, true);
                }
            }
        }
    };

    public LoopView(Context context) {
        super(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Rows are 40 dp tall, so five rows ask for 200 dp; the cast truncates, so density 1.33
        // gives 53.2, stored as 53 px.
        itemHeight = (int) (40 * dm.density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * dm.scaledDensity);
        textPaint.setColor(0xFF9EA1C3);
        centerPaint = new Paint(textPaint);
        centerPaint.setTextSize(17 * dm.scaledDensity);
        centerPaint.setColor(0xFF333333);
        linePaint = new Paint();
        linePaint.setColor(0xFFE5E5E5);
        linePaint.setStrokeWidth(dm.density);
        scroller = new OverScroller(getContext());
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    public void setListener(OnLoopSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Null counts as an empty list. A non-empty list starts at its first row, which is reported to
     * the listener at once.
     */
    public void setItems(List<? extends LoopItem> items) {
        // Stopping a running fling or settle first keeps scrollTask from moving the new list with
        // the old offset, or from selecting an index past its end.
        scroller.forceFinished(true);
        removeCallbacks(scrollTask);
        this.items = items == null ? Collections.<LoopItem>emptyList() : items;
        selectedIndex = 0;
        offset = 0;
        invalidate();
        if (!this.items.isEmpty()) {
            // A listener therefore hears about every new non-empty list at once, even if the user
            // never touches the wheel.
            select(0, true);
        }
    }

    /**
     * Moves to the row without reporting it. Out-of-range values (such as -1) are clamped.
     */
    public void setInitPosition(int position) {
        if (!items.isEmpty()) {
            select(clamp(position), false);
        }
    }

    /**
     * Moves to the row and reports it. Out-of-range values (such as -1) are clamped.
     */
    public void setCurrentPosition(int position) {
        if (!items.isEmpty()) {
            select(clamp(position), true);
        }
    }

    /**
     * The item of the row last settled on, or null while the list is empty.
     */
    public LoopItem getSelectedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    /**
     * Returns the first row whose text equals text, or -1; that -1 can go straight into
     * setInitPosition or setCurrentPosition, which clamp it to row 0.
     */
    public int indexOfText(String text) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getText() != null && items.get(i).getText().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private int clamp(int index) {
        // For an empty list this gives 0, the larger of 0 and -1, which is no valid index; the
        // public callers check isEmpty first, and touches are ignored while the list is empty.
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    private void select(int index, boolean notify) {
        selectedIndex = index;
        offset = index * itemHeight;
        invalidate();
        if (notify && listener != null) {
            listener.onSelect(index, items.get(index));
        }
    }

    private void settle(int index) {
        index = clamp(index);
        // Scroller positions are ints, so the start is rounded; the distance is what remains to
        // the clamped row, e.g. offset 95 to row 2 with 40 px rows scrolls -15 px over 200 ms.
        int start = Math.round(offset);
        scroller.forceFinished(true);
        scroller.startScroll(0, start, 0, index * itemHeight - start, 200);
        removeCallbacks(scrollTask);
        post(scrollTask);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
        // Only rows that can reach the view are drawn. For example, height 200, 40 px rows and
        // offset 80 give first = max(0, floor(-0.5)) = 0 and last = ceil(4.5) = 5, capped at the
        // last index.
        int first = Math.max(0, (int) Math.floor((offset - centerY) / itemHeight));
        int last = Math.min(items.size() - 1, (int) Math.ceil((offset + centerY) / itemHeight));
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - offset;
            Paint paint = Math.abs(y - centerY) < itemHeight / 2f ? centerPaint : textPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            String text = items.get(i).getText();
            // Subtracting the average of ascent and descent centres the glyphs vertically on y,
            // instead of using y as the baseline.
            canvas.drawText(text == null ? "" : text, centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(scrollTask);
                downY = lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // lastY is updated even before the drag starts, so movement inside the slop is
                // never scrolled; only movement after the threshold moves the wheel.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Finger moving up means offset going up; the result is held between row 0 and
                    // the last row, so dragging never shows space past either end.
                    offset = Math.max(0, Math.min((items.size() - 1) * itemHeight, offset + lastY - y));
                    invalidate();
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity is in pixels per second, capped at maxFling; it is negated for
                    // fling because offset grows as the finger moves up.
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFling) {
                        // The fling uses the same bounds as the drag clamp, and scrollTask settles
                        // on a row once the fling stops.
                        scroller.fling(0, Math.round(offset), 0, -velocity, 0, 0, 0, (items.size() - 1) * itemHeight);
                        removeCallbacks(scrollTask);
                        post(scrollTask);
                    } else {
                        settle(Math.round(offset / itemHeight));
                    }
                } else {
                    // A tap moves the tapped row to the middle.
                    settle(Math.round((offset + event.getY() - getHeight() / 2f) / itemHeight));
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still snaps to the nearest row, so offset is never left
                // between rows.
                settle(Math.round(offset / itemHeight));
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
