package com.bumptech.glide.request.a;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ae;
import android.widget.ImageView;

/**
 * A base {@link com.bumptech.glide.request.a.p} that sets {@link
 * android.graphics.drawable.Drawable}s on {@link android.widget.ImageView}s.
 *
 * 设置 image 的 drawable 属性，
 * 注意点：
 *  可动图的开启和关闭处理
 * @param <Z> The type of resource that will be set on the {@link
 *            android.widget.ImageView}.
 */
public abstract class h<Z> extends p<ImageView, Z> implements
        com.bumptech.glide.request.b.f.a {
    /**
     * Holds the current resource only while it is Animatable, so g() and h() can start and stop
     * it. It is null for any other resource.
     */
    @ae
    private Animatable b;

    public h(ImageView view) {
        super(view);
    }

    @Override
    @ae
    public Drawable b() {
        return a.getDrawable();
    }

    @Override
    public void e(Drawable placeholder) {
        a.setImageDrawable(placeholder);
    }

    @Override
    public void b(@ae Drawable placeholder) {
        super.b(placeholder);
        b(null);
        // The drawable is set straight on the view, so the subclass's a(Z) is not called for
        // placeholders.
        e(placeholder);
    }

    @Override
    public void c(@ae Drawable errorDrawable) {
        super.c(errorDrawable);
        b(null);
        e(errorDrawable);
    }

    @Override
    public void a(@ae Drawable errorDrawable) {
        super.a(errorDrawable);
        b(null);
        e(errorDrawable);
    }

    @Override
    public void a(Z resource,
                  @ae com.bumptech.glide.request.b.f<? super Z> glideAnimation) {
        // 动画的处理
        if (glideAnimation == null || !glideAnimation.a(resource, this)) {
            b(resource);
        } else {
            c(resource);
        }
    }

    @Override
    public void g() {
        if (b != null) {
            b.start();
        }
    }

    @Override
    public void h() {
        if (b != null) {
            b.stop();
        }
    }

    /**
     * Starts or clears the tracked Animatable before passing the resource to the subclass.
     */
    private void b(@ae Z resource) {
        c(resource);
        a(resource);
    }

    /**
     * 可动图的启动
     */
    private void c(@ae Z resource) {
        // Null and non-animatable resources reset b, so g() and h() never act on an animation that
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
    protected abstract void a(@ae Z resource);
}
