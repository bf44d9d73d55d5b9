/*
 * FrameLayout that draws its children sheared by a canvas skew, by default a horizontal shear
 * around the top-left corner. Only drawing is transformed, so measured bounds and touch positions
 * of the children stay unsheared. The setters store a new factor and trigger a redraw.
 */
package com.obreren.ai.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SkewLayout extends FrameLayout {

    /**
     * Canvas skew maps x to x + skewX * y, so a point 100 px down is drawn 12 px further left.
     */
    private float skewX = -0.12f;
    private float skewY = 0f;
    private float pivotX;
    private float pivotY;

    public SkewLayout(Context context) {
        super(context);
        init();
    }

    public SkewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 关键：禁止 FrameLayout 自己的 clipChildren
        setClipToPadding(false);
        // Sheared content reaches past the normal bounds, so clipping is turned off to keep those
        // edges from being cut.
        setClipChildren(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Both pivots are reset to zero on every resize, so the translate pair in dispatchDraw has
        // no effect and the shear stays anchored at the top-left.
        pivotX = 0;
        pivotY = 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();

        // 以左上角为原点进行斜切
        canvas.translate(pivotX, pivotY);
        canvas.skew(skewX, skewY);
        canvas.translate(-pivotX, -pivotY);

        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
        // invalidate triggers another dispatchDraw pass with the new factor.
        invalidate();
    }

    public void setSkewY(float skewY) {
        this.skewY = skewY;
        invalidate();
    }

    public float getSkewX() {
        return skewX;
    }

    public float getSkewY() {
        return skewY;
    }
}
