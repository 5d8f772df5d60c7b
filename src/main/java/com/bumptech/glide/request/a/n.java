package com.bumptech.glide.request.a;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.Request;

/**
 * An interface for interacting with a target that wraps a single
 * {@link com.bumptech.glide.request.Request} and one or more
 * {@link com.bumptech.glide.request.target.SizeReadyCallback}s.
 *
 * @param <R> The type of resource that will be received by this target.
 */
public interface n<R> extends com.bumptech.glide.manager.LifecycleListener {
    /**
     * Interface fields are implicitly public static final. Integer.MIN_VALUE is the lowest int, so
     * it cannot coincide with zero or any positive value.
     */
    int SIZE_ORIGINAL = Integer.MIN_VALUE;

    /**
     * Sets the given {@link com.bumptech.glide.request.target.SizeReadyCallback}.
     *
     * @param cb The {@link com.bumptech.glide.request.target.SizeReadyCallback} .
     */
    void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb);

    /**
     * Removes the given {@link com.bumptech.glide.request.target.SizeReadyCallback}.
     *
     * @param cb The {@link com.bumptech.glide.request.target.SizeReadyCallback}
     */
    void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb);

    /**
     * Called with the placeholder {@link android.graphics.drawable.Drawable} to display, if any.
     *
     * @param placeholder The placeholder {@link android.graphics.drawable.Drawable} that may be displayed.
     */
    void onLoadStarted(@Nullable Drawable placeholder);

    /**
     * Called with the error {@link android.graphics.drawable.Drawable} to display, if any.
     *
     * @param errorDrawable The error drawable.
     */
    void onLoadFailed(@Nullable Drawable errorDrawable);

    /**
     * Called with a {@link android.graphics.drawable.Drawable} to display, if any.
     *
     * @param drawable The {@link android.graphics.drawable.Drawable} that may be displayed.
     */
    void onLoadCleared(@Nullable Drawable drawable);


    /**
     * Called with the loaded resource.
     *
     * @param resource The loaded resource.
     * @param glideAnimation An optional animation that may display the resource.
     */
    void onResourceReady(R resource, com.bumptech.glide.request.transition.Transition<? super R> glideAnimation);

    /**
     * Sets a {@link Request}.
     *
     * @param request The {@link Request}.
     */
    void setRequest(@Nullable Request request);

    /**
     * Returns the currently provided {@link Request} or null if no
     * {@link Request} has been provided.
     */
    @Nullable
    Request getRequest();
}
