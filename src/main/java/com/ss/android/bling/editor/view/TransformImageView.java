package com.ss.android.bling.editor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that places its image with its own matrix, kept in view coordinates (padding
 * included), and can scale, rotate and move it. One image unit is one bitmap pixel, so
 * {@link #getCurrentScale()} is view pixels per bitmap pixel.
 */
@SuppressLint("AppCompatCustomView")
public class TransformImageView extends ImageView {

    /**
     * Told about rotations and scalings of the image.
     */
    public interface TransformImageListener {
        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    /**
     * Maps bitmap pixels to view coordinates with padding included; applyImageMatrix shifts it for
     * ImageView.
     */
    protected final Matrix currentImageMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected TransformImageListener transformImageListener;

    /**
     * Whether the current image has got its first place in the current view size.
     */
    protected boolean imageLaidOut;
    /**
     * Size at the last layout. A different size lays the image out again.
     */
    private int laidOutWidth;
    private int laidOutHeight;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With MATRIX, ImageView places the image only by the matrix given through setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        this.transformImageListener = transformImageListener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            setImageDrawable(null);
            return;
        }
        // Drawn at the bitmap's own density, so the drawable's size is the bitmap's size in pixels.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setTargetDensity(bitmap.getDensity());
        setImageDrawable(drawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image must be placed again before the matrix means anything for it.
        imageLaidOut = false;
        // Also called from ImageView's constructor, before this view has a size.
        if (getWidth() > 0 && getHeight() > 0) {
            layoutImage();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Lays out the first time and on every size change. A layout at the same size keeps the
        // user's transform.
        if (!imageLaidOut || right - left != laidOutWidth || bottom - top != laidOutHeight) {
            layoutImage();
        }
    }

    private void layoutImage() {
        // Needs both an image and a size; otherwise it waits for the next call.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Set before onImageLaidOut, so subclasses already see the image as laid out while placing
        // it.
        imageLaidOut = true;
        laidOutWidth = getWidth();
        laidOutHeight = getHeight();
        onImageLaidOut();
    }

    /**
     * Gives the image its first place: fitted into the padded area and centred.
     */
    protected void onImageLaidOut() {
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        currentImageMatrix.setRectToRect(getImageBounds(), area, Matrix.ScaleToFit.CENTER);
        applyImageMatrix();
    }

    /**
     * The rotation of the image in degrees, clockwise, between -180 and 180.
     */
    public float getCurrentAngle() {
        return getMatrixAngle(currentImageMatrix);
    }

    /**
     * View pixels per bitmap pixel.
     */
    public float getCurrentScale() {
        return getMatrixScale(currentImageMatrix);
    }

    protected float getMatrixAngle(Matrix matrix) {
        matrix.getValues(matrixValues);
        // Holds for rotation and uniform scale without skew. Example: turned 30 degrees and scaled
        // 2, MSCALE_X is 1.732 and MSKEW_Y is 1.
        return (float) Math.toDegrees(Math.atan2(matrixValues[Matrix.MSKEW_Y], matrixValues[Matrix.MSCALE_X]));
    }

    protected float getMatrixScale(Matrix matrix) {
        matrix.getValues(matrixValues);
        // Length of the first column, which is the scale whatever the rotation: hypot(1.732, 1) =
        // 2.
        return (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * Rotates the image about its centre and tells the listener.
     */
    public void postRotate(float deltaAngle) {
        RectF imageRect = getCurrentImageRect();
        postRotate(deltaAngle, imageRect.centerX(), imageRect.centerY());
    }

    protected void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            currentImageMatrix.postRotate(deltaAngle, px, py);
            applyImageMatrix();
            if (transformImageListener != null) {
                transformImageListener.onRotate(getCurrentAngle());
            }
        }
    }

    protected void postScale(float deltaScale, float px, float py) {
        // Zero and negative factors are ignored, since they would collapse or flip the image.
        if (deltaScale != 1f && deltaScale > 0) {
            currentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            applyImageMatrix();
            if (transformImageListener != null) {
                transformImageListener.onScale(getCurrentScale());
            }
        }
    }

    protected void postTranslate(float dx, float dy) {
        if (dx != 0 || dy != 0) {
            currentImageMatrix.postTranslate(dx, dy);
            applyImageMatrix();
        }
    }

    /**
     * Shows the image with currentImageMatrix. ImageView draws the image inside the padding, so the
     * padding offset is taken out here.
     */
    protected void applyImageMatrix() {
        // A copy, so currentImageMatrix stays in padded view coordinates.
        Matrix drawMatrix = new Matrix(currentImageMatrix);
        drawMatrix.postTranslate(-getPaddingLeft(), -getPaddingTop());
        setImageMatrix(drawMatrix);
    }

    /**
     * The image's own rectangle, in bitmap pixels.
     */
    protected RectF getImageBounds() {
        Drawable drawable = getDrawable();
        return drawable == null ? new RectF()
                : new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * The bounding box of the (possibly rotated) image in view coordinates.
     */
    protected RectF getCurrentImageRect() {
        RectF rect = getImageBounds();
        // mapRect gives the bounding box, so a rotated image's rect is larger than the image.
        currentImageMatrix.mapRect(rect);
        return rect;
    }
}
