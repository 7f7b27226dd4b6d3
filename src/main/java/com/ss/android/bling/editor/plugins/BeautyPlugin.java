/*
 * A full-screen editor panel that applies a chosen beauty level to a photo, renders the result off
 * the main thread through BeautyPresenter, and lets the user hold a contrast area to compare the
 * result with the unprocessed image. onShow stores the incoming bitmap as functionBitmap, shows it
 * and slides the panel in; the first render starts only when that slide-in ends, and its result
 * plays a one-time sparkle animation. Each level picked on the bar cancels the pending render
 * subscription before starting a new one. Confirm and cancel both slide the panel out, and the end
 * of that slide hides the panel and notifies cancel and hide to the listener; confirm also sends a
 * BeautyAction first, which getActionResult later renders synchronously.
 */
package com.ss.android.bling.editor.plugins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.bling.R;
import com.ss.android.bling.analytics.AnalyticKit;
import com.ss.android.bling.editor.action.BeautyAction;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.editor.view.BeautyLevelBar;
import com.ss.android.bling.ui.widget.IconView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import solid.util.ViewUtils;

public class BeautyPlugin extends NotifyEditorPlugin implements BeautyLevelBar.OnBeautyLevelSelectListener {

    /**
     * Translation distance for the detail bar, re-measured in both animateIn and animateOut.
     */
    private int detailBarHeight;
    /**
     * How far animateIn lifts photoView; animateOut slides it back from this value, so it is only
     * meaningful after an animateIn.
     */
    private int imageOffset;

    private IconView confirmBtn;
    private View contrastLayout;
    private TextView contrastBtn;
    private LinearLayout detailBar;
    private ImageView bilingView;
    private ImageView photoView;
    private LinearLayout bottomBar;
    private BeautyLevelBar beautyBar;
    private IconView cancelBtn;

    /**
     * The bitmap given to onShow: input of every render and the "before" image shown while the
     * contrast area is held.
     */
    private Bitmap functionBitmap;
    /**
     * True while a slide-in or slide-out runs; cancel is ignored meanwhile.
     */
    private boolean isAnimationRunning;

    private BeautyPresenter beautyPresenter;
    /**
     * Set by the first confirm and cleared in onShow, so repeated taps send only one BeautyAction
     * per showing.
     */
    private boolean quit;

    /**
     * Subscription of the render in flight; startBeauty replaces it each time.
     */
    private Subscriber beautySubscriber;
    /**
     * Set in onShow and cleared after the first rendered result, so the sparkle plays once per
     * showing.
     */
    private boolean needBiling;
    private String from;
    private String mediaId;

    /**
     * Handed to BeautyPresenter, which then uses the face-reshaping filters even when no face is
     * found.
     */
    private boolean isSelfie;

