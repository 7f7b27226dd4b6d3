/*
 * A horizontal selector of six beauty levels, 0 for none through 5, laid out over equal sixths of
 * the screen width. A click stores the new level and slides the indicator under the tapped view.
 * It then reports the level to the listener on the main thread after a short delay. setBeautyLevel
 * instead places the indicator directly, with no animation and no notification.
 */
package com.ss.android.bling.editor.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.bling.R;

import solid.util.ViewUtils;

public class BeautyLevelBar extends FrameLayout {

    private View beautySelectedIndicator;

    private View beautyNone;

    private View beautyLevel1;

    private View beautyLevel2;

    private View beautyLevel3;

    private View beautyLevel4;

    private View beautyLevel5;

    /**
     * This is the default level, and onFinishInflate places the indicator at it.
     */
    private int currentBeautyLevel = 3;

    private OnBeautyLevelSelectListener listener;

    /**
     * Reads currentBeautyLevel when it runs, so it reports the latest selection rather than the
     * one at posting time.
     */
    private Runnable listenerRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onSelect(currentBeautyLevel);
            }
        }
    };

    public BeautyLevelBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BeautyLevelBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.beauty_level_bar, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        beautySelectedIndicator = findViewById(R.id.beauty_indicator);
        beautyNone = findViewById(R.id.beauty_none);
        beautyLevel1 = findViewById(R.id.beauty_level_1);
        beautyLevel2 = findViewById(R.id.beauty_level_2);
        beautyLevel3 = findViewById(R.id.beauty_level_3);
        beautyLevel4 = findViewById(R.id.beauty_level_4);
        beautyLevel5 = findViewById(R.id.beauty_level_5);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View[] levelViews = new View[]{
                        beautyNone, beautyLevel1, beautyLevel2, beautyLevel3, beautyLevel4, beautyLevel5
                };
                int clickIndex = 0;
                // The clicked view's position in this array is its level, so the order must match
                // levels 0 to 5.
                for (; clickIndex < levelViews.length; ++clickIndex) {
                    if (levelViews[clickIndex] == v) {
                        break;
                    }
                }

                if (currentBeautyLevel != clickIndex) {
                    currentBeautyLevel = clickIndex;
                    scrollToView(beautySelectedIndicator, v);

                    // Removing the pending callback before posting again means taps within 160 ms
                    // cause one listener call with the last level. The delay is a little longer
                    // than the 150 ms slide.
                    handler.removeCallbacks(listenerRunnable);
                    handler.postDelayed(listenerRunnable, 160);
                }
            }
        };
        beautyNone.setOnClickListener(clickListener);
        beautyLevel1.setOnClickListener(clickListener);
        beautyLevel2.setOnClickListener(clickListener);
        beautyLevel3.setOnClickListener(clickListener);
        beautyLevel4.setOnClickListener(clickListener);
        beautyLevel5.setOnClickListener(clickListener);

        // Places the indicator for the current level once the child views have been found.
        setBeautyLevel(currentBeautyLevel);
    }

    public void setBeautyLevel(int level) {
        currentBeautyLevel = level;
        // Before the views are found, only the level is stored.
        if (beautySelectedIndicator != null) {
            int screenWidth = ViewUtils.getScreenWidth(getContext());
            // For example, a 1080 px screen gives 180 px slots. Level 3 then puts the indicator at
            // 540 plus half of (180 minus 48dp in pixels), which centres it in its slot.
            int itemWidth = screenWidth / 6;
            beautySelectedIndicator.setX(
                    currentBeautyLevel * itemWidth + (itemWidth - getResources().getDimension(R.dimen.dp48)) / 2.0f);
        }
    }

    public int getCurrentBeautyLevel() {
        return currentBeautyLevel;
    }

    public void setOnBeautyLevelSelectListener(OnBeautyLevelSelectListener listener) {
        this.listener = listener;
    }

    private View levelToView(int level) {
        View[] levelViews = new View[]{
                beautyNone, beautyLevel1, beautyLevel2, beautyLevel3, beautyLevel4, beautyLevel5
        };
        // Any level outside 0 to 5 maps to the none view.
        return (level >= 0 && level < levelViews.length) ? levelViews[level] : beautyNone;
    }

    private void scrollToView(View src, View dest) {
        // Centres src on dest. The width difference is divided as an integer before it is added.
        float targetX = dest.getX() + (dest.getWidth() - src.getWidth()) / 2;

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(beautySelectedIndicator, "translationX", src.getX(),
                targetX));
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    /**
     * Bound to the main looper, so the listener runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public interface OnBeautyLevelSelectListener {
        void onSelect(int level);
    }


}
