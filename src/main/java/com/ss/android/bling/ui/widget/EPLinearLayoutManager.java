/*
 * LinearLayoutManager whose smoothScrollToPosition uses a scroller with its own speed, while all
 * layout behaviour is inherited. Each call builds a new EPLinearSmoothScroller aimed at the
 * position and starts it, and the scroller asks the enclosing manager for the scroll direction.
 */
package com.ss.android.bling.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class EPLinearLayoutManager extends LinearLayoutManager {
    public EPLinearLayoutManager(Context context) {
        super(context);
    }

    public EPLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public EPLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller linearSmoothScroller = new EPLinearSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    private class EPLinearSmoothScroller extends LinearSmoothScroller {
        /**
         * Milliseconds to scroll one inch; dividing by densityDpi gives milliseconds per pixel.
         * Example: at 480 dpi, 250 / 480 ≈ 0.52 ms per pixel, so 1000 px takes about 520 ms.
         */
        private static final float MILLISECONDS_PER_INCH = 250f;

        public EPLinearSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return (MILLISECONDS_PER_INCH / displayMetrics.densityDpi);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the enclosing manager, so the direction follows its orientation and
            // reverse-layout setting.
            return EPLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }
}
