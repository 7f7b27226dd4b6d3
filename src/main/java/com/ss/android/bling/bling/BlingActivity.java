/*
 * Lets the user apply effect templates to a single local JPEG or PNG image, preview each result,
 * compare it with the original by touch and save it for sharing. onCreate checks the intent's
 * media and wires the views. It then loads the preview with Glide and uploads the image through
 * BlingPresenter; when the upload succeeds, getCategories fills the tab strip and the template
 * list. Tapping a template shows a progress dialog and calls getSpec, which ends in
 * setShowDrawable on success or a toast on failure, and both of these dismiss the dialog. Template
 * work started through cancelableConnect, and the 1080p download target, are dropped by cancel(),
 * which runs when the dialog is cancelled and in onDestroy.
 */
package com.ss.android.bling.bling;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ss.android.bling.R;
import com.ss.android.bling.analytics.AnalyticKit;
import com.ss.android.bling.api.ApiUtils;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.api.response.NUploadedMediaResultResponse;
import com.ss.android.bling.glide.transformations.FaceBeautificationCache;
import com.ss.android.bling.share.ShareActivity;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.ui.widget.PagerSlidingTabStrip;
import com.ss.android.bling.utils.ActivityMapper;
import com.ss.android.bling.utils.ELog;
import com.ss.android.bling.utils.Lists;
import com.ss.android.bling.utils.MediaInfo;

import lorriren.model.data.Card;
import lorriren.presentation.glide.GlideUtils;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import solid.rx.EventConnector;
import solid.util.ActivityUtils;
import solid.util.DialogUtils;
import solid.util.FileUtils;
import solid.util.ViewUtils;

public class BlingActivity extends BaseActivity {
    /**
     * Stores the media and the source tag under the two extra keys that onCreate reads back, then
     * hands the view/name pair to BaseActivity's startActivity overload.
     */
    public static void newInstance(BaseActivity activity, MediaInfo mediaInfo, String from, Pair<View, String> pairs) {
        Intent intent = new Intent(activity, BlingActivity.class);
        intent.putExtra(IMAGE_MEDIA_INFO, mediaInfo);
        intent.putExtra(FROM, from);

        activity.startActivity(intent, pairs);
    }

    private static final String IMAGE_MEDIA_INFO = "image_media_info";
    private static final String FROM = "from";
    private MediaInfo mediaInfo;

    /**
     * Source tag taken from the intent; it is only reported to analytics on entry.
     */
    public String from;
    private RecyclerView recyclerView;
    private ImageView imageView;

    private CategoryAdapter categoryAdapter;
    private BlingAdapter blingAdapter;
    private View more;
    private View down;
    private View empty;
    private LinearLayout templateLayout;

    /**
     * Template most recently tapped; set by getSpec before any request starts, so the error and
     * success handlers report the template being processed.
     */
    private NTemplateResponse.Template currentTemplate;
    private PagerSlidingTabStrip slidingTabStrip;
    /**
     * Full template lists keyed by tab name, filled in getCategories; the multi-line grid reads
     * from here and falls back to the tab's own templates when a name is absent.
     */
    private Map<String, List<NTemplateResponse.Template>> allSections;
    private View save;
    /**
     * True while the template area is the horizontal 100dp strip, false while it is the 5-column
     * grid; it decides list capping, header display and the visibility of "more".
     */
    private boolean isSingleLineMode;
    /**
     * Preview as first loaded by Glide, captured in the request listener; the compare touch shows
     * it and it is the fallback when no effect exists yet.
     */
    private Drawable originalDrawable;
    /**
     * Last rendered effect; null until setShowDrawable runs, and the save button does nothing
     * while it is null.
     */
    private Drawable effectsDrawable;

    /**
     * Holds only subscriptions made through cancelableConnect, so cancel() can clear them without
     * touching the upload and category requests made with connect.
     */
    private final EventConnector cancelableSubscription = new EventConnector();
    private ProgressDialog progressDialog;
    private BlingUICategory.CategoryItem currentSelectItem;

