/*
 * Reserves a band of heightPx below every child in getItemOffsets and fills that same band in
 * onDraw, spanning the parent's width inside its padding. Both methods depend on heightPx, which
 * is worked out once in the constructor.
 */
package com.ss.android.bling.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a solid divider of the given height (in dp, at least one pixel) and colour under each row
 * of a vertical list.
 */
public class ColorItemDecoration extends RecyclerView.ItemDecoration {
    private final int heightPx;
    private final Paint paint = new Paint();

    public ColorItemDecoration(Context context, int height, int color) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                context.getResources().getDisplayMetrics());
        // For example, 1 dp at density 1.5 is 1.5 px and rounds to 2; 0 dp rounds to 0 and is
        // raised to 1.
        heightPx = Math.max(1, Math.round(px));
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, heightPx);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the divider under its row while the row animates;
            // bottomMargin places it below the row's margin.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + heightPx, paint);
        }
    }
}
