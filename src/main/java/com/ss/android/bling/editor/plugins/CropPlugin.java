/*
 * Runs the editor's crop screen. The bitmap is shown in a GestureCropImageView, where the user can
 * pick a fixed or free aspect ratio, turn the crop rect by 90 degrees, or fine-rotate the image
 * with a scroll wheel. On confirm, the crop parameters are collected into a CropAction, a preview
 * is rendered with CropUtils and the action goes to the listener through notifyConfirm. hasCropped
 * records whether anything changed, so a confirm with no change behaves like cancel. Entering and
 * leaving both run shrinkAnimation, which morphs editorPreview between the full content bounds and
 * the crop rect while the crop view is hidden.
 */
package com.ss.android.bling.editor.plugins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.bling.R;
import com.ss.android.bling.analytics.AnalyticKit;
import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.editor.util.CropUtils;
import com.ss.android.bling.editor.view.GestureCropImageView;
import com.ss.android.bling.editor.view.TransformImageView;
import com.ss.android.bling.editor.view.widget.HorizontalProgressWheelView;
import com.ss.android.bling.ui.widget.IconView;

public class CropPlugin extends NotifyEditorPlugin {

    /**
     * Divisor for wheel scroll deltas, so a scroll delta of 50 rotates the image by 5 degrees.
     */
    private static final int ROTATE_WIDGET_SENSITIVITY_COEFFICIENT = 10;

    @BindView(R.id.cancel_btn) IconView cancelBtn;
    @BindView(R.id.confirm_btn) IconView confirmBtn;
    @BindView(R.id.editor_preview) ImageView editorPreview;

    @BindView(R.id.gesture_crop_image_view) GestureCropImageView gestureCropImageView;

    @BindView(R.id.text_view_rotate) TextView textViewRotateAngle;
    @BindView(R.id.rotate_btn) ImageView rotateBtn;
    @BindView(R.id.reset_btn) TextView resetBtn;
    @BindView(R.id.ratio_btn) TextView ratioBtn;
    @BindView(R.id.ratio_bar) LinearLayout ratioBar;
    @BindView(R.id.tv_ratio_free) TextView tvRatioFree;
    @BindView(R.id.tv_ratio_11) AppCompatTextView tvRatio11;
    @BindView(R.id.tv_ratio_43) TextView tvRatio43;
    @BindView(R.id.tv_ratio_34) TextView tvRatio34;
    @BindView(R.id.tv_ratio_916) TextView tvRatio916;
    @BindView(R.id.tv_ratio_169) TextView tvRatio169;
    @BindView(R.id.modify_detail_bar) LinearLayout detailBar;
    @BindView(R.id.wheel_bar) HorizontalProgressWheelView horizontalProgressWheelView;
    @BindView(R.id.rotate_bar) View rotateBar;

    /**
     * Stored only by onShow and read by the confirm handler to render the preview; prepare does
     * not set it.
     */
    private Bitmap originalBitmap;
    /**
     * Set whenever an animation starts and cleared only when the entry animation ends; while it is
     * set, cancel does nothing.
     */
    private boolean isAnimationRunning;
    /**
     * Set by rotation, scaling, a fixed ratio pick, the 90-degree button or the end of a wheel
     * scroll. Cleared by resetCrop and by setEditorAction with a non-crop action. Choosing the
     * free ratio does not set it.
     */
    private boolean hasCropped;
    /**
     * Page tag passed unchanged to every AnalyticKit.photoEditCrop call.
     */
    private String from;

