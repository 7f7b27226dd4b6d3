/*
 * Rounded image that can draw a filled mask and a stroked outline over the picture, both as
 * rounded rectangles inset by about half the stroke width. setDrawMask and setDrawCover switch the
 * two layers on or off; the setters do not invalidate, so a change shows on the next onDraw. The
 * bounds are built lazily in onDraw and reset in onSizeChanged, so a resize rebuilds them.
 */
package com.ss.android.bling.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ss.android.bling.R;
import solid.util.ViewUtils;

public final class FilterCoverView extends RoundedImageView {
    /**
     * Stroke width in raw pixels, not dp; it also sets how far both shapes are inset.
     */
    private int strokeWidth = 9;
    /**
     * init replaces this with 4 dp converted to pixels; it serves as RoundedImageView's corner
     * radius and as the corner radius of the overlays.
     */
    private float radius = 4.0f;

    private int maskColor;
    private boolean drawCover;
    private boolean drawMask;

    private Paint coverPaint;
    private Paint strokePaint;
    private Paint maskPaint;

    private RectF bounds;

    private int r;
    private int x;
    private int y;

    public FilterCoverView(Context context) {
        super(context);
        init(context);
    }

    public FilterCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        radius = ViewUtils.dp2px(context, 4f);
        setCornerRadius(radius);

        maskColor = context.getResources().getColor(R.color.cover_mask);

        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverPaint.setStyle(Paint.Style.FILL);
        coverPaint.setColor(context.getResources().getColor(R.color.avatar_mask));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(context.getResources().getColor(R.color.avatar_stroke));

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(maskColor);
    }

    public void setDrawCover(boolean drawCover) {
        this.drawCover = drawCover;
    }

    public void setDrawMask(boolean drawMask) {
        this.drawMask = drawMask;
    }

    public void setMaskColor(int color) {
        maskColor = color;
        if (maskPaint != null) {
            maskPaint.setColor(color);
        }
    }

    /**
     * Changes only the overlay corners used in onDraw; the image's own corner radius keeps the
     * value set in init.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds = null; // bounds are recomputed on the next draw, so reset them here
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bounds == null) {
            bounds = new RectF();
            Rect b = new Rect();
            getDrawingRect(b);
            bounds.set(b);
            // Integer division: a strokeWidth of 9 gives 9/2 - 1 = 3, so each edge moves in 3 px.
            // The 9 px stroke is centred on that edge, so its outer 1.5 px fall outside the view.
            bounds.inset(strokeWidth / 2 - 1, strokeWidth / 2 - 1);
        }

        // The mask is drawn first and the outline on top of it when both are on.
        if (drawMask) {
            canvas.drawRoundRect(bounds, radius, radius, maskPaint);
        }

        if (drawCover) {
            canvas.drawRoundRect(bounds, radius, radius, strokePaint);
        }
    }
}
