/*
 * Connects AuthroizeActivity's logo, name and tips views to its fields, and routes the confirm
 * button to its onClick method. The constructor runs the lookups, and unbind undoes them exactly
 * once.
 */
package com.by.loan.ui.web;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.loan.R;

public class AuthroizeActivity_ViewBinding implements Unbinder {
    private AuthroizeActivity target;

    private View btnSure;

    @UiThread
    public AuthroizeActivity_ViewBinding(AuthroizeActivity target) {
        // Searching from the decor view covers the whole window, so the ids only need to exist
        // somewhere in the activity's layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AuthroizeActivity_ViewBinding(final AuthroizeActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when an id is missing from the layout; the quoted text
        // names the field in that error.
        target.mLogoView = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogoView'", ImageView.class);
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", TextView.class);
        target.mTipsView = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTipsView'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_sure, "method 'onClick'");
        // The button is kept so that unbind can detach its listener.
        btnSure = view;
        // butterknife's debouncing listener ignores rapid repeated taps, so one burst of taps
        // sends a single authorize request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        AuthroizeActivity target = this.target;
        // A second unbind call throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLogoView = null;
        target.mNameView = null;
        target.mTipsView = null;

        // Clearing the listener drops the button's reference back to the activity.
        btnSure.setOnClickListener(null);
        btnSure = null;
    }
}
