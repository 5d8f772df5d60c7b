package com.bumptech.glide.request.a;

import android.graphics.drawable.Drawable;
import android.support.annotation.ae;

import com.bumptech.glide.request.b_2;

/**
 * An interface for interacting with a target that wraps a single
 * {@link com.bumptech.glide.request.b_2} and one or more
 * {@link m}s.
 *
 * @param <R> The type of resource that will be received by this target.
 */
public interface n<R> extends com.bumptech.glide.d.i {
    /**
     * Interface fields are implicitly public static final. Integer.MIN_VALUE is the lowest int, so
     * it cannot coincide with zero or any positive value.
     */
    int c = Integer.MIN_VALUE;

    /**
     * Sets the given {@link m}.
     *
     * @param cb The {@link m} .
     */
    void a(m cb);

    /**
     * Removes the given {@link m}.
     *
     * @param cb The {@link m}
     */
    void b(m cb);

    /**
     * Called with the placeholder {@link android.graphics.drawable.Drawable} to display, if any.
     *
     * @param placeholder The placeholder {@link android.graphics.drawable.Drawable} that may be displayed.
     */
    void a(@ae Drawable placeholder);

    /**
     * Called with the error {@link android.graphics.drawable.Drawable} to display, if any.
     *
     * @param errorDrawable The error drawable.
     */
    void c(@ae Drawable errorDrawable);

    /**
     * Called with a {@link android.graphics.drawable.Drawable} to display, if any.
     *
     * @param drawable The {@link android.graphics.drawable.Drawable} that may be displayed.
     */
    void b(@ae Drawable drawable);


    /**
     * Called with the loaded resource.
     *
     * @param resource The loaded resource.
     * @param glideAnimation An optional animation that may display the resource.
     */
    void a(R resource, com.bumptech.glide.request.b.f<? super R> glideAnimation);

    /**
     * Sets a {@link b_2}.
     *
     * @param request The {@link b_2}.
     */
    void a(@ae b_2 request);

    /**
     * Returns the currently provided {@link b_2} or null if no
     * {@link b_2} has been provided.
     */
    @ae
    b_2 a();
}
