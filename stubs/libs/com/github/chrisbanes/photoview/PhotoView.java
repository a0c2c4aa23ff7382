// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview.PhotoView); shows the image and reports taps, no zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private float tapX = -1, tapY = -1;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onPhotoTap(this, fraction(tapX, getWidth()), fraction(tapY, getHeight())));
    }

    /** A click without a touch (performClick) counts as a tap in the middle. */
    private static float fraction(float position, int size) {
        return position < 0 || size <= 0 ? 0.5f : position / size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapX = event.getX();
        tapY = event.getY();
        return super.onTouchEvent(event);
    }
}