    /**
     * Set after the first successful upload1080P, so later 1080p templates skip the upload and go
     * straight to fetching.
     */
    private boolean hasUpload1080p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bling);

        Intent intent = getIntent();
        mediaInfo = intent.getParcelableExtra(IMAGE_MEDIA_INFO);
        from = intent.getStringExtra(FROM);

        // A missing parcel means there is nothing to edit, so the screen closes before any view or
        // presenter is set up.
        if (mediaInfo == null) {
            Toast.makeText(this, "路劲解析失败", Toast.LENGTH_SHORT).show();
            finishThis();
            return;
        }

        // Only JPEG and PNG pass this check; any other MIME, or none at all, closes the screen
        // with a toast before the upload could start.
        String extension = FileUtils.guessMimeOfFile(mediaInfo.path);
        if (!(TextUtils.equals(extension, "image/jpeg") ||
            TextUtils.equals(extension, "image/png"))) {
            Toast.makeText(this, "文件格式不支持", Toast.LENGTH_SHORT).show();
            finishThis();
            return;
        }

        more = findViewById(R.id.more);
        more.setOnClickListener(view -> {
            multiLineLayout();
            if (currentSelectItem != null) {
                AnalyticKit.bling("clickAll", currentSelectItem.name);
            }
        });

        down = findViewById(R.id.down);
        down.setOnClickListener(view -> {
            singleLineLayout(true);
            AnalyticKit.bling("closeAll");
        });

        empty = findViewById(R.id.empty);
        templateLayout = findViewById(R.id.template_area);

        imageView = findViewById(R.id.preview_image);

        recyclerView = findViewById(R.id.details);
        blingAdapter = new BlingAdapter(recyclerView);
        recyclerView.setAdapter(blingAdapter);

        // we default single line
        singleLineLayout(false);

        findViewById(R.id.back).setOnClickListener(v -> {
            finishThis();
            if (currentTemplate != null) {
                AnalyticKit.bling("clickBack", blingPresenter.getMd5(), currentTemplate.id);
            }
        });

        save = findViewById(R.id.save);
        save.setEnabled(false);
        // Save stays disabled until setShowDrawable enables it after the first rendered effect, so
        // the callback also checks isEnabled and effectsDrawable.
        save.setOnClickListener(v -> {
            if (v.isEnabled()) {
                if (effectsDrawable != null) {
                    connect(blingPresenter.saveToFile(currentTemplate, effectsDrawable),
                            result -> {
                                ShareActivity.newInstance(this, result.getPath(), "effect", Pair.create((View) imageView, "image"));
                                // Runs only after saveToFile succeeds, when the saved file has
                                // already been handed to ShareActivity.
                                FaceBeautificationCache.clearBeautyCache();
                            }, throwable -> {
                                Toast.makeText(this, "保存文件失败!", Toast.LENGTH_LONG).show();
                            });

                    if (currentTemplate != null) {
                        AnalyticKit.bling("clickSave", blingPresenter.getMd5(), currentTemplate.id);
                        ApiUtils.saveTemplate(currentTemplate.id);
                    }
                }
            }
        });

        // Returning true on ACTION_DOWN keeps this view receiving the matching UP or CANCEL, which
        // restores the effect; returning false there would leave the original image showing.
        findViewById(R.id.contrast_layout).setOnTouchListener((v, event) -> {
            switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                doContrast(true);
                if (currentTemplate != null) {
                    AnalyticKit.bling("clickCompare", blingPresenter.getMd5(), currentTemplate.id);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                doContrast(false);
                return true;
            }
            return false;
        });
        // Passes a 30dp margin, converted to pixels, to enlarge the touch area of the small
        // compare control.
        ViewUtils.expandViewTouchDelegate(findViewById(R.id.contrast_layout), ViewUtils.dp2px(this, 30));

        slidingTabStrip = findViewById(R.id.category_layout);
        categoryAdapter = new CategoryAdapter();
        slidingTabStrip.setAdapter(categoryAdapter);
        // item click
        slidingTabStrip.setOnViewClickListener((v, position) -> {
            // Switching tabs replaces the list, toggles the empty view, recomputes the header and
            // scrolls back to the start, in whichever layout mode is active.
            currentSelectItem = (BlingUICategory.CategoryItem) categoryAdapter.getItem(position);

            List<NTemplateResponse.Template> layoutItems = getLayoutItems();
            blingAdapter.setItems(layoutItems);

            showEmptyTemplate(Lists.isEmpty(layoutItems));

            updateShowHeader();

            recyclerView.smoothScrollToPosition(0);
            blingAdapter.notifyDataSetChanged();
            AnalyticKit.bling("clickGroup", blingPresenter.getMd5(), currentSelectItem.getName());
        });

        // Created only after both validation steps pass; onDestroy null-checks it because an early
        // finish leaves it unset.
        blingPresenter = new BlingPresenter(this, mediaInfo);

        // The preview is loaded at the media's own size. The loaded drawable is also kept as
        // originalDrawable, because the compare button relies on it.
        Glide.with(this)
                .load(mediaInfo.uri)
                .apply(GlideUtils.getRequestOptionsCacheResource()
                    .override(mediaInfo.width, mediaInfo.height))
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide handle the failure itself; originalDrawable then
                    // stays null.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    // Returning false still lets Glide place the drawable into imageView; the
                    // listener only keeps a reference for the compare feature.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        originalDrawable = resource;
                        return false;
                    }
                }).into(imageView);

        // click
        blingAdapter.itemEvent().subscribe(item -> {
            // The dialog is shown first so every branch of getSpec has one to dismiss on success
            // or error.
            showProgressDialog();
            getSpec(item);
        });

        // request server
        connect(blingPresenter.upload(),
                this::getCategories,
                (throwable) -> {
                    Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                    if (currentTemplate != null) {
                        AnalyticKit.bling("processFailed", blingPresenter.getMd5(), currentTemplate.id, throwable.getMessage());
                    }
                });
        // Covers the upload and category load; getCategories dismisses it on both success and
        // failure.
        showProgressDialog();
        // Records this screen in the shared ActivityMapper field, alongside SEL_EFFECT, which
        // getCategories reads.
        ActivityMapper.TO_ACTIVITY = ActivityMapper.BLING_ACTIVITY;
        AnalyticKit.bling("enter", from);
    }

    /**
     * Strip mode: 100dp area, horizontal list of at most ten templates, header allowed, auto
     * scroll on. With animation, the area shrinks from 216dp, and "more" and the header are
     * updated only when the animation ends.
     */
    private void singleLineLayout(boolean needAnimation) {
        isSingleLineMode = true;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) templateLayout.getLayoutParams();
        layoutParams.height = ViewUtils.dp2px(this, 100);
        templateLayout.setLayoutParams(layoutParams);

        down.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        blingAdapter.setItems(getLayoutItems());
        blingAdapter.setShowHeader(false);
        blingAdapter.setAutoScrollView(true);
        blingAdapter.notifyDataSetChanged();

        if (needAnimation) {
            bottomAreaChangeAnimation(false);
        }
    }

    /**
     * Header appears only in strip mode and only when a tab is selected whose name is not "我的";
     * every other case clears it.
     */
    private void updateShowHeader() {
        if (isSingleLineMode) {
            if (currentSelectItem != null && !TextUtils.equals(currentSelectItem.getName(), "我的")) {
                blingAdapter.setShowHeader(true);
                return;
            }
        }
        blingAdapter.setShowHeader(false);
    }

    /**
     * Grid mode: shows "down", hides "more", switches to a 5-column grid with the tab's full list,
     * then animates the area from 100dp up to 216dp.
     */
    private void multiLineLayout() {
        isSingleLineMode = false;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) templateLayout.getLayoutParams();
        layoutParams.height = ViewUtils.dp2px(this, 100);
        templateLayout.setLayoutParams(layoutParams);

        more.setVisibility(View.GONE);
        down.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));

        blingAdapter.setItems(getLayoutItems());
        blingAdapter.setShowHeader(false);
        blingAdapter.setAutoScrollView(false);
        blingAdapter.notifyDataSetChanged();

        bottomAreaChangeAnimation(true);
    }

    /**
     * 获得当前tab的数据
     */
    private List<NTemplateResponse.Template> getLayoutItems() {
        List<NTemplateResponse.Template> layoutItems = null;
        if (currentSelectItem != null && allSections != null) {
            // Strip mode caps the list; for example, 14 templates give a subList view of indices 0
            // to 9, and 7 templates are used as they are.
            if (isSingleLineMode) { // max 10
                int size = currentSelectItem.templates.size();
                if (size > 10) { // 如果大于十个就截取十
                    layoutItems = currentSelectItem.templates.subList(0, 10);
                } else {
                    layoutItems = currentSelectItem.templates;
                }
            } else {
                // 在全部页面，取全部的数据
                if (!allSections.containsKey(currentSelectItem.getName())) {
                    layoutItems = currentSelectItem.templates;
                } else {
                    layoutItems = allSections.get(currentSelectItem.getName());
                }
            }
        }
        // Null when no tab is selected yet or categories have not loaded; callers pass it through
        // Lists.isEmpty or to the adapter as is.
        return layoutItems;
    }

    /**
     * Animates the template area height as dpMin + fraction × dpMiddle over 300ms: fraction 0
     * gives 100dp, 0.5 gives 158dp and 1 gives 216dp. true grows the area from 0 to 1, false
     * shrinks it from 1 to 0.
     */
    private void bottomAreaChangeAnimation(boolean down) {
        int dpMin = ViewUtils.dp2px(this, 100);
        int dpMiddle = ViewUtils.dp2px(this, 116);

        ValueAnimator valueAnimator;

        if (down) {
            valueAnimator = ObjectAnimator.ofFloat(0f, 1f);
        } else {
            valueAnimator = ObjectAnimator.ofFloat(1f, 0f);
        }

        valueAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            int height = (int) (fraction * dpMiddle + dpMin);

            LinearLayout.LayoutParams cacheLayoutParams = (LinearLayout.LayoutParams) templateLayout.getLayoutParams();
            cacheLayoutParams.height = height;
            templateLayout.setLayoutParams(cacheLayoutParams);
        });

        // Only the collapse path refreshes the header and "more" at the end, so they change after
        // the area has shrunk back to strip height.
        if (!down) {
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateShowHeader();
                    // Hides "more" when the current tab has no templates.
                    more.setVisibility(blingAdapter.isEmpty() ? View.GONE : View.VISIBLE);
                    blingAdapter.notifyDataSetChanged();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Shows the empty view in place of the list; "more" is visible only in strip mode with
     * templates, since the grid uses "down" instead.
     */
    private void showEmptyTemplate(boolean show) {
        empty.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(!show ? View.VISIBLE : View.GONE);
        more.setVisibility(show || !isSingleLineMode ? View.GONE : View.VISIBLE);
    }

    private BlingPresenter blingPresenter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Beauty cache is cleared both here and after a successful save.
        FaceBeautificationCache.clearBeautyCache();
        if (blingPresenter != null) {
            blingPresenter.unbind();
        }
        cancel();
    }

    /**
     * Templates flagged need_1080p go through the upload-then-fetch path; all others request a
     * cover spec directly.
     */
    private void getSpec(NTemplateResponse.Template template) {
        currentTemplate = template;
        if (currentTemplate.need_1080p) {
            ELog.e("now we need 1080p");
            getOnlineFilterEffects(currentTemplate);
        } else {
            doGetSpec(template);
        }
    }

    private void doGetSpec(NTemplateResponse.Template template) {
        // Cancellable: cancelling the dialog drops this request and the changeSpec render that
        // follows it.
        cancelableConnect(blingPresenter.getSpec(template.id),
                response -> {
                    changeSpec(response.data);
                },(throwable) -> {
                    Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                    if (currentTemplate != null) {
                        AnalyticKit.bling("processFailed", blingPresenter.getMd5(), currentTemplate.id, throwable.getMessage());
                    }
                });
    }

    /**
     * Renders the spec on an io thread and delivers the drawable on the main thread, where
     * setShowDrawable updates views.
     */
    public void changeSpec(Card.CoverSpec response) {
        cancelableConnect(blingPresenter.change(response)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                this::setShowDrawable
                , (throwable) -> {
                    Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                    if (currentTemplate != null) {
                        AnalyticKit.bling("processFailed", blingPresenter.getMd5(), currentTemplate.id, throwable.getMessage());
                    }
                });
    }

    /**
     * Single success endpoint for both the spec render and the 1080p download: stores the effect,
     * shows it, closes the dialog, logs timings for the current template and enables save.
     */
    final void setShowDrawable(Drawable drawable) {
        effectsDrawable = drawable;
        imageView.setImageDrawable(drawable);
        dismissProgressDialog();
        if (currentTemplate != null) {
            AnalyticKit.bling("processSuccess", blingPresenter.getMd5(), currentTemplate.id,
                    (int) blingPresenter.getApiTime(), (int) blingPresenter.getDownloadTime(), (int) blingPresenter.getProcessingTime());

            Log.d(BlingActivity.class.getSimpleName(), blingPresenter.getMd5() + " id = " + currentTemplate.id +  " api time = " + blingPresenter.getApiTime() + " download time = " + blingPresenter.getDownloadTime()
            + " processing time = " + blingPresenter.getProcessingTime());
        }
        save.setEnabled(true);
    }

    /**
     * 如果json则使用:getSpec()接口返回，
     * 否则调用:1080p接口返回
     * 顺序：
     * 1. 尚未上传时，先调用upload1080p来上传一遍1080p的图片
     * 2. 如果是json，用getSpec来获得cover_spec
     * 否则，3.用filter => url 返回
     */
    private void getOnlineFilterEffects(NTemplateResponse.Template template) {
        // The upload happens once per activity; after the flag is set, each 1080p template goes
        // straight to download1080POrDownloadSpec.
        if (hasUpload1080p) {
            download1080POrDownloadSpec(template);
        } else {
            cancelableConnect(blingPresenter.upload1080P(), (NUploadedMediaResultResponse response) -> {
                hasUpload1080p = true;
                download1080POrDownloadSpec(template);
            }, (Throwable throwable) -> {
                Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                throwable.printStackTrace();
                dismissProgressDialog();
            });
        }
    }

    private void download1080POrDownloadSpec(NTemplateResponse.Template template) {
        ELog.e(template.id);
        // JSON templates still need a spec and render like normal ones; the others fetch a
        // finished image by id.
        if (template.isJson()) {
            doGetSpec(template);
        } else {
            downLoad1080p(template.id);
        }
    }

    /**
     * Kept in a field so cancel() can clear the in-flight download.
     */
    private SimpleTarget<Drawable> onlineFilterTarget;
    /**
     * Loads the image from the presenter's URL for this id at the media's own size, with the
     * memory cache skipped. The result goes through onlineFilterTarget into setShowDrawable rather
     * than straight into imageView.
     */
    private void downLoad1080p(String id) {
        onlineFilterTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                setShowDrawable(resource);
            }
        };

        Glide.with(this)
                .load(Uri.parse(blingPresenter.get1080pUrl(id)))
                .apply(GlideUtils.getRequestOptionsNoneCache().skipMemoryCache(true)
                    .override(mediaInfo.width, mediaInfo.height))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The exception can be null, so the toast is guarded, but the dialog is
                        // dismissed either way.
                        if (e != null) {
                            Toast.makeText(BlingActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        dismissProgressDialog();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(onlineFilterTarget);
    }

    final void getCategories(NUploadedMediaResultResponse response) {
        // subscribeOn places the upstream, and the map that parses all sections, on io; only the
        // final handler runs on the main thread.
        connect(blingPresenter.getCategories(response)
                        .subscribeOn(Schedulers.io())
                        .map(category -> Pair.create(category, BlingUICategory.parseAllSectionMap()))
                        .observeOn(AndroidSchedulers.mainThread()),
                pair -> {
                    BlingUICategory category = pair.first;
                    allSections = pair.second;

                    categoryAdapter.setItems(category.items);

                    // A tab name preselected through ActivityMapper.SEL_EFFECT is used once and
                    // then reset to "undefined", so later loads fall back to the default index.
                    int index = findIndexByTag(category, ActivityMapper.SEL_EFFECT);
                    ActivityMapper.SEL_EFFECT = "undefined";
                    slidingTabStrip.selectTab(index);
                    currentSelectItem = category.items.get(index);
                    List<NTemplateResponse.Template> layoutItems = getLayoutItems();
                    blingAdapter.setItems(layoutItems);
                    updateShowHeader();
                    showEmptyTemplate(Lists.isEmpty(layoutItems));
                    blingAdapter.notifyDataSetChanged();
                    dismissProgressDialog();
                },
                (throwable) -> {
                    dismissProgressDialog();
                    Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                }
        );
    }

    /**
     * Returns the index of the item whose name equals the title, or defaultSelectIndex when the
     * list is empty, the title is empty or "undefined", or no item matches.
     */
    private int findIndexByTag(BlingUICategory blingUICategory, String title) {
        if (Lists.isEmpty(blingUICategory.items)) {
            return blingUICategory.defaultSelectIndex;
        }

        if (TextUtils.isEmpty(title) || TextUtils.equals("undefined", title)) {
            return blingUICategory.defaultSelectIndex;
        }

        for (int i = 0; i < blingUICategory.items.size(); i++) {
            if (blingUICategory.items.get(i).getName().equals(title)) {
                return i;
            }
        }
        return blingUICategory.defaultSelectIndex;
    }

    private void showProgressDialog() {
        // Dismisses any earlier dialog first, so at most one is referenced; cancelling it by back
        // press cancels pending template work.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("处理中...");
        progressDialog.setOnCancelListener((dialog) -> cancel());
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        DialogUtils.safeDismiss(progressDialog);
    }

    private void doContrast(boolean show) {
        if (show) {
            imageView.setImageDrawable(originalDrawable);
        } else {
            // Releasing the compare control shows the effect if one exists, otherwise the original
            // again.
            imageView.setImageDrawable(effectsDrawable == null ? originalDrawable
                    : effectsDrawable);
        }
    }

    private void cancel() {
        cancelableSubscription.clear();
        // Glide is only cleared while the activity is still alive, and only if a 1080p download
        // was ever started.
        if (onlineFilterTarget != null && ActivityUtils.isActivityAlive(this)) {
            Glide.with(this).clear(onlineFilterTarget);
        }
    }

    /**
     * Use for work the user may abandon; it is tied to cancelableSubscription, which cancel()
     * clears.
     */
    protected final <T> void cancelableConnect(Observable<T> observable,
                                               Action1<? super T> next,
                                               Action1<Throwable> error) {
        cancelableSubscription.connect(observable, next, error);
    }
}
