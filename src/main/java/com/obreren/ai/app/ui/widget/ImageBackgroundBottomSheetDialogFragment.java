/*
 * Lays an ImageView behind the content of a rounded bottom sheet and fills it from whichever
 * source a subclass overrides. When the sheet is ready, any earlier image view is removed and a
 * new full-size, non-interactive one is inserted at index 0, under the content. The transparent
 * fill from getBackgroundFillColor lets the image show through. loadBackgroundInto tries a bitmap,
 * then a drawable, then a resource id, and stops at the first one present.
 */
package com.obreren.ai.app.ui.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

/**
 * 支持在内容区域渲染背景图的底部弹出层。
 * 子类可重写 {@link #getBackgroundScaleType()}、
 * {@link #getBackgroundDrawableRes()}、
 * {@link #getBackgroundDrawable()}、
 * {@link #getBackgroundBitmap()} 等方法来自定义背景。
 */
public abstract class ImageBackgroundBottomSheetDialogFragment extends RoundedBottomSheetDialogFragment {

    /**
     * Kept so a later onBottomSheetReady can remove it and refreshBackgroundImage can reload it;
     * cleared in onDestroyView.
     */
    private ImageView backgroundImageView;

    protected ImageView.ScaleType getBackgroundScaleType() {
        return ImageView.ScaleType.CENTER_CROP;
    }

    protected @DrawableRes int getBackgroundDrawableRes() {
        // 0 means no resource, so the image stays empty unless another source is given.
        return 0;
    }

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    protected Bitmap getBackgroundBitmap() {
        return null;
    }

    // 透明填充，让背景图可见
    @Override
    protected int getBackgroundFillColor() {
        return 0;
    }

    @Override
    protected void onBottomSheetReady(@NonNull FrameLayout bottomSheet) {
        attachBackgroundImage(bottomSheet);
    }

    private void attachBackgroundImage(@NonNull FrameLayout bottomSheet) {
        if (backgroundImageView != null) {
            bottomSheet.removeView(backgroundImageView);
        }

        ImageView imageView = new ImageView(bottomSheet.getContext());
        imageView.setScaleType(getBackgroundScaleType());
        imageView.setAdjustViewBounds(false);
        // Index 0 is drawn first, which places the image beneath every existing child.
        bottomSheet.addView(imageView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setClickable(false);
        imageView.setFocusable(false);
        // Decorative only: it takes no touches, focus or accessibility attention.
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        backgroundImageView = imageView;

        loadBackgroundInto(imageView);
    }

    /**
     * For subclasses whose background source has changed; it does nothing before the sheet is
     * ready or after the view is destroyed.
     */
    protected final void refreshBackgroundImage() {
        if (backgroundImageView != null) {
            loadBackgroundInto(backgroundImageView);
        }
    }

    /**
     * A bitmap wins over a drawable, which wins over a resource; if none is set, the image view
     * keeps what it already shows.
     */
    protected void loadBackgroundInto(@NonNull ImageView imageView) {
        Bitmap bitmap = getBackgroundBitmap();
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        Drawable drawable = getBackgroundDrawable();
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            return;
        }
        @DrawableRes int drawableRes = getBackgroundDrawableRes();
        if (drawableRes != 0) {
            imageView.setImageResource(drawableRes);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment keeps no reference into the destroyed view tree.
        backgroundImageView = null;
        super.onDestroyView();
    }
}
