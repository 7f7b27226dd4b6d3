/*
 * Binds the editor activity's views to a set of PublishSubject streams and runs the animations
 * that show and hide the top and bottom tool bars. Each button click emits a null item on its own
 * subject for subscribers to react to. The three open animations emit on a matching finished
 * subject once the bars have slid away. initUI has to run first, since it looks up every view,
 * including the two bars that fadeToolBars and openAnimation drive.
 */
package com.ss.android.bling.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.bling.R;
import com.ss.android.bling.ui.base.Screen;
import com.ss.android.bling.ui.widget.IconView;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class EditorScreen extends Screen {
    ImageView editorPreview;
    IconView undoBtn;
    IconView redoBtn;
    TextView saveBtn;
    TextView contrastBtn;
    View contrastLayout;
    private RelativeLayout topBar;
    private LinearLayout bottomBar;
    View filterLayout;
    View cropLayout;
    View beautyLayout;
    View blingLayout;

    /**
     * Click events. Each one emits null, since the item type is Void and only the arrival matters.
     */
    PublishSubject<Void> quitEvent = PublishSubject.create();
    PublishSubject<Void> saveEvent = PublishSubject.create();
    PublishSubject<Void> redoEvent = PublishSubject.create();
    PublishSubject<Void> undoEvent = PublishSubject.create();
    PublishSubject<Void> filterEvent = PublishSubject.create();
    PublishSubject<Void> beautyEvent = PublishSubject.create();
    PublishSubject<Void> blingEvent = PublishSubject.create();
    PublishSubject<Void> cropEvent = PublishSubject.create();

    /**
     * Emitted only at the end of an opening animation, once both bars are GONE, so listeners know
     * the bars are out of the way.
     */
    PublishSubject<Void> openFilterFinishedEvent = PublishSubject.create();
    PublishSubject<Void> openBeautyFinishedEvent = PublishSubject.create();
    PublishSubject<Void> openCropFinishedEvent = PublishSubject.create();

    /**
     * Chooses the icon and label of the beauty button in initUI.
     */
    private boolean isSelfie;

    private EditorActivity activity;

    public EditorScreen(EditorActivity activity, boolean isSelfie){
        this.activity = activity;
        this.isSelfie = isSelfie;
    }

    /**
     * Looks views up in the activity's content, so results are null until the activity has set its
     * layout.
     */
    public View findViewById(int viewId){
        return activity.findViewById(viewId);
    }

    void initUI(){
        // Hides the status bar for the editing session.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        editorPreview = (ImageView) findViewById(R.id.editor_preview);

        // 取消按钮
        View quitBtn = findViewById(R.id.cancel_action);
        quitBtn.setOnClickListener(v -> {
            quitEvent.onNext(null);
        });

        // 保存按钮
        saveBtn = (TextView) findViewById(R.id.save_action);
        saveBtn.setEnabled(false);
        saveBtn.setOnClickListener(v -> {
            saveEvent.onNext(null);
        });

        // 撤销按钮
        undoBtn = (IconView) findViewById(R.id.undo_btn);
        undoBtn.setEnabled(false);
        undoBtn.setOnClickListener(view -> {
            undoEvent.onNext(null);
        });

        // 重做按钮
        redoBtn = (IconView) findViewById(R.id.redo_btn);
        redoBtn.setEnabled(false);
        redoBtn.setOnClickListener(view -> {
            redoEvent.onNext(null);
        });

        // 原图按钮
        contrastBtn = (TextView) findViewById(R.id.contrast_btn);
        contrastLayout = findViewById(R.id.contrast_layout);

        // 顶部栏
        topBar = (RelativeLayout) findViewById(R.id.top_bar);

        // 底部栏
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);

        // 滤镜按钮
        filterLayout = findViewById(R.id.filter_layout);
        filterLayout.setOnClickListener(v ->{
            filterEvent.onNext(null);
        });

        // 裁剪按钮
        cropLayout = findViewById(R.id.crop_layout);
        cropLayout.setOnClickListener(v ->{
            cropEvent.onNext(null);
        });

        // 美颜按钮，自拍图与普通图的图标和文字不同
        beautyLayout = findViewById(R.id.beauty_layout);
        if(isSelfie){
            ((ImageView)beautyLayout.findViewById(R.id.image)).setImageResource(R.drawable.meiyan_titlebar_normal);
            ((TextView)beautyLayout.findViewById(R.id.text)).setText(R.string.editor_nav_autoFaceBeauty);
        }else {
            ((ImageView)beautyLayout.findViewById(R.id.image)).setImageResource(R.drawable.ic_editor_prettify);
            ((TextView)beautyLayout.findViewById(R.id.text)).setText(R.string.editor_nav_autoBeauty);
        }
        beautyLayout.setOnClickListener(v->{
            beautyEvent.onNext(null);
        });

        // bling按钮
        blingLayout = findViewById(R.id.bling_layout);
        blingLayout.setOnClickListener(v->{
            blingEvent.onNext(null);
        });
    }

    void fadeToolBars(boolean show, Action1<Void> endCallback) {
        float srcAlpha = show ? 0f : 1f;
        float destAlpha = show ? 1f : 0f;

        // Bars must be visible before a fade-in starts, or the fade would play on views that are
        // not drawn. When hiding, GONE is set only after the fade ends so the fade can be seen.
        if (show) {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }

        // 顶部栏与底部栏的渐显/渐隐动画
        AnimatorSet fadeAnim = new AnimatorSet();
        fadeAnim.play(ObjectAnimator.ofFloat(topBar, "alpha", srcAlpha, destAlpha))
                .with(ObjectAnimator.ofFloat(bottomBar, "alpha", srcAlpha, destAlpha));
        // Both alpha animations run together for 150 ms. The optional callback fires only after
        // the visibility change at the end.
        fadeAnim.setDuration(150);
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    topBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
                if(endCallback != null){
                    endCallback.call(null);
                }
            }
        });
        fadeAnim.start();
    }

    /**
     * Each tool's open or close routes through openAnimation with that tool's own finished
     * subject.
     */
    void openFilterAnimation(boolean open) {
        openAnimation(open, openFilterFinishedEvent);
    }

    void openCropAnimation(boolean open) {
        openAnimation(open, openCropFinishedEvent);
    }

    void openBeautyLayoutAnimation(boolean open) {
        openAnimation(open, openBeautyFinishedEvent);
    }

    void openAnimation(final boolean open, PublishSubject<Void> publishSubject) {
        // Closing makes both bars visible first, since an earlier open left them GONE.
        if (open == false) {
            bottomBar.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
        }

        int translationY;
        // A bar that is GONE or not yet laid out reports height 0, so it is measured with no size
        // limit to get its natural height. For example, a measured height of 180 px makes the
        // opening slide run from 0 to 180 and the closing slide from 180 back to 0.
        if (bottomBar.getHeight() == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            bottomBar.measure(w, h);
            translationY = bottomBar.getMeasuredHeight();
        } else {
            translationY = bottomBar.getHeight();
        }

        float srcAlpha = open ? 1f : 0f;
        float destAlpha = open ? 0f : 1f;

        AnimatorSet toolsViewAnim = new AnimatorSet();
        toolsViewAnim.setDuration(150);
        // Opening fades the top bar out and slides the bottom bar down by its own height. When
        // done, both bars become GONE and the finished subject emits.
        if (open) {
            toolsViewAnim.play(ObjectAnimator.ofFloat(topBar, "alpha", srcAlpha, destAlpha))
                    .with(ObjectAnimator.ofFloat(bottomBar, "translationY", 0f, translationY));

            toolsViewAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomBar.setVisibility(View.GONE);
                    topBar.setVisibility(View.GONE);

                    publishSubject.onNext(null);
                }
            });
            toolsViewAnim.start();

        } else {
            // Closing reverses this: the top bar fades back in and the bottom bar slides back to
            // translation 0. No event is emitted.
            toolsViewAnim.play(ObjectAnimator.ofFloat(topBar, "alpha", srcAlpha, destAlpha))
                    .with(ObjectAnimator.ofFloat(bottomBar, "translationY", translationY, 0f));

            toolsViewAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            toolsViewAnim.start();
        }

    }
}
