package com.by.loan.net;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.c;
import com.by.loan.R;

/**
 * Every load is skipped when the url is empty, or when the Activity is finishing or the Fragment's
 * z() is true. This is the same host test ApiObserver uses.
 */
public class ImageLoader {

    private static com.bumptech.glide.request.f PLACEHOLDER_OPTIONS =
            new com.bumptech.glide.request.f().f(R.mipmap.img_default);
    /**
     * Built on top of PLACEHOLDER_OPTIONS, so both variants show the same default image.
     */
    private static com.bumptech.glide.request.f SIGNATURE_OPTIONS =
            new com.bumptech.glide.request.f().a(PLACEHOLDER_OPTIONS).s();

    public static final void load(Activity activity, String url, ImageView view) {
        if (!TextUtils.isEmpty(url) && !activity.isFinishing()) {
            c.a(activity).a(url).a(PLACEHOLDER_OPTIONS).a(view);
        }
    }

    public static final void load(Fragment fragment, String url, ImageView view) {
        if (!TextUtils.isEmpty(url) && !fragment.z()) {
            c.a(fragment).a(url).a(PLACEHOLDER_OPTIONS).a(view);
        }
    }

    public static final void loadWithSignature(Activity activity, String url, ImageView view) {
        if (!TextUtils.isEmpty(url) && !activity.isFinishing()) {
            c.a(activity).a(url).a(SIGNATURE_OPTIONS).a(view);
        }
    }

    public static final void loadWithSignature(Fragment fragment, String url, ImageView view) {
        if (!TextUtils.isEmpty(url) && !fragment.z()) {
            c.a(fragment).a(url).a(SIGNATURE_OPTIONS).a(view);
        }
    }
}
