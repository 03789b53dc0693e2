/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which the package registry does not
 * serve. A plain ImageView: the pinch zoom is not reproduced.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows an image; the app only sets its drawable, description and listeners.
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
