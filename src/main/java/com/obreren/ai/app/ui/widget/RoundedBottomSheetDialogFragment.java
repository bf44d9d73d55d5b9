/*
 * Bottom sheet dialog fragment whose sheet container gets a shaped, filled background once the
 * dialog is shown. onCreateDialog registers a show listener that finds the Material sheet view and
 * styles it through applyRoundedBackground. That method uses getShapeAppearanceStyle and
 * getBackgroundFillColor. The listener then clears the parent's color and calls the
 * onBottomSheetReady hook, so subclasses adjust the look by overriding these hooks.
 */
package com.obreren.ai.app.ui.widget;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * 带有自定义圆角形状的底部抽屉对话框。
 * 通过 shapeAppearance 切圆角。
 */
public class RoundedBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * 创建 BottomSheetDialog，显示为圆角卡片。
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Styling waits until the dialog is shown. If the sheet view is not found, nothing is
        // styled and onBottomSheetReady is not called. A subclass that sets its own OnShowListener
        // on this dialog replaces this one.
        bottomSheetDialog.setOnShowListener(d -> {
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                applyRoundedBackground(bottomSheet);

                // 移除父容器背景色
                View parent = (View) bottomSheet.getParent();
                if (parent != null) {
                    parent.setBackgroundColor(Color.TRANSPARENT);
                }
                onBottomSheetReady(bottomSheet);
            }
        });
        return bottomSheetDialog;
    }

    /**
     * 子类可覆盖，指定圆角样式。
     *
     * @return shapeAppearance 样式 ID，默认顶部圆角
     */
    protected int getShapeAppearanceStyle() {
        return com.obreren.ai.app.R.style.ShapeAppearance_App_Corner_Top;
    }

    /**
     * 应用 ShapeAppearance 背景。
     */
    protected void applyRoundedBackground(@NonNull FrameLayout bottomSheet) {
        // The default attribute 0 means the corner sizes and families come only from the style
        // resource that getShapeAppearanceStyle returns.
        ShapeAppearanceModel model = ShapeAppearanceModel.builder(requireContext(), 0, getShapeAppearanceStyle()).build();
        MaterialShapeDrawable drawable = new MaterialShapeDrawable(model);
        drawable.setFillColor(ColorStateList.valueOf(getBackgroundFillColor()));

        // 给容器设置背景
        bottomSheet.setBackground(drawable);
        // Deriving the outline from the shaped background and clipping to it makes child content
        // get cut at the rounded corners as well, not just the fill.
        bottomSheet.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        bottomSheet.setClipToOutline(true);
    }

    /**
     * 返回 Sheet 背景填充色，可覆盖。
     *
     * @return ColorInt
     */
    protected int getBackgroundFillColor() {
        return Color.WHITE;
    }

    /**
     * Sheet 准备好后回调，可在子类中做额外初始化。
     *
     * @param bottomSheet 底部抽屉容器
     */
    protected void onBottomSheetReady(@NonNull FrameLayout bottomSheet) {
        // 子类可覆盖
    }
}
