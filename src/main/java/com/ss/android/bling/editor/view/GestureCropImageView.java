package com.ss.android.bling.editor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.util.CubicEasing;
import com.ss.android.bling.editor.util.GeometryUtils;

/**
 * The crop view of the editor: the photo under an axis-aligned crop frame.
 * <p>
 * A finger on a corner of the frame resizes it (keeping the ratio when the ratio is fixed), a
 * finger elsewhere moves the photo, two fingers scale it (and rotate it, when rotation is
 * enabled). When a gesture ends, the photo glides back to cover the frame.
 * <p>
 * The crop is described by {@link #fetchCropParams(CropAction)} in the terms of
 * {@code CropUtils.cropImage}: the bitmap is first rotated by {@code angle} into its bounding box;
 * {@code imageRect} is that box and {@code cropRect} the frame, both in view pixels, and
 * {@code scale} is view pixels per bitmap pixel.
 */
public class GestureCropImageView extends TransformImageView {

    /**
     * Length of the glide back over the frame, in milliseconds.
     */
    private static final long WRAP_DURATION = 300;
    /**
     * Pinching stops at ten times the scale at which the photo first fitted the frame's area.
     */
    private static final float MAX_SCALE_MULTIPLIER = 10f;
    /**
     * Taken off the scale in fetchCropParams and put back in applyCropParams, so a round trip
     * keeps the scale.
     */
    private static final double SCALE_NOISE = 1e-5;

    /**
     * Set on touch down and kept until the last finger lifts.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_CORNER = 2;
    private static final int MODE_MULTI = 3;

    /**
     * The frame in view coordinates.
     */
    private final RectF cropRect = new RectF();
    /**
     * Where the frame may lie: the view without its padding and a margin for the corner handles.
     */
    private final RectF cropViewRect = new RectF();
    /**
     * Width / height of the frame, 0 when free.
     */
    private float targetAspectRatio;
    /**
     * Only read in moveCorner. applyCropParams turns it on whenever the restored ratio is above 0.
     */
    private boolean fixedRatio;
    private boolean rotateEnabled = true;
    private boolean isRotateMode;
    /**
     * The confirmed crop, restored when an image is laid out; null for the whole photo.
     */
    private CropAction confirmedParams;
    /**
     * Upper bound for the scale during a pinch. It is set whenever the photo is laid out or a crop
     * is restored.
     */
    private float maxScale;
    private ValueAnimator wrapAnimator;

    private final float margin;
    private final float touchRadius;
    private final float minCropSize;
    private final float cornerLength;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int touchMode = MODE_NONE;
    private int draggedCorner;
    /**
     * Ratio held through one corner drag, taken at touch down.
     */
    private float dragRatio;
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;
    /**
     * Whether this gesture moved the frame or the photo, so onScale is told once, at its end.
     */
    private boolean changedByTouch;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes in dp turned into pixels. The margin keeps the corner handles inside the view, and
        // touchRadius is how far from a corner a touch still grabs it.
        margin = 16 * density;
        touchRadius = 24 * density;
        minCropSize = 48 * density;
        cornerLength = 16 * density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStrokeWidth(1 * density);
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setStrokeWidth(3 * density);
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    /**
     * While on, the frame shows its grid (the rotation wheel is being turned).
     */
    public void setIsRotateMode(boolean isRotateMode) {
        this.isRotateMode = isRotateMode;
        invalidate();
    }

    /**
     * Whether a corner drag keeps the frame's ratio (the chosen ratio, or else the frame's own).
     */
    public void setFixedRatio(boolean fixedRatio) {
        this.fixedRatio = fixedRatio;
    }

    /**
     * Sets the frame's ratio, width / height. A ratio above 0 puts the photo back in its first
     * place, unrotated, under the largest centred frame of that ratio; 0 leaves the frame free.
     */
    public void setFixedAspectRatio(float aspectRatio) {
        targetAspectRatio = aspectRatio;
        // Before layout the ratio is only stored. layoutInitial uses it once the image is laid out
        // with no confirmed crop.
        if (aspectRatio > 0 && imageLaidOut) {
            cancelAllAnimations();
            layoutInitial();
        }
    }

    /**
     * The frame relative to this view.
     */
    public RectF getRelativeCropRect() {
        // A copy, so callers can't move the frame through it.
        return new RectF(cropRect);
    }