    public CropPlugin(String pageFrom, PluginListener listener) {
        super(listener);
        from = pageFrom;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup contentParent, Bundle savedInstanceState) {
        setContentView(inflater, contentParent, R.layout.editor_crop_plugin, R.id.crop_plugin);
        // Views must be bound before any listener below is attached, and the plugin stays
        // invisible until onShow.
        ButterKnife.bind(this, getContentView());
        setVisibility(View.INVISIBLE);

        // Rotation here comes from the wheel and the rotate button below, not from the view's own
        // rotate setting.
        gestureCropImageView.setRotateEnabled(false);
        // Any rotate or scale reported by the view counts as an edit; rotation also refreshes the
        // angle label.
        gestureCropImageView.setTransformImageListener(new TransformImageView.TransformImageListener() {
            @Override
            public void onRotate(float currentAngle) {
                setRotateAngleText(currentAngle);
                hasCropped = true;
            }

            @Override
            public void onScale(float currentScale) {
                hasCropped = true;
            }
        });

        // cancel resets the crop only when no animation is running, so the extra resetCrop makes
        // the reset happen even when cancel is ignored.
        cancelBtn.setOnClickListener(view -> {
            cancel();
            resetCrop();
        });

        confirmBtn.setOnClickListener(view -> {
            if (!hasCropped) {
                // 未进行编辑直接返回
                cancel();
            } else {
                CropAction result = new CropAction();
                // The view writes its current crop state into the empty action.
                gestureCropImageView.fetchCropParams(result);

                // If rendering the preview fails, the error is only printed: editorPreview keeps
                // its old image and the confirm still goes ahead.
                try {
                    // preview
                    Bitmap bitmap = CropUtils.cropImage(originalBitmap, result, false);
                    updatePreviewImage(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The view commits the change and the listener receives the action; only then does
                // the exit animation carry the preview from the crop rect back to full size.
                gestureCropImageView.confirmChange(result);
                notifyConfirm(result);
                animateOut();
                AnalyticKit.photoEditCrop("confirm", from);
            }
        });

        rotateBtn.setOnClickListener(v -> {
            // Turns the crop rect, not the image, by a quarter turn.
            gestureCropImageView.rotateCropRect(90f);
            hasCropped = true;
        });

        resetBtn.setOnClickListener(v -> {
            // Besides resetting the crop, the ratio selection goes back to free and the ratio bar
            // is hidden.
            resetCrop();
            clearRatioSelect();
            tvRatioFree.setSelected(true);
            ratioBar.setVisibility(View.INVISIBLE);
        });

        // A clickable bar consumes taps on its empty space, so they do not reach the views beneath
        // it.
        ratioBar.setClickable(true);
        ratioBtn.setOnClickListener(v -> {
            ratioBar.setVisibility(ratioBar.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        });

        tvRatioFree.setSelected(true);
        // Each fixed-ratio handler repeats the same steps with a width/height value, for example
        // 4:3 → 1.33 and 9:16 → 0.56. Only the angle label is set to 0; the view's angle is not
        // changed. The handler then locks the ratio, updates the button text, selects itself and
        // marks the crop as edited.
        tvRatio11.setOnClickListener(v -> {
            setRotateAngleText(0);
            gestureCropImageView.setFixedRatio(true);
            gestureCropImageView.setFixedAspectRatio(1);
            ratioBar.setVisibility(View.INVISIBLE);
            ratioBtn.setText(String.format("%s: 1:1", getContext().getString(R.string.editor_info_aspectRatio)));
            clearRatioSelect();
            tvRatio11.setSelected(true);
            hasCropped = true;
        });
        tvRatio34.setOnClickListener(v -> {
            setRotateAngleText(0);
            gestureCropImageView.setFixedRatio(true);
            gestureCropImageView.setFixedAspectRatio(0.75f);
            ratioBar.setVisibility(View.INVISIBLE);
            ratioBtn.setText(String.format("%s: 3:4", getContext().getString(R.string.editor_info_aspectRatio)));
            clearRatioSelect();
            tvRatio34.setSelected(true);
            hasCropped = true;
        });
        tvRatio43.setOnClickListener(v -> {
            setRotateAngleText(0);
            gestureCropImageView.setFixedRatio(true);
            gestureCropImageView.setFixedAspectRatio(1.33f);
            ratioBar.setVisibility(View.INVISIBLE);
            ratioBtn.setText(String.format("%s: 4:3", getContext().getString(R.string.editor_info_aspectRatio)));
            clearRatioSelect();
            tvRatio43.setSelected(true);
            hasCropped = true;
        });
        tvRatio916.setOnClickListener(v -> {
            setRotateAngleText(0);
            gestureCropImageView.setFixedRatio(true);
            gestureCropImageView.setFixedAspectRatio(0.56f);
            ratioBar.setVisibility(View.INVISIBLE);
            ratioBtn.setText(String.format("%s: 9:16", getContext().getString(R.string.editor_info_aspectRatio)));
            clearRatioSelect();
            tvRatio916.setSelected(true);
            hasCropped = true;
        });
        tvRatio169.setOnClickListener(v -> {
            setRotateAngleText(0);
            gestureCropImageView.setFixedRatio(true);
            gestureCropImageView.setFixedAspectRatio(1.77f);
            ratioBar.setVisibility(View.INVISIBLE);
            ratioBtn.setText(String.format("%s: 16:9", getContext().getString(R.string.editor_info_aspectRatio)));
            clearRatioSelect();
            tvRatio169.setSelected(true);
            hasCropped = true;
        });
        // Free mode turns the lock off and passes a ratio of 0. Unlike the fixed ratios, it
        // neither resets the angle label nor sets hasCropped.
        tvRatioFree.setOnClickListener(v -> {
            gestureCropImageView.setFixedRatio(false);
            gestureCropImageView.setFixedAspectRatio(0);
            ratioBar.setVisibility(View.INVISIBLE);
            clearRatioSelect();
            tvRatioFree.setSelected(true);
            ratioBtn.setText(R.string.editor_info_aspectRatio);
        });

        // The wheel drives rotation in three phases. At start, running animations are cancelled
        // and rotate mode is entered. Each scroll step adds delta / 10 degrees. At the end, rotate
        // mode is left, the image is fitted back to the crop bounds and the crop counts as edited.
        horizontalProgressWheelView.setScrollingListener(new HorizontalProgressWheelView.ScrollingListener() {

            @Override
            public void onScrollStart() {
                gestureCropImageView.cancelAllAnimations();
                gestureCropImageView.setIsRotateMode(true);
            }

            @Override
            public void onScroll(float delta, float totalDistance) {
                gestureCropImageView.postRotate(delta / ROTATE_WIDGET_SENSITIVITY_COEFFICIENT);
            }

            @Override
            public void onScrollEnd() {
                gestureCropImageView.setIsRotateMode(false);
                gestureCropImageView.setImageToWrapCropBounds();
                gestureCropImageView.invalidate();
                hasCropped = true;
            }
        });
    }

    /**
     * Deselects all six ratio options so the caller can select exactly one afterwards.
     */
    private void clearRatioSelect() {
        tvRatioFree.setSelected(false);
        tvRatio11.setSelected(false);
        tvRatio43.setSelected(false);
        tvRatio34.setSelected(false);
        tvRatio916.setSelected(false);
        tvRatio169.setSelected(false);
    }

    @Override
    public void prepare(Bitmap originalBitmap) {
        gestureCropImageView.setImageBitmap(originalBitmap);
        editorPreview.setImageBitmap(originalBitmap);
    }

    @Override
    public void onShow(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
        gestureCropImageView.setImageBitmap(originalBitmap);
        setVisibility(View.VISIBLE);
        clearRatioSelect();
        tvRatioFree.setSelected(true);
        ratioBar.setVisibility(View.INVISIBLE);
        ratioBtn.setText(R.string.editor_info_aspectRatio);
        animateIn();
        AnalyticKit.photoEditCrop("enter", from);
    }

    @Override
    public void setEditorAction(EditorAction action) {
        if (action == null || !(action instanceof CropAction)) {
            ratioBtn.setText(R.string.editor_info_aspectRatio);
            setRotateAngleText(0);
            gestureCropImageView.setFixedRatio(false);
            gestureCropImageView.setFixedAspectRatio(0);
            gestureCropImageView.confirmChange();
            hasCropped = false;
        } else {
            gestureCropImageView.updateCropParams((CropAction) action);
        }
    }

    @Override
    public void cancel() {
        if (!isAnimationRunning) {
            super.cancel();
            resetCrop();
            animateOut();
            AnalyticKit.photoEditCrop("cancel", from);
        }
    }

    @Override
    public Bitmap getActionResult(Bitmap bitmap, EditorAction editorAction, boolean saveAction) {
        return null;
    }

    public void updatePreviewImage(Bitmap bitmap) {
        editorPreview.setImageBitmap(bitmap);
    }

    /**
     * Rotates by the negative of the current angle before reset, so an angle of 30 becomes
     * postRotate(-30). The ratio button text returns to its default, but the ratio option
     * selection is left unchanged.
     */
    private void resetCrop() {
        ratioBtn.setText(R.string.editor_info_aspectRatio);
        setRotateAngleText(0);
        gestureCropImageView.setFixedRatio(false);
        gestureCropImageView.postRotate(-gestureCropImageView.getCurrentAngle());
        gestureCropImageView.reset();
        hasCropped = false;
    }

    /**
     * In Java -0f == 0f is true, so assigning the literal replaces negative zero, which
     * String.format would otherwise print with a minus sign.
     */
    private void setRotateAngleText(float rotateAngle) {
        // 将 -0 显示为 0
        if (rotateAngle == 0f)
            rotateAngle = 0f;
        textViewRotateAngle.setText(String.format(getContext().getResources().getString(R.string.editor_info_rotation), rotateAngle));
    }

    private void animateIn() {
        shrinkAnimation(true);
    }

    private void animateOut() {
        shrinkAnimation(false);
    }

    /**
     * shrink true moves the preview from full size onto the crop rect, and false moves it back.
     * The start bounds are grown to the content view's aspect ratio, so scaling never stretches
     * the preview. Example: content 1000x1500 and crop 600x600 take the else branch, giving
     * startScale 0.6 and a scaled height of 900, so top moves up by (900 - 600) / 2 = 150.
     */
    private void shrinkAnimation(final boolean shrink) {

        // 尚未布局时高度为0，此时手动测量
        int detailBarHeight = detailBar.getHeight();
        // The measured height is used as the slide distance for the detail bar.
        if (detailBarHeight == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            detailBar.measure(w, h);
            detailBarHeight = detailBar.getMeasuredHeight();
        }

        Rect startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();
        Point cropGlobalOffset = new Point();

        // The call fills cropGlobalOffset with the view's screen offset; startBounds is then
        // overwritten with the crop rect shifted by that offset.
        gestureCropImageView.getGlobalVisibleRect(startBounds, cropGlobalOffset);
        RectF cropRect = gestureCropImageView.getRelativeCropRect();
        Rect crop = new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
        crop.offset(cropGlobalOffset.x, cropGlobalOffset.y);
        startBounds.set(crop);
        getContentView().getGlobalVisibleRect(finalBounds, globalOffset);

        // Adjust the start bounds to be the same aspect ratio as the final bounds using the
        // "center crop" technique. This prevents undesirable stretching during the animation.
        // Also calculate the start scaling factor.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        // Both rects are moved into the content view's own coordinates, the space in which
        // editorPreview's X and Y are set.
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        final float startScale;
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            // Extend start bounds horizontally
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
        } else {
            // Extend start bounds vertically
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
        }

        // editorPreview 以左上角为缩放中心
        editorPreview.setPivotX(0f);
        // With the pivot at the top-left corner, setting X and Y places that corner exactly at the
        // bounds' left and top under any scale.
        editorPreview.setPivotY(0f);

        // The crop view stays hidden while the preview animates, and the end listener decides
        // which of the two views remains.
        gestureCropImageView.setVisibility(View.GONE);
        editorPreview.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();

        if (shrink) {
            // Entry animators give only end values, so the preview starts from its current
            // position and scale; the detail bar slides up by its own height.
            detailBar.setVisibility(View.VISIBLE);
            rotateBar.setVisibility(View.VISIBLE);
            animatorSet.play(ObjectAnimator.ofFloat(detailBar, "translationY", detailBarHeight, 0))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.X, startBounds.left))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.Y, startBounds.top))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_X, startScale))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_Y, startScale));
        } else {
            // Exit animators give both ends, taking the preview from the crop rect back to full
            // content bounds at scale 1.
            animatorSet.play(ObjectAnimator.ofFloat(detailBar, "translationY", 0, detailBarHeight))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.X, startBounds.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.Y, startBounds.top, finalBounds.top))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_X, startScale, 1f))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_Y, startScale, 1f));
        }

        animatorSet.setDuration(150);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After entry, the live crop view returns. After exit, the bars and plugin are
                // hidden, and the listener gets cancel and then hide, including after a confirm.
                if (shrink) {
                    editorPreview.setVisibility(View.GONE);
                    gestureCropImageView.setVisibility(View.VISIBLE);
                    setVisibility(View.VISIBLE);
                    isAnimationRunning = false;
                } else {
                    detailBar.setVisibility(View.GONE);
                    rotateBar.setVisibility(View.GONE);
                    setVisibility(View.GONE);
                    notifyCancel();
                    notifyHide();
                }
            }
        });

        animatorSet.start();
        // The flag is raised after start() and cleared in the end listener only for entry.
        isAnimationRunning = true;

    }

}
