/*
 * Keeps an animated drawable running only while this view is attached and visible. It starts the
 * drawable when the view is attached, becomes visible or receives a new drawable, and stops it on
 * detach or when hidden. Non-zero resource ids are routed through setImageDrawable so the same
 * start check runs for them too.
 */
package com.obreren.ai.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * @description: WebP动画View
 */
public class AnimatedWebpImageView extends AppCompatImageView {
    public AnimatedWebpImageView(Context context) {
        super(context);
    }

    public AnimatedWebpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedWebpImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startIfAnimatable();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation so it does not keep running once the view has left the window.
        stopAnimatable();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            startIfAnimatable();
        } else {
            stopAnimatable();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        startIfAnimatable();
    }

    @Override
    public void setImageResource(int resId) {
        // A non-zero id is loaded here and passed to setImageDrawable, which then runs the start
        // check. Zero is left to the superclass.
        if (resId != 0) {
            setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
        } else {
            super.setImageResource(resId);
        }
    }

    private void startIfAnimatable() {
        // setImageDrawable can run before the view is attached, for example during inflation. This
        // guard keeps the drawable idle until then, and onAttachedToWindow starts it later.
        if (getVisibility() == View.VISIBLE && isAttachedToWindow()) {
            Drawable currentDrawable = getDrawable();
            if (currentDrawable instanceof Animatable) {
                ((Animatable) currentDrawable).start();
            }
        }
    }

    private void stopAnimatable() {
        Drawable currentDrawable = getDrawable();
        if (currentDrawable instanceof Animatable) {
            ((Animatable) currentDrawable).stop();
        }
    }
}
