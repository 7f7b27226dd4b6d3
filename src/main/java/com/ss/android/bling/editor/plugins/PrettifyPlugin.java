/*
 * Lets the user try GPU filters on the photo, preview the filtered result, compare it with the
 * input and confirm or cancel. The constructor builds the random filter factory and the strip
 * adapter and works out the default selection. onCreateView must run before prepare, bitmapChanged
 * or getActionResult, because it creates the presenter they call. onShow keeps the input as
 * functionBitmap and animates the strip in. Each tap or swipe rebuilds effectBitmap from
 * functionBitmap. Confirm and cancel both run animateOut, which reverses the slide using the
 * imageOffset that animateIn stored.
 */
package com.ss.android.bling.editor.plugins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.bling.App;
import com.ss.android.bling.R;
import com.ss.android.bling.analytics.AnalyticKit;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.editor.action.PrettifyAction;
import com.ss.android.bling.editor.filters.FilterFactory;
import com.ss.android.bling.editor.filters.GPUImageFilterModel;
import com.ss.android.bling.editor.filters.RandomFilterFactory;
import com.ss.android.bling.ui.widget.EPLinearLayoutManager;
import com.ss.android.bling.ui.widget.IconView;
import com.ss.android.bling.utils.RecyclerViewUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import solid.util.ViewUtils;

public class PrettifyPlugin extends NotifyEditorPlugin {
  /**
   * Time in ms the filter-name badge stays fully shown between its fade in and fade out, which
   * each take FILTER_ANIM_IN_OUT, so one badge lasts about 300 + 500 + 300 = 1100 ms.
   */
  public final static int FILTER_ANIM_DURATION = 500;
  public final static int FILTER_ANIM_IN_OUT = 300;

  @BindView(R.id.editor_preview) ImageView photoView;
  @BindView(R.id.cancel_btn) IconView cancelBtn;
  @BindView(R.id.contrast_btn) TextView contrastBtn;
  @BindView(R.id.confirm_btn) IconView confirmBtn;
  /**
   * Not bound by ButterKnife because it sits in the parent container, not in this plugin's content
   * view; onCreateView looks it up there.
   */
  LinearLayout bottomBar;
  @BindView(R.id.modify_detail_bar) LinearLayout detailBar;
  @BindView(R.id.filter_bar) RecyclerView filterBar;
  @BindView(R.id.filter_anim) View filterAnim;
  @BindView(R.id.filter_anim_des) TextView filterAnimDes;
  @BindView(R.id.contrast_layout) View contrastLayout;
  /**
   * filterSelected is the index saved on confirm and is reused by onShow once hasFiltered is set;
   * until then onShow uses defaultSelected, which is 1 unless a default action sets it.
   */
  private int filterSelected = 0;
  private int defaultSelected = 1;
  /**
   * Upward shift of the preview that animateIn computes and stores, so animateOut can slide the
   * image back by the same amount.
   */
  private int imageOffset;
  private int detailBarHeight;
  private boolean hasFiltered;
  private PrettifyPresenter prettifyPresenter;
  private boolean isSelfie;
  /**
   * Set while the in or out animation runs; cancel() does nothing while it is true, so the exit
   * animation cannot start twice.
   */
  private boolean isAnimationRunning;

  //Analytics
  private String mediaId;
  private String from;

  //GPUImage
  /**
   * 处理滤镜实体类
   */
  private FilterFactory filterFactory;
  /**
   * 滚筒 适配器
   */
  private FilterAdapter filterAdapter;

  /**
   * 功能位图，和输入的原始位图保持一致
   */
  private Bitmap functionBitmap;
  /**
   * 特效位图 滤镜之后的图
   */
  private Bitmap effectBitmap;

  /**
   * Maps defaultAction's filterId through GPUImageFilterModel: "default" selects index 0, any
   * other id becomes its adapter position. That index is written back into the caller's action.
   */
  public PrettifyPlugin(String from,
      String mediaId,
      PluginListener innerListener,
      long[] pictureTags,
      PrettifyAction defaultAction,
      boolean isSelfie) {
    super(innerListener);

    this.from = from;
    this.mediaId = mediaId;
    this.isSelfie = isSelfie;
    //初始化滤镜名称
    filterFactory = new RandomFilterFactory(pictureTags, isSelfie);
    filterAdapter = new FilterAdapter(filterFactory);
    if (defaultAction != null) {
      String gpuFilterId = GPUImageFilterModel.getInstance().getFilter(defaultAction.filterId);
      if (TextUtils.equals("default", gpuFilterId)) {
        defaultSelected = 0;
      } else {
        defaultSelected = filterAdapter.filterTypeToPosition(gpuFilterId);
      }
      defaultAction.filterIndex = defaultSelected;
    }
  }