    /**
     * from and mediaId are only passed on to analytics events.
     */
    public BeautyPlugin(String from, String mediaId, boolean isSelfie, PluginListener listener) {
        super(listener);
        this.from = from;
        this.mediaId = mediaId;
        this.isSelfie = isSelfie;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The panel stays hidden until onShow makes it visible.
        setContentView(inflater, container, R.layout.editor_beauty_plugin, R.id.beauty_plugin);
        setVisibility(View.GONE);

        cancelBtn = (IconView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(view -> cancel());
        // The bottom bar is looked up in the host container, not in this plugin's layout; its
        // height sets the slide offsets.
        bottomBar = (LinearLayout) container.findViewById(R.id.bottom_bar);

        confirmBtn = (IconView) findViewById(R.id.confirm_btn);
        photoView = (ImageView) findViewById(R.id.editor_preview);
        detailBar = (LinearLayout) findViewById(R.id.modify_detail_bar);
        bilingView = (ImageView) findViewById(R.id.biling_animation_view);

        contrastLayout = findViewById(R.id.contrast_layout);
        contrastBtn = (TextView) findViewById(R.id.contrast_btn);
        beautyBar = (BeautyLevelBar) findViewById(R.id.beauty_bar);
        // This listener is replaced by the one set just below, so it has no lasting effect;
        // contrast visibility comes from showOrHideContrast instead.
        beautyBar.setOnBeautyLevelSelectListener(level -> contrastLayout.setVisibility(level == 0 ? View.GONE : View.VISIBLE));
        beautyPresenter = new BeautyPresenter(getContext(), isSelfie);
        beautyBar.setOnBeautyLevelSelectListener(this);

        // Pressing shows functionBitmap and releasing or cancelling shows the processed result
        // again; DOWN returns true so that the later UP or CANCEL events reach this listener.
        contrastLayout.setOnTouchListener((view, event) -> {
            boolean result = true;
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    contrastBtn.setPressed(true);
                    doContrast(true);
                    logCompare();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    contrastBtn.setPressed(false);
                    doContrast(false);
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        });

        //确认
        confirmBtn.setOnClickListener(view -> {
            // Guard against double taps; animateOut runs asynchronously, so its cancel and hide
            // notifications come after notifyConfirm.
            if (!quit) {
                quit = true;
                animateOut();
                // The action carries the level; getActionResult later reads its intensity to
                // render the final image.
                notifyConfirm(new BeautyAction(beautyBar.getCurrentBeautyLevel()));
                int level = beautyBar.getCurrentBeautyLevel();
                // The face flag is 1 when the presenter's last detection found at least one face,
                // otherwise 0.
                AnalyticKit.photoEditBeauty("confirm", level, from, beautyPresenter.getFaceCount() > 0 ? 1 : 0,
                        beautyPresenter.getFaceCount(), mediaId, level);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first stops a pending render result from reaching the view after the
        // presenter is released.
        unsubscribeBeauty();
        beautyPresenter.release();
    }

    @Override
    public void onShow(Bitmap bitmap) {
        quit = false;
        beautyPresenter.setNeedRedetectFace(true);
        functionBitmap = bitmap;

        needBiling = true;
        photoView.setImageBitmap(bitmap);
        // Sets the contrast button for the current level before any render has finished.
        showOrHideContrast(beautyBar.getCurrentBeautyLevel());
        setVisibility(View.VISIBLE);
        animateIn();

        AnalyticKit.photoEditBeauty("enter", from, mediaId);
    }

    @Override
    public void cancel() {
        // Cancel during either slide animation is dropped, so the user cannot interrupt the
        // slide-in or start a second slide-out.
        if (!isAnimationRunning) {
            super.cancel();
            animateOut();
            AnalyticKit.photoEditBeauty("cancel", from, beautyPresenter.getFaceCount() > 0 ? 1 : 0,
                    beautyPresenter.getFaceCount(), mediaId, beautyBar.getCurrentBeautyLevel());
        }
    }

    @Override
    public Bitmap getActionResult(Bitmap bmp, EditorAction action, boolean hqPic) {
        // Synchronous render with the action's intensity; the cast throws ClassCastException for
        // any action that is not a BeautyAction.
        return beautyPresenter.beautyBitmapSync(bmp, ((BeautyAction) action).intensity);
    }

    @Override
    public void onSelect(int level) {
        showOrHideContrast(level);
        startBeauty(level);
    }

    @Override
    public void setEditorAction(EditorAction editorAction) {
        if (editorAction instanceof BeautyAction) {
            BeautyAction beautyAction = (BeautyAction) editorAction;
            // Restores the bar to a saved level; other action types are ignored.
            beautyBar.setBeautyLevel(beautyAction.beautyLevel);
        }
    }

    @Override
    protected boolean canRecycleBitmap(Bitmap bitmap) {
        // Returns false only for functionBitmap, which later renders and the contrast view keep
        // reading.
        return bitmap != functionBitmap;
    }

    public void logCompare() {
        AnalyticKit.photoEditBeauty("compare", from, beautyPresenter.getFaceCount() > 0 ? 1 : 0,
                beautyPresenter.getFaceCount(), mediaId);
    }

    private void showOrHideContrast(int level) {
        // Level 0 hides the contrast button; any positive level shows it.
        contrastBtn.setVisibility(level > 0 ? View.VISIBLE : View.GONE);
    }

    private void doContrast(boolean show) {
        // Both bitmaps must exist and be unrecycled; otherwise the press leaves the image as it
        // is.
        if (!isNullOrRecycled(functionBitmap) && !isNullOrRecycled(beautyPresenter.getProcessedBitmap())) {
            photoView.setImageBitmap(show ? functionBitmap : beautyPresenter.getProcessedBitmap());
        }
    }

    private boolean isNullOrRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    private void unsubscribeBeauty() {
        if (beautySubscriber != null && !beautySubscriber.isUnsubscribed()) {
            beautySubscriber.unsubscribe();
        }
    }

    private void startBeauty(int level) {
        // Dropping the previous subscription keeps a slower render for an older level from
        // overwriting the newer result.
        unsubscribeBeauty();
        beautySubscriber = new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure only a toast is shown and the displayed image stays as it was.
                Toast.makeText(getContext(), "failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Bitmap bitmap) {
                if (bitmap != null) {
                    // The previously displayed bitmap is swapped out before it is recycled;
                    // canRecycleBitmap spares functionBitmap, which low intensities return
                    // unchanged.
                    Bitmap oldBitmap = getOldBitmapFromImageView(photoView);
                    photoView.setImageBitmap(bitmap);
                    recycleBitmap(oldBitmap);
                }
                // The flag is cleared after the first result, even when that result is null.
                if (needBiling) {
                    startBiling();
                    needBiling = false;
                }
            }
        };
        // Rendering runs on the io scheduler and results arrive on the main thread, where
        // photoView may be touched.
        beautyPresenter.beautyBitmap(functionBitmap, BeautyAction.level2Intensity(level))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(beautySubscriber);
    }

    private void startBiling() {
        bilingView.setVisibility(View.VISIBLE);
        AnimationDrawable drawable = null;
        try {
            // If the drawable cannot be loaded, the error is printed and no sparkle is shown.
            drawable = (AnimationDrawable) bilingView.getResources().getDrawable(R.drawable.biling_effects);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (drawable != null) {
            bilingView.setImageDrawable(drawable);
            // Stopping first makes an already running drawable restart from its first frame.
            drawable.stop();
            drawable.start();

            // Sums the frame durations for one cycle, for example 10 frames of 50 ms give a 500 ms
            // delay before the view is hidden.
            int totalDuration = 0;
            for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
                totalDuration += drawable.getDuration(i);
            }

            final AnimationDrawable finalDrawable = drawable;
            bilingView.postDelayed(() -> {
                finalDrawable.stop();
                bilingView.setImageDrawable(null);
                bilingView.setVisibility(View.GONE);
            }, totalDuration);
        }
    }

    /**
     * 动画加载：布局宽高需onMeasure之后才会有。getMeasuredWidth和getWidth，getMeasuredHeight和getHeight有的时候会一样（onMeasure
     * 时使用），在某些点时
     * 是不一致的。
     */
    private void animateIn() {
        confirmBtn.setVisibility(View.VISIBLE);
        beautyBar.setVisibility(View.VISIBLE);
        detailBar.setVisibility(View.VISIBLE);

        int bottomBarHeight;
        // A height of 0 means the bar is not laid out yet, so it is measured without constraints
        // to get its natural height.
        if (bottomBar.getHeight() == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            bottomBar.measure(widthSpec, heightSpec);
            bottomBarHeight = bottomBar.getMeasuredHeight();
        } else {
            bottomBarHeight = bottomBar.getHeight();
        }

        int detailBarWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int detailBarHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        detailBar.measure(detailBarWidth, detailBarHeight);
        this.detailBarHeight = detailBar.getMeasuredHeight();     //此时detailBar的宽高可能还是为0

        // Requires the drawable set in onShow; a null drawable would throw here.
        int imageHeight = photoView.getDrawable().getIntrinsicHeight();
        int imageWidth = photoView.getDrawable().getIntrinsicWidth();
        int screenHeight = ViewUtils.getScreenHeight(getContext());
        int screenWidth = ViewUtils.getScreenWidth(getContext());
        // Scales the image height to the screen width, for example a 3000x4000 image on a
        // 1080-wide screen gives 4000*1080/3000 = 1440.
        if (imageWidth != 0) {
            imageHeight = imageHeight * screenWidth / imageWidth;
        }
        // Blank space above the scaled image, for example (1920 - 1440) / 2 = 240; a taller image
        // gives 0.
        int spaceHeight = (screenHeight - imageHeight) / 2;
        if (spaceHeight < 0) {
            spaceHeight = 0;
        }
        // The photo is lifted by the extra height of the detail bar over the bottom bar, capped at
        // the blank space: 300 - 150 = 150 stays 150 against 240.
        imageOffset = this.detailBarHeight - bottomBarHeight;
        if (spaceHeight < imageOffset) {
            imageOffset = spaceHeight;
        }

        // The detail bar rises from one full height below, the contrast area shifts by the height
        // difference of the two bars, and the photo lifts by imageOffset, all at once.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(detailBar, "translationY",
                this.detailBarHeight, 0))
                .with(ObjectAnimator.ofFloat(contrastLayout, "translationY", 0, bottomBarHeight - this.detailBarHeight))
                .with(ObjectAnimator.ofFloat(photoView, "translationY", 0, -imageOffset));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cleared before the render starts so cancel works again once the panel is in
                // place.
                isAnimationRunning = false;
                startBeauty(beautyBar.getCurrentBeautyLevel());             //在view显示之后再进行美颜
            }
        });
        // The slide-in takes 150 ms and the slide-out 300 ms.
        animatorSet.setDuration(150);
        animatorSet.start();
        isAnimationRunning = true;
    }

    private void animateOut() {
        // The host's bottom bar is shown again before the panel slides away.
        bottomBar.setVisibility(View.VISIBLE);

        int bottomBarHeight;
        if (bottomBar.getHeight() == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            bottomBar.measure(widthSpec, heightSpec);
            bottomBarHeight = bottomBar.getMeasuredHeight();
        } else {
            bottomBarHeight = bottomBar.getHeight();
        }

        // The laid-out height is preferred; measuring is the fallback for a detail bar not yet
        // laid out.
        detailBarHeight = detailBar.getHeight();
        if (detailBarHeight == 0) {
            int detailBarWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // This local variable holds a MeasureSpec, not a height; the measured height goes into
            // the field below.
            int detailBarHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            detailBar.measure(detailBarWidth, detailBarHeight);
            this.detailBarHeight = detailBar.getMeasuredHeight();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Runs each translation of animateIn backwards, ending at 0.
        animatorSet.play(ObjectAnimator.ofFloat(detailBar, "translationY", 0, detailBarHeight))
                .with(ObjectAnimator.ofFloat(contrastLayout, "translationY", bottomBarHeight - detailBarHeight, 0))
                .with(ObjectAnimator.ofFloat(photoView, "translationY", -imageOffset, 0));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimationRunning = false;
                // Runs on both the confirm and the cancel path, so the listener gets cancel and
                // hide after a confirm too.
                setVisibility(View.GONE);
                notifyCancel();
                notifyHide();
            }
        });
        animatorSet.setDuration(300);
        animatorSet.start();
        isAnimationRunning = true;
    }
}
