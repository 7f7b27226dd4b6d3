/*
 * Turns sideways drags into scroll steps for an optional listener and redraws a strip of evenly
 * spaced ticks that shifts with the running drag total. onTouchEvent updates lastTouchX and
 * totalScrollDistance and calls invalidate(). onDraw reads only totalScrollDistance to place the
 * ticks, so the two methods share state through that field alone. A gesture reports onScrollStart
 * on its first move that changes x and onScrollEnd on up or cancel. A tap that never moves reports
 * nothing. The listener can be set or replaced at any time and may stay null.
 */
package com.ss.android.bling.editor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler-like wheel that the user drags sideways. It reports each drag step in pixels: a drag to
 * the left gives a positive delta. Ticks move with the finger; the middle line marks the centre.
 */
public class HorizontalProgressWheelView extends View {

    public interface ScrollingListener {
        void onScrollStart();

        /**
         * @param delta         pixels since the last call (positive when dragged to the left)
         * @param totalDistance the sum of all deltas since the view was created
         */
        void onScroll(float delta, float totalDistance);

        void onScrollEnd();
    }

    private static final int TICK_COLOR = 0xFFB0B0B0;
    private static final int MIDDLE_LINE_COLOR = 0xFFFF5A5F;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance between ticks in pixels (8 dp); also the period of the tick phase that onDraw
     * computes.
     */
    private final float tickSpacing;
    /**
     * Full height of the middle line; ticks reach only a quarter of it above and below the centre,
     * so they are half as tall.
     */
    private final float tickHeight;

    private ScrollingListener scrollingListener;
    /**
     * X of the previous event in this gesture; it moves on only when a move event actually changed
     * x.
     */
    private float lastTouchX;
    /**
     * Never reset, so it spans all gestures; drags to the left add to it.
     */
    private float totalScrollDistance;
    /**
     * Keeps onScrollStart and onScrollEnd paired, once each per gesture that moved.
     */
    private boolean scrollStarted;

    public HorizontalProgressWheelView(Context context) {
        this(context, null);
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts dp to pixels; at density 3 the spacing is 24 px and the height 42 px.
        float density = getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        tickHeight = 14 * density;
        tickPaint.setColor(TICK_COLOR);
        tickPaint.setStrokeWidth(1 * density);
        middlePaint.setColor(MIDDLE_LINE_COLOR);
        middlePaint.setStrokeWidth(2 * density);
        middlePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                // Returning true on down is what makes the view receive the later move events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves right.
                float distance = event.getX() - lastTouchX;
                if (distance != 0) {
                    if (!scrollStarted) {
                        scrollStarted = true;
                        if (scrollingListener != null) {
                            scrollingListener.onScrollStart();
                        }
                    }
                    lastTouchX = event.getX();
                    // The sign is flipped: a finger moving left by 10 px gives distance -10, the
                    // total grows by 10 and the listener gets +10.
                    totalScrollDistance -= distance;
                    invalidate();
                    if (scrollingListener != null) {
                        scrollingListener.onScroll(-distance, totalScrollDistance);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (scrollStarted) {
                    scrollStarted = false;
                    if (scrollingListener != null) {
                        scrollingListener.onScrollEnd();
                    }
                }
                return true;
            default:
                // Other actions, such as a second pointer, are consumed and change nothing.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The ticks follow the finger: their phase is the scrolled distance modulo the spacing.
        float offset = totalScrollDistance % tickSpacing;
        // Java's % keeps the sign of the dividend: a total of -5 with a spacing of 24 gives -5,
        // which is shifted here to 19.
        if (offset < 0) {
            offset += tickSpacing;
        }
        // With left 0 and offset 19, x starts at -19 (skipped), then 5, 29 and so on; a growing
        // total shifts every tick left, with the finger.
        for (float x = left - offset; x <= left + width; x += tickSpacing) {
            if (x < left) {
                continue;
            }
            // Ticks fade out towards both ends.
            float fromCenter = Math.abs(x - (left + width / 2f)) / (width / 2f);
            // Alpha is 255 at the centre and falls linearly to 0 at both edges; a tick halfway out
            // gets 127.
            tickPaint.setAlpha((int) (255 * Math.max(0f, 1f - fromCenter)));
            canvas.drawLine(x, centerY - tickHeight / 4, x, centerY + tickHeight / 4, tickPaint);
        }
        float middleX = left + width / 2f;
        // Drawn after the ticks, so it sits on top of them.
        canvas.drawLine(middleX, centerY - tickHeight / 2, middleX, centerY + tickHeight / 2, middlePaint);
    }
}
