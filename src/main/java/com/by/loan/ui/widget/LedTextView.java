/*
 * Text view that lights one character at a time in a fixed highlight color, moving to the next
 * character every 400 ms and wrapping at the end of the text. A SpanCycler runnable reposts itself
 * on the view with postDelayed. It starts in the constructors, stops when the view is hidden or
 * detached, and starts again when the view becomes visible.
 */
package com.by.loan.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

public class LedTextView extends AppCompatTextView {

    /**
     * One span instance is reused. Setting it again on the copied text moves it, so only one
     * character is lit at a time.
     */
    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(0xFF3869E5);

    private SpanCycler blinker = new SpanCycler();

    /**
     * Index of the next character to light; read and advanced by SpanCycler.
     */
    int index;

    public LedTextView(Context context) {
        super(context);
        init(context, null);
    }

    public LedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        index = 0;
        blinker.start();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A detach dropped the cycler: a new one serves the view from here on
        if (blinker == null) blinker = new SpanCycler();
        if (visibility == VISIBLE) {
            blinker.start();
        } else {
            blinker.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        blinker.stop();
        blinker = null;
    }

    private class SpanCycler implements Runnable {
        volatile boolean running;

        public void start() {
            // The running flag keeps a second start from posting a second chain of callbacks.
            if (!running) {
                running = true;
                // Runs the first step at once, so starting lights a character immediately.
                run();
            }
        }

        public void stop() {
            running = false;
            removeCallbacks(blinker);
        }

        @Override
        public void run() {
            if (running) {
                advance();
                postDelayed(blinker, 400);
            }
        }

        /**
         * 高亮当前字符，并移到下一个字符
         */
        private void advance() {
            CharSequence s = getText();
            // A text shorter than the index starts over, and an empty one has nothing to light.
            if (index >= s.length()) index = 0;
            if (s.length() == 0) return;
            Spannable text = new SpannableStringBuilder(s);
            text.setSpan(highlightSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(text);
            // For "ABC" this lights A, then B, then C, then A again.
            if (index == s.length() - 1) {
                index = 0;
            } else {
                index++;
            }
        }
    }
}
