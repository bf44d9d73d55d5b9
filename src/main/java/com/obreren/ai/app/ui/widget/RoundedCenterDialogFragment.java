/*
 * Builds a centered dialog with rounded corners: onCreateDialog gives the window a white rounded
 * background, onViewCreated clips the content to the same radius, and onStart sizes the window to
 * a share of the screen width. The background and the clip both take their radius from
 * getCornerRadius.
 */
package com.obreren.ai.app.ui.widget;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * 居中显示的圆角对话框。
 * 宽度为屏幕宽度乘以 getDialogWidthRatio()，高度随内容。
 */
public class RoundedCenterDialogFragment extends DialogFragment {

    private static final float CORNER_RADIUS_DP = 16f;

    /**
     * 创建无标题的 Dialog，窗口背景为白色圆角卡片。
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature only works before the window's content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The shape takes its corner size in pixels, so the 16 dp radius is converted first.
            MaterialShapeDrawable drawable = new MaterialShapeDrawable(
                    ShapeAppearanceModel.builder().setAllCornerSizes(getCornerRadius()).build());
            drawable.setFillColor(ColorStateList.valueOf(Color.WHITE));
            window.setBackgroundDrawable(drawable);
        }
        return dialog;
    }

    /**
     * 内容裁剪为同样的圆角，内容自带的背景也不会露出直角。
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        float radius = getCornerRadius();
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline uses the view's width and height each time it is requested, so the
                // clip matches the dialog at its current size.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // E.g. a 1080 px wide display with the default ratio 0.8 gives 864 px; the height
            // wraps the content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * getDialogWidthRatio());
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 子类可覆盖，对话框宽度占屏幕宽度的比例。
     */
    protected float getDialogWidthRatio() {
        return 0.8f;
    }

    private float getCornerRadius() {
        // E.g. 16 dp at a display density of 2.75 gives 44 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP, getResources().getDisplayMetrics());
    }
}
