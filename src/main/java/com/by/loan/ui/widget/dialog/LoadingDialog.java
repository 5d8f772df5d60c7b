/*
 * Wraps a Dialog that shows a progress spinner with a fixed caption beneath it, built in code
 * rather than from a layout. show, cancel and dismiss each check isShowing first, so repeated or
 * out-of-order calls do nothing.
 */
package com.by.loan.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.by.loan.R;
import com.by.loan.util.CommonUtil;

public class LoadingDialog {

    private Dialog dialog;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context, R.style.Dialog_TransparentNoTitle);
        dialog.setContentView(createContentView(context));
        // Touches outside the box do not close it.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void cancel() {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private View createContentView(Context context) {
        int w = CommonUtil.dp2px(context, 95f);
        ProgressBar progressBar = new ProgressBar(context);

        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setTextColor(0xFFB8B8B8);
        textView.setTextSize(11f);
        {
            FrameLayout.LayoutParams params;
            // The caption is centered horizontally at the bottom of the frame and lifted 8 dp, so
            // it sits over the lower part of the 95 dp spinner area.
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.BOTTOM);
            params.bottomMargin = CommonUtil.dp2px(context, 8f);
            textView.setLayoutParams(params);
        }

        FrameLayout layout = new FrameLayout(context);
        layout.addView(progressBar, new FrameLayout.LayoutParams(w, w));
        layout.addView(textView);

        return layout;
    }
}
