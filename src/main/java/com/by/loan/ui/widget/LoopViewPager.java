/*
 * Banner-style pager: a FrameLayout holding a ViewPager and, bottom-centered over it, a row of
 * indicator images that follow the selected page. After setAdapter, refreshIndicators must be
 * called to build the indicators and decide whether looping is on; looping needs a
 * LoopPagerAdapter with its loop flag set and more than one page. In loop mode, when scrolling
 * settles on the first or last adapter page, the pager jumps without animation to page count - 2
 * or 1. Optional auto play advances a page every interval ms while the view is attached and
 * visible.
 */
package com.by.loan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.by.loan.R;
import com.by.loan.util.CommonUtil;

public class LoopViewPager extends FrameLayout {

    private ViewPager viewPager;

    private LinearLayout indicatorContainer;

    private AutoPlayer autoPlayer;

    /**
     * Read from XML; only decides whether onAttachedToWindow creates and starts the AutoPlayer.
     */
    private boolean autoPlay;

    private int interval;

    /**
     * Set by refreshIndicators; when true, only adapter pages 1 to count - 2 get indicators.
     */
    private boolean infinite;

    public LoopViewPager(Context context) {
        super(context);
        init(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoopViewPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Defaults: the indicator shows (showIndicator true), auto play is off (autoPlay false), the
        // auto play interval is 3000 ms (interval), and the indicator's bottom margin
        // (indicatorMargin) is 0 px.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoopViewPager);
        boolean indicator = a.getBoolean(R.styleable.LoopViewPager_showIndicator, true);
        autoPlay = a.getBoolean(R.styleable.LoopViewPager_autoPlay, false);
        interval = a.getInteger(R.styleable.LoopViewPager_interval, 3000);
        int bottomMargin = a.getDimensionPixelSize(R.styleable.LoopViewPager_indicatorMargin, 0);
        a.recycle();
        viewPager = new ViewPager(context);
        addView(viewPager);
        // The indicator row is added after the pager, so it draws on top of it, anchored at bottom
        // center.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = bottomMargin;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorContainer = new LinearLayout(context);
        addView(indicatorContainer, params);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int count = indicatorContainer.getChildCount();
                if (infinite) {
                    // In loop mode adapter page 1 maps to indicator 0. With 5 adapter pages and 3
                    // indicators, page 0 becomes -1 and wraps to indicator 2, and page 4 becomes 3
                    // and wraps to 0.
                    position--;
                }
                if (position >= count) {
                    position = 0;
                } else if (position < 0) {
                    position = count - 1;
                }
                for (int i = 0; i < count; i++) {
                    indicatorContainer.getChildAt(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }
                if (infinite) {
                    int current = viewPager.getCurrentItem();
                    int count = viewPager.getAdapter().getCount();
                    if (current == 0) {
                        viewPager.setCurrentItem(count - 2, false); // 当前位于第一个，切到倒数第二个
                    } else if (current == count - 1) {
                        viewPager.setCurrentItem(1, false); // 当前位于最后一个，切到第二个
                    }
                }
            }
        });
        if (!indicator) {
            indicatorContainer.setVisibility(GONE);
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void refreshIndicators() {
        indicatorContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Every indicator after the first gets this left margin from CommonUtil.dp2px(10), so
        // space appears only between dots.
        params.leftMargin = CommonUtil.dp2px(getContext(), 10.0F);
        PagerAdapter adapter = viewPager.getAdapter();
        // Needs an adapter already set; the count is read straight from it.
        int count = adapter.getCount();
        if (!(adapter instanceof LoopPagerAdapter) || count <= 1) {
            infinite = false;
        } else {
            infinite = ((LoopPagerAdapter) adapter).loop;
        }
        int selectedIndex = infinite ? 1 : 0;
        if (infinite) {
            // Drops the trailing end page, and the loop starting at 1 skips the leading one, so 5
            // adapter pages give 3 indicators.
            count--;
        }
        for (int i = selectedIndex; i < count; i++) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(R.drawable.main_indicator);
            if (i > selectedIndex) {
                view.setLayoutParams(params);
            }
            view.setSelected(i == selectedIndex);
            indicatorContainer.addView(view);
        }
        // Resets the pager without animation to the page that matches the selected first
        // indicator.
        viewPager.setCurrentItem(selectedIndex, false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // autoPlayer exists only while attached with autoPlay on, so visibility changes do nothing
        // otherwise.
        if (autoPlayer != null) {
            if (visibility == VISIBLE) {
                autoPlayer.start();
            } else {
                autoPlayer.stop();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            if (autoPlayer == null) {
                autoPlayer = new AutoPlayer();
            }
            autoPlayer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoPlayer != null) {
            autoPlayer.stop();
        }
        // Dropping the player means the next attach builds a new one.
        autoPlayer = null;
    }

    private class AutoPlayer implements Runnable {

        volatile boolean running;

        public void start() {
            if (!running) {
                running = true;
                // Runs at once, so starting or becoming visible advances one page immediately and
                // then every interval ms.
                run();
            }
        }

        public void stop() {
            running = false;
            removeCallbacks(autoPlayer);
        }

        @Override
        public void run() {
            if (running) {
                advance();
                postDelayed(autoPlayer, interval);
            }
        }

        private void advance() {
            if (viewPager.getAdapter() == null) {
                return;
            }
            int count = viewPager.getAdapter().getCount();
            int oldIndex = viewPager.getCurrentItem();
            // Wraps to page 0 after the last page, using the pager's animated scroll; in loop mode
            // the idle handler then moves off the end pages.
            int newIndex = oldIndex >= count - 1 ? 0 : oldIndex + 1;
            viewPager.setCurrentItem(newIndex);
        }
    }
}
