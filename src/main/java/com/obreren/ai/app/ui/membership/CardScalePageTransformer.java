/*
 * Scales and fades ViewPager2 pages by their distance from center. A page one or more page-widths
 * away is held at 0.8 scale and 0.6 alpha, the centered page is full size and opaque, and pages in
 * between are interpolated linearly, e.g. position 0.5 gives scale 0.9 and alpha 0.8.
 */
package com.obreren.ai.app.ui.membership;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class CardScalePageTransformer implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.8f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        float absPosition = Math.abs(position);

        if (absPosition >= 1.0f) {
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MIN_ALPHA);
        } else {

            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - absPosition);
            page.setScaleX(scale);
            page.setScaleY(scale);

            float alpha = MIN_ALPHA + (1f - MIN_ALPHA) * (1f - absPosition);
            page.setAlpha(alpha);
        }
    }
}
