package com.github.velvirio.bibliaccb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image inside itself, zooms with a pinch or a double tap up to the
 * maximum zoom (a multiple of the fitted size) and pans a zoomed image with one finger. The image
 * never zooms out below the fitted size, and its edges are kept from moving inside the view.
 */
public class TouchImageView extends AppCompatImageView {

    private Matrix matrix = new Matrix();
    private float[] values = new float[9];
    private PointF last = new PointF();

    // Zoom relative to the fitted image, between 1 and maxZoom.
    private float zoom = 1f;
    private float maxZoom = 3f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Each double tap doubles the zoom up to the maximum; the one after that fits the
                // image again.
                float target = zoom >= maxZoom ? 1f : Math.min(zoom * 2, maxZoom);
                zoomBy(target / zoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on from a finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInside();
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
        }
        return true;
    }

    /**
     * Scales the image to fit the view, centred, and resets the zoom. Does nothing until the view
     * has a size and an image.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);

        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - imageWidth * scale) / 2, (getHeight() - imageHeight * scale) / 2);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /**
     * Multiplies the zoom by factor around the focus point, kept between the fitted size and
     * maxZoom.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float newZoom = Math.max(1f, Math.min(zoom * factor, maxZoom));
        float scale = newZoom / zoom;
        zoom = newZoom;

        matrix.postScale(scale, scale, focusX, focusY);
        keepInside();
        setImageMatrix(matrix);
    }

    /**
     * Centres an image side smaller than the view; a larger side may not leave a gap at its edges.
     */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float dx = correction(values[Matrix.MTRANS_X], getWidth(), drawable.getIntrinsicWidth() * scale);
        float dy = correction(values[Matrix.MTRANS_Y], getHeight(), drawable.getIntrinsicHeight() * scale);
        matrix.postTranslate(dx, dy);
    }

    private float correction(float translation, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2 - translation;
        }
        if (translation > 0) {
            return -translation;
        }
        if (translation < viewSize - imageSize) {
            return viewSize - imageSize - translation;
        }
        return 0;
    }
}
