/*
 * Image view that stops with an IllegalStateException when it is asked to draw a recycled bitmap,
 * rather than letting the draw go ahead. The message names the view's id resource, the id resource
 * of the nearest RecyclerView ancestor, and the activity class when the context is an activity,
 * each added only when available. Drawables that are not BitmapDrawable, and bitmaps that are not
 * recycled, draw normally.
 */
package com.ss.android.bling.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

public class CrashOnBitmapRecycledAppCompatImageView extends AppCompatImageView {
    public CrashOnBitmapRecycledAppCompatImageView(Context context) {
        super(context);
    }

    public CrashOnBitmapRecycledAppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrashOnBitmapRecycledAppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            // Only a recycled bitmap triggers this; a null bitmap falls through to normal drawing.
            if (bitmap != null && bitmap.isRecycled()) {
                StringBuilder sb = new StringBuilder();
                sb.append("CrashOnBitmapRecycledAppCompatImageView BitmapDrawable is recycled");
                // A view id of 0 or below (no id) has no resource name, so it is left out of the
                // message.
                if (getId() > 0) {
                    sb.append(" View id:" + getResources().getResourceName(getId()));
                }

                // get RecyclerView
                RecyclerView recyclerView = findParentRecyclerView();
                // Same id rule as for the view: a RecyclerView with no id adds nothing.
                if (recyclerView != null && recyclerView.getId() > 0 ) {
                    sb.append(" RecyclerView id:" + getResources().getResourceName(recyclerView.getId()));
                }

                // get Activity
                Context context = getContext();
                // Applies only when the context is itself an Activity; a wrapping context is not
                // unwrapped, so nothing is added.
                if (context instanceof Activity) {
                    sb.append(" Activity class name:" + context.getClass().getName());
                }

                // Thrown before super.onDraw, so no part of the recycled bitmap is drawn.
                throw new IllegalStateException(sb.toString());
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Walks up from this view itself until it finds a RecyclerView or reaches a parent that is not
     * a View, such as the window root, and returns null in that case.
     */
    private RecyclerView findParentRecyclerView() {
        View view = this;
        while (view != null) {
            if (view instanceof RecyclerView) {
                return (RecyclerView) view;
            }

            ViewParent viewParent = view.getParent();
            if (viewParent instanceof View) {
                view = (View) viewParent;

            } else {
                view = null;
            }
        }

        return null;
    }
}