  @Override
  public void onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    setContentView(inflater, parent, R.layout.editor_prettify_plugin, R.id.prettify_plugin);
    ButterKnife.bind(this, getContentView());
    // Looked up in the parent because bottom_bar is outside this plugin's inflated layout.
    bottomBar = (LinearLayout) parent.findViewById(R.id.bottom_bar);
    // Kept hidden until onShow makes it visible.
    setVisibility(View.GONE);
    filterBar.setLayoutManager(new EPLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    filterBar.setAdapter(filterAdapter);
    filterAdapter.setSelectedIndex(defaultSelected);
    filterAdapter.notifyDataSetChanged();

    prettifyPresenter = new PrettifyPresenter((Activity) getContext(), filterFactory, filterAdapter);

    // Thumbnail requests from binding run their subscription on the io scheduler.
    // onBackpressureDrop discards requests that pile up during fast scrolling, and the presenter
    // is called back on the main thread.
    connect(filterAdapter.onBindViewHolderEvent.subscribeOn(Schedulers.io())
                                               .onBackpressureDrop()
                                               .observeOn(AndroidSchedulers.mainThread()), pair -> {
      prettifyPresenter.setThumbnail(pair.first, pair.second);
    });

    // pair.first is the position used to centre the strip and pair.second is the index passed to
    // startPrettify.
    connect(filterAdapter.filterItemOnClickEvent, pair -> {
      scrollToPosition(pair.first, true);
      startPrettify(pair.second);
    });

    // Press and hold to compare: DOWN shows functionBitmap and UP or CANCEL restores effectBitmap.
    // Returning true for DOWN is what makes the later UP arrive here.
    contrastLayout.setOnTouchListener((View view, MotionEvent event) -> {
      boolean handled = false;
      switch (MotionEventCompat.getActionMasked(event)) {
        case MotionEvent.ACTION_DOWN:
          contrastBtn.setPressed(true);
          doContrast(true);
          AnalyticKit.photoEditFilter("compare", from, mediaId);
          handled = true;
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          contrastBtn.setPressed(false);
          doContrast(false);
          handled = true;
          break;
        default:
          break;
      }
      return handled;
    });

    cancelBtn.setOnClickListener(view -> cancel());

    // The selected index is saved so a later onShow reselects it, and it is sent to the listener
    // as a new PrettifyAction.
    confirmBtn.setOnClickListener(view -> {
      animateOut();
      hasFiltered = true;
      filterSelected = filterAdapter.getSelectedIndex();
      notifyConfirm(new PrettifyAction(filterAdapter.getSelectedIndex()));
      final String filter = getCurFilterName();
      AnalyticKit.photoEditFilter("confirm", from, filter, isSelfie ?  "selfie" : "others", mediaId,
          filter);
    });

    photoView.setOnTouchListener(new View.OnTouchListener() {

      // Swipe state for this one listener; diffX and diffY hold the offsets from the last MOVE.
      float downX, downY, diffX, diffY;
      final float mTouchSlop = ViewConfiguration.get(App.getInstance().getApplicationContext()).getScaledTouchSlop();

      @Override public boolean onTouch(View view, MotionEvent event) {
        // Touches are ignored while the strip is smooth-scrolling, so a swipe cannot start a
        // second scroll midway.
        if (filterBar.getLayoutManager().isSmoothScrolling()) {
          return false;
        }

        switch (MotionEventCompat.getActionMasked(event)) {
          case MotionEvent.ACTION_DOWN:
            downX = event.getRawX();
            downY = event.getRawY();
            return true;
          case MotionEvent.ACTION_UP:
            // A swipe counts only if the horizontal offset beats the vertical one and exceeds the
            // touch slop. For example, with a slop of 16, diffX -40 and diffY 10 give a left
            // swipe, which selects the next filter.
            if (Math.abs(diffX) < Math.abs(diffY) || Math.abs(diffX) < mTouchSlop) {
              return false;
            }
            if (event.getRawX() < downX) {
              scrollToNextFilter();
            } else {
              scrollToPreFilter();
            }
            // Reset after a handled swipe so a following tap does not reuse old offsets.
            downX = downY = diffX = diffY = 0;
            return true;
          case MotionEvent.ACTION_MOVE:
            diffX = event.getRawX() - downX;
            diffY = event.getRawY() - downY;
            // A MOVE that is not yet a horizontal swipe falls through to CANCEL's break and
            // returns false.
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > mTouchSlop) {
              return true;
            }
          case MotionEvent.ACTION_CANCEL:
            break;
        }
        return false;
      }
    });

  }

  /**
   * The presenter exists only after onCreateView, so it is null-checked here.
   */
  @Override public void onDestroy() {
    if (prettifyPresenter != null) {
      prettifyPresenter.release();
    }
  }

  /**
   * Builds the category bitmap and then the thumbnails from the input; this needs the presenter
   * that onCreateView creates.
   */
  @Override public void prepare(Bitmap originalBitmap) {
    prettifyPresenter.initFilterCategoryBitmap();
    prettifyPresenter.updateThumbs(originalBitmap);
  }

  @Override public void bitmapChanged(Bitmap bitmap) {
    prettifyPresenter.updateThumbs(bitmap);
  }

  /**
   * Both bitmap fields start as the same object; effectBitmap is replaced with the filtered image
   * once animateIn finishes. The compare control is hidden for index 0, where there is nothing to
   * compare.
   */
  @Override public void onShow(Bitmap originalBitmap) {
    int selectItem = hasFiltered ? filterSelected : defaultSelected;

    this.functionBitmap = originalBitmap;
    this.effectBitmap = functionBitmap;

    photoView.setImageBitmap(effectBitmap);
    setVisibility(View.VISIBLE);
    contrastLayout.setVisibility(selectItem == 0 ? View.GONE : View.VISIBLE);

    // Deferred with post so the strip has laid out items before the selection and scroll are
    // applied, since scrollToPosition reads the visible range.
    photoView.post(() -> {
      filterAdapter.setSelectedIndex(selectItem);
      filterAdapter.notifyDataSetChanged();
      scrollToPosition(selectItem, false);
    });
    animateIn();
  }

  /**
   * super.cancel runs before the exit animation, and the whole call is skipped while an animation
   * is running.
   */
  @Override public void cancel() {
    if (!isAnimationRunning) {
      super.cancel();
      animateOut();
      AnalyticKit.photoEditFilter("cancel", from, mediaId, getCurFilterName());
    }
  }

  /**
   * Applies the action's filterIndex to the given bitmap; the action must be a PrettifyAction, or
   * the cast throws.
   */
  @Override
  public Bitmap getActionResult(Bitmap originalBitmap, EditorAction action, boolean saveAction) {
    PrettifyAction prettifyAction = (PrettifyAction) action;
    return prettifyPresenter.getEffectImage(prettifyAction.filterIndex, originalBitmap, saveAction);
  }

  /**
   * The badge is made visible before the name check; if the name is empty, the method returns
   * without animating or scheduling the fade.
   */
  public void showFilterAnimation() {
    filterAnim.setVisibility(View.VISIBLE);

    String filterName = filterAdapter.getSelectItemText();
    if (TextUtils.isEmpty(filterName)) {
      return;
    }
    filterAnimDes.setText(filterName);

    AnimatorSet animatorSet = new AnimatorSet();
    // Pop-in effect: the badge shrinks from 1.3 to 1.0 scale while fading in. When that ends,
    // endFilterAnimation is scheduled after FILTER_ANIM_DURATION.
    ObjectAnimator scaleX = ObjectAnimator.ofFloat(filterAnim, "scaleX", 1.3F, 1.0F);
    ObjectAnimator scaleY = ObjectAnimator.ofFloat(filterAnim, "scaleY", 1.3F, 1.0F);
    ObjectAnimator alpha = ObjectAnimator.ofFloat(filterAnim, "alpha", 0.0F, 1.0F);
    animatorSet.play(scaleX).with(scaleY).with(alpha);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        filterAnim.postDelayed(() -> endFilterAnimation(),
            FILTER_ANIM_DURATION);
      }
    });
    animatorSet.setDuration(FILTER_ANIM_IN_OUT);
    animatorSet.start();
  }

  /**
   * Fades the badge out over FILTER_ANIM_IN_OUT, then sets it to GONE so it no longer takes layout
   * space.
   */
  private void endFilterAnimation() {
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator alpha = ObjectAnimator.ofFloat(filterAnim, "alpha", 1.0F, 0.0F);
    animatorSet.play(alpha);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        filterAnim.setVisibility(View.GONE);
      }
    });
    animatorSet.setDuration(FILTER_ANIM_IN_OUT);
    animatorSet.start();
  }

  /**
   * Stops the base class from recycling the input bitmap, which is still needed for compare and
   * for applying further filters.
   */
  @Override protected boolean canRecycleBitmap(Bitmap bitmap) {
    return bitmap != functionBitmap;
  }

  /**
   * 确定滤镜设定
   *
   * @param selectIndex 返回select的id
   */
  public void setFilterSelected(int selectIndex) {
    filterSelected = selectIndex;
  }

  /**
   * Index 0 and indices outside the adapter's range return null; any other index returns the
   * English name from the resource map.
   */
  public String getFilterName(int filterSelected) {
    if (filterSelected > 0 && filterSelected < filterAdapter.getItemCount()) {
      String filterId = filterAdapter.getItem(filterSelected);
      return GPUImageFilterModel.getInstance().sResourceMap.get(filterId).nameEng;
    }
    return null;
  }

  /**
   * Unlike getFilterName, there is no range or zero check here; the adapter's selected id is
   * looked up directly.
   */
  private String getCurFilterName() {
    String filterId = filterAdapter.getSelectedFilterId();
    return GPUImageFilterModel.getInstance().sResourceMap.get(filterId).nameEng;
  }

  private void doContrast(boolean contrast) {
    photoView.setImageBitmap(contrast ? functionBitmap : effectBitmap);
  }

  /**
   * 点击特效 开始特效
   *
   * @param selectedIndex 点击的滤镜标记
   */
  private void startPrettify(int selectedIndex) {
    contrastLayout.setVisibility(selectedIndex == 0 ? View.GONE : View.VISIBLE);
    effectBitmap = prettifyPresenter.getEffectImage(selectedIndex, functionBitmap, false);

    // The bitmap being shown is taken before it is replaced and then passed to recycleBitmap;
    // canRecycleBitmap keeps functionBitmap from being freed.
    Bitmap bitmap = getOldBitmapFromImageView(photoView);
    photoView.setImageBitmap(effectBitmap);

    recycleBitmap(bitmap);
  }

  /**
   * 效果滚动到 指定position
   *
   * @param position 目标滤镜位置
   * @param smooth 是否平滑滚动
   */
  private void scrollToPosition(final int position, boolean smooth) {
    int itemCount = RecyclerViewUtils.getItemCount(filterBar);
    Pair<Integer, Integer> visibleRange = RecyclerViewUtils.getVisibleItemRange(filterBar);
    int middlePos = (visibleRange.second + visibleRange.first) / 2;
    int interval = (visibleRange.second - visibleRange.first) / 2;
    //相对与中间位置的偏移量
    int offsetMiddle = position > middlePos ? position + interval : position - interval;
    offsetMiddle = offsetMiddle < 0 ? 0 : (offsetMiddle >= itemCount ? itemCount - 1 : offsetMiddle);
    if (smooth) {
      filterBar.smoothScrollToPosition(offsetMiddle);
    } else {
      filterBar.scrollToPosition(offsetMiddle);
    }
  }

  /**
   * 动画，进入
   */
  private void animateIn() {
    // If the bottom bar has not been laid out, its height comes from an unspecified measure.
    int bottom = 0;
    if (bottomBar.getHeight() == 0) {
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      bottomBar.measure(widthSpec, heightSpec);
      bottom = bottomBar.getMeasuredHeight();
    } else {
      bottom = bottomBar.getHeight();
    }
    confirmBtn.setVisibility(View.VISIBLE);
    filterBar.setVisibility(View.VISIBLE);
    detailBar.setVisibility(View.VISIBLE);

    // The detail bar is measured again each time, because animateOut leaves it GONE.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    detailBar.measure(widthSpec, heightSpec);
    detailBarHeight = detailBar.getMeasuredHeight();

    // Needs a drawable on photoView, which onShow sets first.
    int imageHeight = photoView.getDrawable().getIntrinsicHeight();
    int imageWidth = photoView.getDrawable().getIntrinsicWidth();

    int screenHeight = ViewUtils.getScreenHeight(getContext());
    int screenWidth = ViewUtils.getScreenWidth(getContext());
    // Scales the image height to the screen width: a 1000x1500 image on a 1080-wide screen gives
    // 1620.
    if (imageWidth != 0) {
      imageHeight = screenWidth * imageHeight / imageWidth;
    }

    //居中显示的上边距
    int marginTop = (screenHeight - imageHeight) / 2;

    //居中显示过度到滤镜的动画
    marginTop = marginTop < 0 ? 0 : marginTop;
    // The margin is limited to detailBarHeight - bottom. With a 400 detail bar and a 150 bottom
    // bar the limit is 250, so 150 is kept and the image moves up 150.
    marginTop = marginTop < (imageOffset = detailBarHeight - bottom) ? marginTop : imageOffset;
    imageOffset = marginTop;

    AnimatorSet animSet = new AnimatorSet();
    // The detail bar slides up from one bar-height below. The compare control shifts by bottom -
    // detailBarHeight, and the photo rises by imageOffset.
    ObjectAnimator detailBarAnim = ObjectAnimator.ofFloat(detailBar, "translationY", detailBarHeight, 0);
    ObjectAnimator contrastAnim =
        ObjectAnimator.ofFloat(contrastLayout, "translationY", 0, bottom - detailBarHeight);
    ObjectAnimator imageAnim = ObjectAnimator.ofFloat(photoView, "translationY", 0, -imageOffset);

    animSet.play(detailBarAnim)
           .with(contrastAnim)
           .with(imageAnim);
    animSet.addListener(new AnimatorListenerAdapter() {
      // Once the views are in place, the bottom bar is hidden. The filtered image for the current
      // selection is then computed in a post, and the name badge is shown.
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        isAnimationRunning = false;
        bottomBar.setVisibility(View.GONE);
        photoView.post(() -> {
          effectBitmap =
              prettifyPresenter.getEffectImage(filterAdapter.getSelectedIndex(), functionBitmap, false);
          photoView.setImageBitmap(effectBitmap);
          showFilterAnimation();
        });
      }
    });
    animSet.setDuration(150);
    animSet.start();
    // Set after start(); the end listener clears it.
    isAnimationRunning = true;
  }

  /**
   * 动画，退出
   */
  private void animateOut() {
    int bottom = 0;
    if (bottomBar.getHeight() == 0) {
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      bottomBar.measure(widthSpec, heightSpec);
      bottom = bottomBar.getMeasuredHeight();
    } else {
      bottom = bottomBar.getHeight();
    }
    detailBarHeight = detailBar.getHeight();
    if (detailBarHeight == 0) {
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      detailBar.measure(widthSpec, heightSpec);
      detailBarHeight = detailBar.getMeasuredHeight();
    }
    AnimatorSet animSet = new AnimatorSet();
    ObjectAnimator detailBarAnim = ObjectAnimator.ofFloat(detailBar, "translationY", 0, detailBarHeight);
    ObjectAnimator contrastAnim =
        ObjectAnimator.ofFloat(contrastLayout, "translationY", bottom - detailBarHeight, 0);
    ObjectAnimator imageAnim = ObjectAnimator.ofFloat(photoView, "translationY", -imageOffset, 0);

    animSet.play(detailBarAnim)
           .with(contrastAnim)
           .with(imageAnim);
    animSet.addListener(new AnimatorListenerAdapter() {
      // Runs for both confirm and cancel, so notifyCancel and notifyHide fire after a confirm as
      // well.
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        detailBar.setVisibility(View.GONE);
        filterBar.setVisibility(View.GONE);
        isAnimationRunning = false;
        setVisibility(View.GONE);
        notifyCancel();
        notifyHide();
      }
    });
    animSet.setDuration(300);
    animSet.start();
    isAnimationRunning = true;
  }

  /**
   * Looks up the strip item tagged with the next index. If that item is on screen, performClick
   * reuses its normal click handling. Otherwise the strip scrolls there and a one-shot listener
   * clicks the item once scrolling goes idle, then removes itself.
   */
  public void scrollToNextFilter() {
    if (filterAdapter.getSelectedIndex() + 1 < RecyclerViewUtils.getItemCount(filterBar)) {
      View newClick = filterBar.findViewWithTag(filterAdapter.getSelectedIndex() + 1);
      if (newClick != null) {
        newClick.performClick();
      } else {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
          @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
              View newClick = filterBar.findViewWithTag(filterAdapter.getSelectedIndex() + 1);
              filterBar.removeOnScrollListener(this);
              if (newClick != null) {
                newClick.performClick();
              }
            }
          }
        };
        scrollToPosition(filterAdapter.getSelectedIndex() + 1, true);
        filterBar.addOnScrollListener(onScrollListener);
      }
    }
  }

  /**
   * Mirror of scrollToNextFilter for the previous index; index 0 has no previous item, so it does
   * nothing there.
   */
  public void scrollToPreFilter() {
    if (filterAdapter.getSelectedIndex() - 1 >= 0) {
      View newClick = filterBar.findViewWithTag(filterAdapter.getSelectedIndex() - 1);
      if (newClick != null) {
        newClick.performClick();
      } else {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
          @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
              View newClick = filterBar.findViewWithTag(filterAdapter.getSelectedIndex() - 1);
              filterBar.removeOnScrollListener(this);
              if (newClick != null) {
                newClick.performClick();
              }
            }
          }
        };
        scrollToPosition(filterAdapter.getSelectedIndex() - 1, true);
        filterBar.addOnScrollListener(onScrollListener);
      }
    }
  }
}
