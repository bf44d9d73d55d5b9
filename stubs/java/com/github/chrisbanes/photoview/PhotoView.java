// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), because that JitPack-only artifact is
// not served here. The app only shows an image in it and listens for clicks; no zooming.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
