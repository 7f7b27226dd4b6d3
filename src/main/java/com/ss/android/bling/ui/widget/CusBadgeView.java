/*
 * Red circular badge drawn as its own view and pinned to the top-right corner of a target view.
 * setToView puts a new FrameLayout in the target's place and adds both the target and the badge to
 * it, so the FrameLayout.LayoutParams from init take effect. The badge is stored on the target
 * under R.id.badge_tag.
 */
package com.ss.android.bling.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.bling.R;

public class CusBadgeView extends View {
    private int    mRadius;
    private Paint  mPaint;

    public CusBadgeView(Context context, int radius) {
        super(context);
        init(radius);
    }


    private void init(int radius) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(Color.RED);
        mRadius = radius;

        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // The view's size is the circle's diameter; for example, radius 6 gives a 12x12 view at
        // the top-right.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mRadius * 2, mRadius * 2, Gravity.TOP | Gravity.RIGHT);
        setLayoutParams(params);
    }

    public void setMargin(int left, int top, int right, int bottom){
        // The cast relies on the params still being the FrameLayout.LayoutParams set in init.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(left, top, right, bottom);
        this.setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is centred at (radius, radius) with that radius, so it exactly fills the
        // view.
        canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
    }

    public void setToView(View view) {
        // Detaches from any earlier host first, so one badge can move to a new target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        ViewGroup parentView = (ViewGroup) view.getParent();
        // The container takes the target's index and layout params, so the surrounding layout does
        // not change.
        int index = parentView.indexOfChild(view);
        parentView.removeView(view);
        FrameLayout container = new FrameLayout(getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        container.setLayoutParams(lp);
        parentView.addView(container, index, lp);
        container.addView(view);
        container.addView(this);
        view.setTag(R.id.badge_tag, this);
    }

    public void changeVisible() {
        // Toggles only between GONE and VISIBLE; an INVISIBLE badge becomes GONE.
        this.setVisibility(this.getVisibility() == View.GONE ? View.VISIBLE : GONE);
    }
}
