package com.ss.android.bling.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ss.android.bling.R;

/**
 * Icon button: an ImageView whose icon is painted in the colour of its {@code tintColor} attribute
 * and which fades out while disabled (undo/redo and the plugins' confirm/cancel buttons).
 */
@SuppressLint("AppCompatCustomView")
public class IconView extends ImageView {
    private static final float DISABLED_ALPHA = 0.3f;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Passing defStyleAttr lets a theme style supply tintColor too.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconView, defStyleAttr, 0);
            // Without the attribute the icon keeps its own colours.
            if (typedArray.hasValue(R.styleable.IconView_tintColor)) {
                // SRC_IN keeps the icon's shape (its alpha) and replaces all its colours with the
                // tint.
                setColorFilter(typedArray.getColor(R.styleable.IconView_tintColor, 0), PorterDuff.Mode.SRC_IN);
            }
            typedArray.recycle();
        }
        // android:enabled="false" in XML does not go through setEnabled.
        setAlpha(isEnabled() ? 1f : DISABLED_ALPHA);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Any alpha set from outside is overwritten on the next setEnabled call.
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
