package com.bumptech.glide.request.a;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

/**
 * A base {@link com.bumptech.glide.request.target.ViewTarget} that sets {@link
 * android.graphics.drawable.Drawable}s on {@link android.widget.ImageView}s.
 *
 * 设置 image 的 drawable 属性，
 * 注意点：
 *  可动图的开启和关闭处理
 * @param <Z> The type of resource that will be set on the {@link
 *            android.widget.ImageView}.
 */
public abstract class h<Z> extends com.bumptech.glide.request.target.ViewTarget<ImageView, Z> implements
        com.bumptech.glide.request.transition.Transition.ViewAdapter {
    /**
     * Holds the current resource only while it is Animatable, so onStart() and onStop() can start and stop
     * it. It is null for any other resource.
     */
    @Nullable
    private Animatable b;

    public h(ImageView view) {
        super(view);
    }

    @Override
    @Nullable
    public Drawable getCurrentDrawable() {
        return view.getDrawable();
    }

    @Override
    public void setDrawable(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        b(null);
        // The drawable is set straight on the view, so the subclass's setResource(Z) is not called for
        // placeholders.
        setDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        b(null);
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable errorDrawable) {
        super.onLoadStarted(errorDrawable);
        b(null);
        setDrawable(errorDrawable);
    }

    @Override
    public void onResourceReady(Z resource,
                  @Nullable com.bumptech.glide.request.transition.Transition<? super Z> glideAnimation) {
        // 动画的处理
        if (glideAnimation == null || !glideAnimation.transition(resource, this)) {
            b(resource);
        } else {
            c(resource);
        }
    }

    @Override
    public void onStart() {
        if (b != null) {
            b.start();
        }
    }

    @Override
    public void onStop() {
        if (b != null) {
            b.stop();
        }
    }

    /**
     * Passes the resource to the subclass, then starts or clears the tracked Animatable, so an
     * animation starts once it is on the view.
     */
    private void b(@Nullable Z resource) {
        setResource(resource);
        c(resource);
    }

    /**
     * 可动图的启动
     */
    private void c(@Nullable Z resource) {
        // Null and non-animatable resources reset b, so onStart() and onStop() never act on an animation that
        // is no longer shown.
        if (resource instanceof Animatable) {
            b = (Animatable) resource;
            b.start();
        } else {
            b = null;
        }
    }

    /**
     *
     * Subclasses should override this method to set the resource on the {@link android.widget.ImageView}
     * instead of using any of the set image methods on ImageView directly.
     *
     * @param resource The resource to set, or {@code null} if the current resource should be cleared.
     */
    protected abstract void setResource(@Nullable Z resource);
}