    /**
     * Puts the photo back in its first place, unrotated, with a free frame around all of it.
     */
    public void reset() {
        cancelAllAnimations();
        targetAspectRatio = 0;
        if (imageLaidOut) {
            layoutInitial();
        }
    }

    public void cancelAllAnimations() {
        if (wrapAnimator != null) {
            wrapAnimator.cancel();
            wrapAnimator = null;
        }
    }

    /**
     * Fills the action with the current crop, see the class comment. A glide still running is
     * finished first.
     */
    public void fetchCropParams(CropAction action) {
        // end() jumps the glide to its last frame, so the fetched matrix is where the photo comes
        // to rest. cancel() would leave it midway.
        if (wrapAnimator != null) {
            wrapAnimator.end();
        }
        action.cropRect = new RectF(cropRect);
        action.imageRect = getCurrentImageRect();
        // A hair under the matrix's own scale: CropUtils truncates pixel sizes, and float noise in
        // the matrix (e.g. 199.99998 for 200) would otherwise lose a pixel.
        action.scale = getCurrentScale() * (1 - SCALE_NOISE);
        action.angle = getCurrentAngle();
        action.cropViewRect = new RectF(cropViewRect);
        action.targetAspectRatio = targetAspectRatio;
        // Kept so applyCropParams can restore the matrix as it was, instead of rebuilding it from
        // scale, angle and imageRect.
        action.imageMatrix = new Matrix(currentImageMatrix);
    }

    /**
     * The view now shows the whole photo as confirmed: no crop is restored on the next image.
     */
    public void confirmChange() {
        confirmedParams = null;
    }

    /**
     * The view now shows the given crop as confirmed: it is restored on the next image.
     */
    public void confirmChange(CropAction action) {
        confirmedParams = action;
    }

    /**
     * Shows the given (earlier fetched) crop and keeps it as the confirmed one.
     */
    public void updateCropParams(CropAction action) {
        confirmedParams = action;
        if (imageLaidOut) {
            applyCropParams(action);
        }
    }

    /**
     * Rotates photo and frame together about the frame's centre; at a quarter turn the frame's
     * sides swap. Both are then scaled to fill the frame's area.
     */
    public void rotateCropRect(float angle) {
        if (!imageLaidOut) {
            return;
        }
        cancelAllAnimations();
        float cx = cropRect.centerX();
        float cy = cropRect.centerY();
        // 90 rounds to 1 and 180 to 2. -270 rounds to -3, and -3 % 2 is -1, still non-zero, so
        // negative turns swap too.
        boolean swap = Math.round(angle / 90f) % 2 != 0;
        float width = swap ? cropRect.height() : cropRect.width();
        float height = swap ? cropRect.width() : cropRect.height();
        // Example: a 300x200 frame turned 90 degrees becomes 200x300. In a 400x600 area, fit is
        // min(2, 2) = 2, giving 400x600.
        float fit = Math.min(cropViewRect.width() / width, cropViewRect.height() / height);
        // Rotate and scale about the frame's centre, then move that centre to the area's centre,
        // where setCropRectCentered puts the new frame.
        currentImageMatrix.postRotate(angle, cx, cy);
        currentImageMatrix.postScale(fit, fit, cx, cy);
        currentImageMatrix.postTranslate(cropViewRect.centerX() - cx, cropViewRect.centerY() - cy);
        applyImageMatrix();
        setCropRectCentered(width * fit, height * fit);
        // A fixed ratio turns with the frame, so 4:3 becomes 3:4.
        if (swap && targetAspectRatio > 0) {
            targetAspectRatio = 1 / targetAspectRatio;
        }
        if (transformImageListener != null) {
            transformImageListener.onRotate(getCurrentAngle());
        }
        setImageToWrapCropBounds();
    }

    /**
     * Rotates the photo about the frame's centre.
     */
    @Override
    public void postRotate(float deltaAngle) {
        // Turning about the frame's centre keeps the framed part in place; the base class turns
        // about the photo's centre.
        postRotate(deltaAngle, cropRect.centerX(), cropRect.centerY());
    }

