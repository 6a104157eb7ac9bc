/*
 * Pinch-zooms the shown picture about the fingers' midpoint while one-finger taps keep ImageView's
 * click behaviour. Every touch feeds the scale detector. onScale keeps the total zoom clamped and
 * applies only each step's ratio to a copy of the current image matrix. Multi-finger events reach
 * ImageView as cancels, and a new drawable starts fitted again.
 */
package com.evlatec.TiffFactory;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView whose picture is pinched to zoom, from its fitted size up to MAX_SCALE times that. */
public class ZoomImageView extends ImageView {
    static final float MAX_SCALE = 5f;
    float scale = 1f;
    ScaleGestureDetector detector;
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // For example, scale 4 with factor 1.5 gives 6, clamped to 5, so the matrix grows
                // by 5/4 = 1.25; at scale 1 a shrink keeps the ratio at 1.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
                // Under FIT_CENTER this is the fitting matrix, so the first zoom starts from the
                // fitted picture.
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(newScale / scale, newScale / scale, d.getFocusX(), d.getFocusY());
                scale = newScale;
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }
    /** A new picture is shown fitted. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // The next pinch's ratio must start from the fitted size again.
        scale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
        super.setImageDrawable(drawable);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // After a pinch, the last finger's UP reaches here, but the earlier cancel cleared the
        // press, so no click fires.
        if (event.getPointerCount() == 1) return super.onTouchEvent(event); // a pinch is no tap
        // A copy is changed and recycled so that the caller's event stays untouched.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }
}
