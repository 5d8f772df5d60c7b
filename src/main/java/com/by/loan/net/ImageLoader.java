/*
 * Glide wrappers that load a url into an ImageView bound to the given Activity's or Fragment's
 * lifecycle, showing img_default until the image arrives; the signature variants also turn off
 * Glide's scale-type transformation.
 */
package com.by.loan.net;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.by.loan.R;

/**
 * Every load is skipped when the url is empty, or when the Activity is finishing or the Fragment's
 * isDetached() is true.
 */
public class ImageLoader {

    /**
     * Shared by the plain loads so the options object is built only once.
     */
    private static com.bumptech.glide.request.RequestOptions PLACEHOLDER_OPTIONS =
            new com.bumptech.glide.request.RequestOptions().placeholder(R.mipmap.img_default);
    /**
     * Copies the placeholder setting and adds dontTransform, so the ImageView's scale type no
     * longer triggers Glide's automatic fit or crop.
     */
    private static com.bumptech.glide.request.RequestOptions SIGNATURE_OPTIONS =
            new com.bumptech.glide.request.RequestOptions().apply(PLACEHOLDER_OPTIONS).dontTransform();

    public static final void load(Activity activity, String url, ImageView view) {
        if (!TextUtils.isEmpty(url) && !activity.isFinishing()) {
            // Glide.with(activity) ties the request to that activity, so it is cleared when the
            // activity is destroyed.
            Glide.with(activity).load(url).apply(PLACEHOLDER_OPTIONS).into(view);
        }
    }

    public static final void load(Fragment fragment, String url, ImageView view) {
        if (!TextUtils.isEmpty(url) && !fragment.isDetached()) {
            // Glide.with(fragment) binds the request to the fragment's own lifecycle rather than
            // its activity's.
            Glide.with(fragment).load(url).apply(PLACEHOLDER_OPTIONS).into(view);
        }
    }

    public static final void loadWithSignature(Activity activity, String url, ImageView view) {
        if (!TextUtils.isEmpty(url) && !activity.isFinishing()) {
            Glide.with(activity).load(url).apply(SIGNATURE_OPTIONS).into(view);
        }
    }

    public static final void loadWithSignature(Fragment fragment, String url, ImageView view) {
        if (!TextUtils.isEmpty(url) && !fragment.isDetached()) {
            Glide.with(fragment).load(url).apply(SIGNATURE_OPTIONS).into(view);
        }
    }
}