    /**
     * Lets the photo glide (scaling up about the frame's centre if it must, then moving) until it
     * covers the whole frame.
     */
    public void setImageToWrapCropBounds() {
        cancelAllAnimations();
        if (!imageLaidOut) {
            return;
        }
        RectF bounds = getImageBounds();
        Matrix target = new Matrix(currentImageMatrix);
        // In bitmap pixels, like bounds. It is null when the matrix can't be inverted, and then
        // nothing moves.
        RectF needed = cropBoundsInImage(target);
        if (needed == null) {
            return;
        }
        // The frame, seen in the unrotated photo, must fit into it.
        float scale = Math.max(needed.width() / bounds.width(), needed.height() / bounds.height());
        if (scale > 1f) {
            target.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            // Scaling about the frame's centre changes where the frame falls in the photo, so the
            // box is taken again.
            needed = cropBoundsInImage(target);
        } else {
            // Already large enough: the photo is never shrunk here.
            scale = 1f;
        }
        float[] shift = new float[2];
        // Once the box fits, at most one side per axis can stick out.
        if (needed.left < bounds.left) {
            shift[0] = needed.left - bounds.left;
        } else if (needed.right > bounds.right) {
            shift[0] = needed.right - bounds.right;
        }
        if (needed.top < bounds.top) {
            shift[1] = needed.top - bounds.top;
        } else if (needed.bottom > bounds.bottom) {
            shift[1] = needed.bottom - bounds.bottom;
        }
        // Moving the photo by the shift (in photo units) moves the frame back inside it.
        target.mapVectors(shift);
        // The photo already covers the frame.
        if (scale == 1f && shift[0] == 0 && shift[1] == 0) {
            return;
        }

        // Every frame rebuilds from the starting matrix, so steps never add up and the last frame
        // lands exactly on the target scale and shift.
        final Matrix start = new Matrix(currentImageMatrix);
        final float finalScale = scale;
        final float dx = shift[0];
        final float dy = shift[1];
        final float px = cropRect.centerX();
        final float py = cropRect.centerY();
        wrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        wrapAnimator.setDuration(WRAP_DURATION);
        wrapAnimator.setInterpolator(input -> CubicEasing.easeOut(input, 0f, 1f, 1f));
        wrapAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            // Example: a target scale of 1.2 is 1.1 at fraction 0.5.
            float s = 1f + (finalScale - 1f) * fraction;
            currentImageMatrix.set(start);
            currentImageMatrix.postScale(s, s, px, py);
            // The shift was mapped through the scaled matrix, so it is in view pixels and applied
            // after the scale.
            currentImageMatrix.postTranslate(dx * fraction, dy * fraction);
            applyImageMatrix();
        });
        wrapAnimator.start();
    }

    @Override
    protected void onImageLaidOut() {
        // The frame's area is recomputed on every layout, before a confirmed crop is carried over
        // into it.
        cropViewRect.set(getPaddingLeft() + margin, getPaddingTop() + margin,
                getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - margin);
        cancelAllAnimations();
        // A confirmed crop wins over the target ratio.
        if (confirmedParams != null) {
            applyCropParams(confirmedParams);
        } else {
            layoutInitial();
        }
    }

    /**
     * The photo fitted into the frame's area, unrotated; the frame around all of it, or the
     * largest centred frame of the target ratio.
     */
    private void layoutInitial() {
        RectF bounds = getImageBounds();
        // Fitted into the frame's area rather than the whole padded view, as the base class does.
        currentImageMatrix.setRectToRect(bounds, cropViewRect, Matrix.ScaleToFit.CENTER);
        maxScale = getCurrentScale() * MAX_SCALE_MULTIPLIER;
        applyImageMatrix();
        RectF imageRect = getCurrentImageRect();
        if (targetAspectRatio > 0) {
            // Largest frame of the ratio inside the photo. Example: a 400x300 photo at ratio 1
            // gives min(400, 300) = 300, a 300x300 frame.
            float width = Math.min(imageRect.width(), imageRect.height() * targetAspectRatio);
            setCropRectCentered(width, width / targetAspectRatio);
        } else {
            cropRect.set(imageRect);
            invalidate();
        }
    }

    private void applyCropParams(CropAction action) {
        cancelAllAnimations();
        targetAspectRatio = action.targetAspectRatio;
        fixedRatio = targetAspectRatio > 0;
        // Without both rects nothing can be restored, so the photo starts over, keeping the
        // restored ratio.
        if (action.cropRect == null || action.imageRect == null) {
            layoutInitial();
            return;
        }
        RectF bounds = getImageBounds();
        // The same fit scale that setRectToRect with CENTER gives in layoutInitial, found without
        // touching the matrix.
        maxScale = Math.min(cropViewRect.width() / bounds.width(), cropViewRect.height() / bounds.height())
                * MAX_SCALE_MULTIPLIER;
        if (action.imageMatrix != null) {
            currentImageMatrix.set(action.imageMatrix);
        } else {
            // Undoes the margin that fetchCropParams took off the scale.
            float scale = (float) (action.scale / (1 - SCALE_NOISE));
            currentImageMatrix.setScale(scale, scale);
            // Scale and rotate about the origin, then move the photo's box so its top left matches
            // the saved imageRect.
            currentImageMatrix.postRotate(action.angle);
            RectF imageRect = getCurrentImageRect();
            currentImageMatrix.postTranslate(action.imageRect.left - imageRect.left,
                    action.imageRect.top - imageRect.top);
        }
        cropRect.set(action.cropRect);
        // Taken in a view of another size: carry frame and photo over into this one.
        if (action.cropViewRect != null && !action.cropViewRect.equals(cropViewRect)
                && !action.cropViewRect.isEmpty()) {
            Matrix carry = new Matrix();
            // CENTER keeps proportions. Example: a 300x400 area carried into 600x600 scales by 1.5
            // and is centred horizontally.
            carry.setRectToRect(action.cropViewRect, cropViewRect, Matrix.ScaleToFit.CENTER);
            // postConcat applies the carry after the saved matrix, in view coordinates.
            currentImageMatrix.postConcat(carry);
            carry.mapRect(cropRect);
        }
        applyImageMatrix();
        invalidate();
    }

    private void setCropRectCentered(float width, float height) {
        cropRect.set(cropViewRect.centerX() - width / 2, cropViewRect.centerY() - height / 2,
                cropViewRect.centerX() + width / 2, cropViewRect.centerY() + height / 2);
        invalidate();
    }

    /**
     * The bounding box of the frame's corners mapped into the unrotated photo by the inverse of
     * the given matrix; null if it can't be inverted.
     */
    private RectF cropBoundsInImage(Matrix matrix) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return null;
        }
        float[] corners = getCropCorners();
        inverse.mapPoints(corners);
        // The box starts at the first corner, because union on a zero rect would always take in
        // the origin.
        RectF box = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            box.union(corners[i], corners[i + 1]);
        }
        return box;
    }

    /**
     * Top left, top right, bottom right, bottom left, as x, y pairs.
     */
    private float[] getCropCorners() {
        return new float[]{
                cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until an image is laid out, touches go to ImageView.
        if (!imageLaidOut) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelAllAnimations();
                // Keeps a parent from taking over the gesture; released on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                lastY = event.getY();
                changedByTouch = false;
                draggedCorner = findCorner(lastX, lastY);
                touchMode = draggedCorner >= 0 ? MODE_CORNER : MODE_MOVE;
                dragRatio = targetAspectRatio > 0 ? targetAspectRatio : cropRect.width() / cropRect.height();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch. A third is ignored, and the pinch keeps
                // reading pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    touchMode = MODE_MULTI;
                    lastDistance = pointerDistance(event);
                    lastAngle = pointerAngle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting finger is still counted here, so 2 means exactly one will remain.
                if (touchMode == MODE_MULTI && event.getPointerCount() == 2) {
                    // The finger left on the screen goes on moving the photo.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    touchMode = MODE_MOVE;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                touchMode = MODE_NONE;
                // A moved photo or frame is a change of the crop, told as the current scale.
                if (changedByTouch && transformImageListener != null) {
                    transformImageListener.onScale(getCurrentScale());
                }
                // Every gesture ends with the photo gliding back over the frame.
                setImageToWrapCropBounds();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void onTouchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (touchMode == MODE_CORNER) {
            moveCorner(x, y);
            changedByTouch = true;
        } else if (touchMode == MODE_MOVE) {
            if (x != lastX || y != lastY) {
                postTranslate(x - lastX, y - lastY);
                changedByTouch = true;
            }
        } else if (touchMode == MODE_MULTI && event.getPointerCount() >= 2) {
            float focusX = (event.getX(0) + event.getX(1)) / 2;
            float focusY = (event.getY(0) + event.getY(1)) / 2;
            float distance = pointerDistance(event);
            if (lastDistance > 0 && distance > 0) {
                // Capped so one step never passes maxScale. Example: at scale 2 with maxScale 5, a
                // step is at most 2.5.
                float scale = Math.min(distance / lastDistance, maxScale / getCurrentScale());
                postScale(scale, focusX, focusY);
            }
            // Kept even when no scale was applied, so the next step is measured from here.
            lastDistance = distance;
            float angle = pointerAngle(event);
            if (rotateEnabled) {
                // A jump across ±180 gives a step near 360, which leaves the photo almost where it
                // was.
                postRotate(angle - lastAngle, focusX, focusY);
            }
            lastAngle = angle;
        }
        lastX = x;
        lastY = y;
    }

    /**
     * The corner (0 top left, 1 top right, 2 bottom right, 3 bottom left) within reach of the
     * point, or -1.
     */
    private int findCorner(float x, float y) {
        float[] corners = getCropCorners();
        int nearest = -1;
        // Starting at the reach radius means only corners within touchRadius count. With <=, a
        // later corner wins a tie.
        float nearestDistance = touchRadius;
        for (int i = 0; i < 4; i++) {
            float distance = GeometryUtils.getDistance(x, y, corners[i * 2], corners[i * 2 + 1]);
            if (distance <= nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Moves the dragged corner towards the point; the opposite corner stays. The frame stays in
     * its area, at least minCropSize wide and high, and keeps its ratio when fixed.
     */
    private void moveCorner(float x, float y) {
        boolean left = draggedCorner == 0 || draggedCorner == 3;
        boolean top = draggedCorner == 0 || draggedCorner == 1;
        float anchorX = left ? cropRect.right : cropRect.left;
        float anchorY = top ? cropRect.bottom : cropRect.top;
        // Room from the fixed corner to the edge of the area, on the dragged side.
        float maxWidth = left ? anchorX - cropViewRect.left : cropViewRect.right - anchorX;
        float maxHeight = top ? anchorY - cropViewRect.top : cropViewRect.bottom - anchorY;
        // At least minCropSize, unless the room left is smaller, in which case the room wins.
        float width = Math.min(Math.max(left ? anchorX - x : x - anchorX, minCropSize), maxWidth);
        float height = Math.min(Math.max(top ? anchorY - y : y - anchorY, minCropSize), maxHeight);
        if (fixedRatio && dragRatio > 0) {
            // The short side grows to the ratio, then the checks below shrink both sides if either
            // leaves the area. Example: ratio 1.5 turns 300x100 into 300x200.
            if (width / height > dragRatio) {
                height = width / dragRatio;
            } else {
                width = height * dragRatio;
            }
            if (width > maxWidth) {
                width = maxWidth;
                height = width / dragRatio;
            }
            // Here the width can only shrink, so after both checks the frame fits. It may end up
            // under minCropSize.
            if (height > maxHeight) {
                height = maxHeight;
                width = height * dragRatio;
            }
        }
        cropRect.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
        invalidate();
    }

    private static float pointerDistance(MotionEvent event) {
        return GeometryUtils.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    private static float pointerAngle(MotionEvent event) {
        // Degrees from the first pointer to the second, between -180 and 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!imageLaidOut) {
            return;
        }
        // Dims everything outside the frame.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
        // The side strips span only the frame's height, so no area is dimmed twice.
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);

        // Thirds grid while the user is at work.
        if (isRotateMode || touchMode != MODE_NONE) {
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3;
                float y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
        }
        canvas.drawRect(cropRect, framePaint);

        float[] corners = getCropCorners();
        for (int i = 0; i < 4; i++) {
            float x = corners[i * 2];
            float y = corners[i * 2 + 1];
            // Each handle runs from its corner into the frame along both sides.
            float dirX = (i == 0 || i == 3) ? 1 : -1;
            float dirY = (i == 0 || i == 1) ? 1 : -1;
            canvas.drawLine(x, y, x + dirX * cornerLength, y, cornerPaint);
            canvas.drawLine(x, y, x, y + dirY * cornerLength, cornerPaint);
        }
    }
}
