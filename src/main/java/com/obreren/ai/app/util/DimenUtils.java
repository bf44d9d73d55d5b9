/*
 * Converts dp and sp sizes to pixels with the context's display metrics; dp keeps the fraction, sp
 * is rounded to a whole pixel.
 */
package com.obreren.ai.app.util;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtils {

    public static float dipToPixels(int dip, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int spToPixels(int sp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
}
