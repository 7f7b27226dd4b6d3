/*
 * ImageView that forces a fixed aspect ratio: after normal measuring it keeps one measured side
 * and works out the other from proportionWidth:proportionHeight. The ratio comes from XML
 * attributes, defaults to 1:1, and can be changed at runtime with setProportion, which measures
 * again. Which side is kept is fixed at inflation by useWidthProportion.
 */
package com.ss.android.bling.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import lorriren.solid.R;

@SuppressLint("AppCompatCustomView")
public class ProportionImageView extends ImageView {
    // Rational image proportion
    protected float proportionWidth;
    protected float proportionHeight;
    /**
     * True keeps the measured width and derives the height; it can only be set from XML.
     */
    private boolean useWidthProportion = true;

    public ProportionImageView(Context context) {
        super(context);
        init(context, null);
    }

    public ProportionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProportionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Set image proportion.
     */
    public void setProportion(int width, int height) {
        // Skips the relayout when the ratio has not changed; the ints are compared with the stored
        // floats exactly.
        if (proportionWidth != width || proportionHeight != height) {
            proportionWidth = width;
            proportionHeight = height;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width of 300 with a 4:3 ratio gives height (int)(300 * 3 / 4) = 225;
        // measuring from a height of 300 gives width 400. The cast truncates toward zero.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always adjust the image view size according to proportion
        if (useWidthProportion) {
            // Use width as base
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * proportionHeight / proportionWidth));
        } else {
            // Use height as base
            setMeasuredDimension((int) (getMeasuredHeight() * proportionWidth / proportionHeight), getMeasuredHeight());
        }
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Reads the attributes through the theme, with no default style; any missing attribute
            // takes the default below.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProportionImageView, 0, 0);
            // Both missing values default to a 1:1 square.
            proportionWidth = typedArray.getFloat(R.styleable.ProportionImageView_widthProportion, 1f);
            proportionHeight = typedArray.getFloat(R.styleable.ProportionImageView_heightProportion, 1f);
            useWidthProportion = typedArray.getBoolean(R.styleable.ProportionImageView_useWidthProportion, true);
            // A TypedArray must be recycled once it has been read.
            typedArray.recycle();
        } else {
            // Created in code without attributes: a 1:1 square measured from the width.
            proportionWidth = proportionHeight = 1f;
        }
    }
}
