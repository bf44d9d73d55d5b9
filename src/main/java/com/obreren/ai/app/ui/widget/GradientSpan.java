/*
 * Replaces a run of text with the same glyphs filled by a linear gradient. getSize reports the
 * run's normal width and copies the paint's font metrics, so line height does not change. draw
 * paints the text in white into an offscreen layer bounded by the text box, then draws a gradient
 * rectangle over it with SRC_IN, so only the glyph pixels keep the gradient. With fewer than two
 * colors, or text of zero width, the text is drawn plainly instead.
 */
package com.obreren.ai.app.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GradientSpan extends ReplacementSpan {
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_DIAGONAL = 2;

    /**
     * Gradient stops; positions may be null, in which case LinearGradient spaces the colors
     * evenly.
     */
    private final int[] colors;
    private final float[] positions;
    private final int orientation;
    /**
     * Created on the first gradient draw and reused after that; only its shader is replaced on
     * each draw.
     */
    private Paint mGradientPaint;

    public GradientSpan(int startColor, int endColor) {
        this(new int[]{startColor, endColor}, null, ORIENTATION_HORIZONTAL);
    }

    public GradientSpan(int startColor, int centerColor, int endColor) {
        this(new int[]{startColor, centerColor, endColor}, null, ORIENTATION_HORIZONTAL);
    }

    public GradientSpan(int[] colors, float[] positions, int orientation) {
        this.colors = colors;
        this.positions = positions;
        this.orientation = orientation;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text,
                       int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt textFm = paint.getFontMetricsInt();
            fm.ascent = textFm.ascent;
            fm.descent = textFm.descent;
            fm.top = textFm.top;
            fm.bottom = textFm.bottom;
            fm.leading = textFm.leading;
        }
        // Rounded because the span width is an int; for example, a measured 42.6px becomes 43.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end,
                     float x,
                     int top, int y, int bottom,
                     @NonNull Paint paint) {
        // LinearGradient needs at least two colors, so the paint's normal rendering is used.
        if (colors == null || colors.length < 2) {
            canvas.drawText(text, start, end, x, y, paint);
            return;
        }

        float textWidth = paint.measureText(text, start, end);
        if (textWidth <= 0) {
            canvas.drawText(text, start, end, x, y, paint);
            return;
        }

        float height = bottom - top;

        // 保存当前图层
        int saveCount = canvas.saveLayer(x, top, x + textWidth, bottom, null);

        // 步骤1：在原始图层绘制文字（用于定义形状/透明区域）
        Shader originalShader = paint.getShader();
        int originalColor = paint.getColor();

        // 用白色绘制文字，确保有盖的形状
        paint.setShader(null);
        // The shader is cleared and the color set to opaque white, so the glyphs give full alpha
        // coverage for SRC_IN to keep.
        paint.setColor(Color.WHITE);
        canvas.drawText(text, start, end, x, y, paint);

        // 恢复原始画笔属性
        paint.setColor(originalColor);
        // The caller's paint is also used by the layout, so its color and shader are put back.
        paint.setShader(originalShader);

        // 步骤2：使用 SRC_IN 混合模式，渐变只显示在文字形状内
        float endX, endY;
        // End points are local to the layer's origin. For a 40px-tall line, vertical runs from
        // (0,0) to (0,40) and diagonal runs to (textWidth,40). Any unknown value falls to
        // horizontal.
        switch (orientation) {
            case ORIENTATION_VERTICAL:
                endX = 0; endY = height;
                break;
            case ORIENTATION_DIAGONAL:
                endX = textWidth; endY = height;
                break;
            default: // HORIZONTAL
                endX = textWidth; endY = 0;
                break;
        }

        if (mGradientPaint == null) {
            mGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        mGradientPaint.setShader(new LinearGradient(0, 0, endX, endY,
                colors, positions, Shader.TileMode.CLAMP));

        // 在局部坐标系中绘制渐变矩形，会被 SRC_IN 裁剪到文字形状
        canvas.translate(x, top);
        // The translate puts the gradient's origin at the span's left and top; restoreToCount
        // undoes it together with the layer.
        canvas.drawRect(0, 0, textWidth, height, mGradientPaint);

        // 恢复图层
        canvas.restoreToCount(saveCount);
    }
}
