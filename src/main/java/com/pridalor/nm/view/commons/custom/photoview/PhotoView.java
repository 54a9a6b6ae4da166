/*
 * An image view that zooms itself with a pinch and returns to normal size on a double tap. Every
 * touch goes to both gesture detectors, and both feed setScale. setScale clamps the factor, stores
 * it in scale and scales the whole view around its pivot.
 */
package com.pridalor.nm.view.commons.custom.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with two fingers (1x to 4x) and back to 1x on a double tap.
 */
public class PhotoView extends AppCompatImageView {

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private float scale = 1f;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply. At 2x, a pinch of 1.5 asks for 3x; a pinch of 3 asks for 6x,
                // which setScale clamps to 4x.
                setScale(scale * detector.getScaleFactor());
                return(true);
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(1f);
                return(true);
            }
        });
    }

    private void setScale(float value) {
        // The clamp to 1..4 keeps the view from ever shrinking below its laid-out size.
        scale = Math.max(1f, Math.min(4f, value));
        setScaleX(scale);
        setScaleY(scale);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the detectors get its later events and no
        // parent handles them.
        return(true);
    }
}
