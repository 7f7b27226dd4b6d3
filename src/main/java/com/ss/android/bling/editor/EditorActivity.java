/*
 * Runs the photo editor screen: it loads a preview image named in the launching intent and lets
 * the user crop it, apply a filter (prettify) or apply beauty through three plugins. Each
 * confirmed change is recorded as an EditorActionsGroup snapshot on an ActionStack for undo and
 * redo. Three bitmap fields hold the state: the uncropped preview, the cropped image without
 * effects shown while comparing, and the shown result. Saving decodes the full-size original on a
 * background thread and replays the actions on it, then opens the share or bling screen.
 * handleIntent must run first because the screen, bitmaps and presenter it builds are used by
 * every later step.
 */
package com.ss.android.bling.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ss.android.bling.R;
import com.ss.android.bling.analytics.AnalyticKit;
import com.ss.android.bling.bling.BlingActivity;
import com.ss.android.bling.editor.action.BeautyAction;
import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.editor.action.EditorActionsGroup;
import com.ss.android.bling.editor.action.PrettifyAction;
import com.ss.android.bling.editor.plugins.BeautyPlugin;
import com.ss.android.bling.editor.plugins.CropPlugin;
import com.ss.android.bling.editor.plugins.PluginListener;
import com.ss.android.bling.editor.plugins.PrettifyPlugin;
import com.ss.android.bling.editor.util.CropUtils;
import com.ss.android.bling.share.ShareActivity;
import com.ss.android.bling.ui.base.MvpActivity;
import com.ss.android.bling.utils.ActivityMapper;
import com.ss.android.bling.utils.ExifInterfaceCompat;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import solid.rx.EmptySubscriber;
import solid.rx.IgnoreErrorSubscriber;
import solid.util.ApiSupport;
import solid.util.BitmapUtils;
import solid.util.DialogUtils;
import solid.util.FileUtils;
import solid.util.L;
import solid.util.Lists;
import solid.util.PathUtils;

/**
 * Receives the plugins' confirm, cancel, hide and recycle queries, plus the stack's undo/redo
 * results and enabled-state updates, through the overridden listener methods below.
 */
public class EditorActivity extends MvpActivity<EditorPresenter, EditorScreen>
    implements ActionStack.StackListener, ActionStack.RedoUndoListener, PluginListener {
  /**
   * Intent extra keys: the first six and the last four are read when the editor starts, and the
   * RESULT_ keys are put into the result intent built after a save.
   */
  public static final String SAVE_DIR = "save_dir";
  public static final String FROM = "from";
  public static final String RESULT_PATH = "result_path";
  public static final String RESULT_WIDTH = "result_width";
  public static final String RESULT_HEIGHT = "result_height";
  public static final String DEFAULT_ACTIONS = "default_actions";
  public static final String IF_SELFIE = "if_selfie";
  public static final String MEDIA_PATH = "media_path";
  public static final String PREVIEW_PATH = "preview_path";
  public static final String PICTURE_TAGS = "picture_tags";
  public static final int REQUEST_EDIT = 5;
  private static final String TAG = "EditorActivity_TAG";
  private static final int REQUEST_SHARE = 1000;
  /**
   * FLAG_NORMAL saves into saveDir and opens the share screen; FLAG_BLING saves into the local
   * cache directory, opens the bling screen and finishes this activity.
   */
  private static final int FLAG_NORMAL = 1;
  private static final int FLAG_BLING = 2;
  public static final int FILTER_THUMBNAIL_SIZE = 160;
  /**
   * Actions behind the current image; before each change it is pushed onto the stack and then
   * replaced by a copy, so the stacked snapshot is not mutated later.
   */
  EditorActionsGroup currentActionsGroup = new EditorActionsGroup();
  /**
   * saved actionStack, undo and redo
   */
  private ActionStack actionStack;
  /**
   * Uncropped preview decoded from the intent paths; crops are always cut from this so a new crop
   * replaces the old one instead of compounding it.
   */
  private Bitmap previewImage;
  /**
   * What the preview shows: the cropped image with beauty and filter applied.
   */
  private Bitmap processedBitmap;
  /**
   * Cropped image without beauty or filter, shown while the compare button is held; when replaced
   * it is recycled unless it is previewImage.
   */
  private Bitmap originalContrastBitmap;
  private String saveDir;
  private ProgressDialog pd;
  private String from = "";
  private BeautyPlugin beautyPlugin;
  private PrettifyPlugin prettifyPlugin;
  private CropPlugin cropPlugin;
  private EditorScreen screen;
  private String imagePath;
  private EditorPresenter editorPresenter;
  /**
   * True while a tool panel is open, so the back key cancels that panel instead of leaving the
   * editor.
   */
  private boolean isInEditMode;
  private boolean isSelfie;
  private TabType tabType = null;
  private String previewPath;
  private String savePath;
  /**
   * Set by any confirmed change and cleared after a successful save; doCancel asks for
   * confirmation only while it is true.
   */
  private boolean hasChanged = false;

  public enum TabType {
    FILTER, CROP, BEAUTY
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    L.d(TAG, "onCreate");
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_editor);

    // Full-screen immersive flags are set only where ApiSupport allows them; processDefaultActions
    // waits for a layout pass in the same case.
    if (ApiSupport.UI_LAYOUT_FULLSCREEN) {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
    // Plugins and bindings need the screen and bitmaps built by handleIntent, so when it fails
    // nothing else is set up and the activity finishes.
    if (handleIntent()) {
      bindActions();
      actionStack = new ActionStack(this, this);

      beautyPlugin = new BeautyPlugin(from, "", isSelfie, this);
      beautyPlugin.onCreateView(getLayoutInflater(), (ViewGroup) findViewById(R.id.root), savedInstanceState);
      long[] pictureTags = getIntent().getLongArrayExtra(PICTURE_TAGS);
      final List<EditorAction> defaultActions = getIntent().getParcelableArrayListExtra(DEFAULT_ACTIONS);
      // A null or empty list leaves defaultActionsGroup null, which every later check treats as
      // "no default actions".
      if (!Lists.isEmpty(defaultActions)) {
        defaultActionsGroup = new EditorActionsGroup(defaultActions);
      }

      // A trailing PrettifyAction among the default actions is handed to the filter plugin so it
      // can restore that selection.
      PrettifyAction prettifyActionNeedRecover = null;
      if (defaultActions != null && !defaultActions.isEmpty()
          && defaultActions.get(defaultActions.size() - 1) instanceof PrettifyAction) {
        prettifyActionNeedRecover = ((PrettifyAction) defaultActions.get(defaultActions.size() - 1));
      }
      prettifyPlugin = new PrettifyPlugin(from, "", this, pictureTags, prettifyActionNeedRecover, isSelfie);
      prettifyPlugin.onCreateView(getLayoutInflater(), (ViewGroup) findViewById(R.id.root), savedInstanceState);
      prettifyPlugin.prepare(originalContrastBitmap);

      cropPlugin = new CropPlugin(from, this);
      cropPlugin.onCreateView(getLayoutInflater(), (ViewGroup) findViewById(R.id.root), savedInstanceState);
      cropPlugin.prepare(originalContrastBitmap);
      // With default actions the matching tool panel opens directly; otherwise the toolbars are
      // faded in.
      if (!processDefaultActions()) {
        screen.fadeToolBars(true, null);
      }
      ActivityMapper.TO_ACTIVITY = ActivityMapper.EDITOR_ACTIVITY;
      AnalyticKit.photoEdit("enter", from);
      L.d(TAG, "onCreate DONE");
    } else {
      finishThis();
    }
  }

  /**
   * Only the last default action decides which tool opens; returns false when there are none so
   * onCreate shows the toolbars instead.
   */
  private boolean processDefaultActions() {
    if (EditorActionsGroup.isActionGroupEmpty(defaultActionsGroup)) {
      return false;
    }

    final EditorAction lastAction = defaultActionsGroup.get(defaultActionsGroup.getActionsCount() - 1);

    // In full-screen layout the launch waits for the first layout change, and the listener removes
    // itself so the tool opens only once.
    if (ApiSupport.UI_LAYOUT_FULLSCREEN) {
      getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
          getWindow().getDecorView().removeOnLayoutChangeListener(this);
          doLaunchAction(lastAction);
        }
      });
    } else {
      doLaunchAction(lastAction);
    }
    return true;
  }

  /**
   * Beauty and filter panels are started directly, while crop is opened by performing a click on
   * the crop tab rather than calling startCrop here.
   */
  private void doLaunchAction(EditorAction executeAction) {
    isInEditMode = true;
    if (executeAction instanceof BeautyAction) {
      beautyPlugin.setEditorAction(executeAction);
      tabType = TabType.BEAUTY;
      startBeauty();
    } else if (executeAction instanceof PrettifyAction) {
      tabType = TabType.FILTER;
      startPrettify();
    } else if (executeAction instanceof CropAction) {
      screen.cropLayout.performClick();
    }
  }

  @Override protected void onPause() {
    super.onPause();
  }

  /**
   * Plugins are released first, then the two working bitmaps; safeRecycle is used since they may
   * already be recycled or shared with previewImage.
   */
  @Override protected void onDestroy() {
    if (beautyPlugin != null) beautyPlugin.onDestroy();
    if (prettifyPlugin != null) prettifyPlugin.onDestroy();
    if (cropPlugin != null) cropPlugin.onDestroy();
    BitmapUtils.safeRecycle(originalContrastBitmap);
    BitmapUtils.safeRecycle(processedBitmap);
    super.onDestroy();
    System.gc();
  }

  /**
   * With a panel open, back cancels that plugin; a null tabType or no open panel goes through the
   * normal leave path with its discard prompt.
   */
  @Override public void onBackPressed() {
    if (isInEditMode) {
      if (tabType == TabType.BEAUTY) {
        beautyPlugin.cancel();
      } else if (tabType == TabType.FILTER) {
        prettifyPlugin.cancel();
      } else if (tabType == TabType.CROP) {
        cropPlugin.cancel();
      } else {
        doCancel();
      }
    } else {
      doCancel();
    }
  }

  @Override public void onHide() {
    switchBottomView(false);
  }

  /**
   * Dropping the pending default actions makes later previews use currentActionsGroup; the preview
   * goes back to the last confirmed result.
   */
  @Override public void onCancel() {
    defaultActionsGroup = null;
    screen.editorPreview.setImageBitmap(processedBitmap);
  }

  /**
   * Every recorded change follows the same order: merge, push the current group, continue on a
   * copy, fold in pending default actions, add the new action, merge again. Beauty and filter
   * changes are recorded only when they differ from the current value; a crop is always recorded.
   */
  @Override public void onConfirm(EditorAction editorAction) {
    if (editorAction instanceof BeautyAction) {
      try {
        BeautyAction action = (BeautyAction) currentActionsGroup.getAction(BeautyAction.class);
        final BeautyAction returnBeauty = (BeautyAction) editorAction;
        // Example: no beauty yet and a returned level of 0 records nothing; an existing level 2
        // replaced by 3 records a change.
        if ((action == null && returnBeauty.beautyLevel != 0) || (action != null
            && action.beautyLevel != returnBeauty.beautyLevel)) {
          currentActionsGroup.mergeActions();
          actionStack.pushAction(currentActionsGroup);
          currentActionsGroup = new EditorActionsGroup(currentActionsGroup);
          checkDefaultActions();

          currentActionsGroup.add(returnBeauty);
          currentActionsGroup.mergeActions();
          // originalContrastBitmap is already cropped, so CropAction is excluded to avoid cropping
          // twice.
          processedBitmap = getBitmapExcept(originalContrastBitmap, CropAction.class);
          screen.editorPreview.setImageBitmap(processedBitmap);
          // The filter panel gets previewImage with crop and beauty applied but no filter, to
          // build its thumbnails from.
          prettifyPlugin.bitmapChanged(getBitmapExcept(PrettifyAction.class));
          hasChanged = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (editorAction instanceof PrettifyAction) {
      PrettifyAction prettifyAction = (PrettifyAction) editorAction;

      PrettifyAction action = (PrettifyAction) currentActionsGroup.getAction(PrettifyAction.class);
      if (action == null || action.filterIndex != prettifyAction.filterIndex) {
        currentActionsGroup.mergeActions();
        actionStack.pushAction(currentActionsGroup);
        currentActionsGroup = new EditorActionsGroup(currentActionsGroup);
        checkDefaultActions();

        // Only the filter index is copied into the new action stored in the group.
        currentActionsGroup.add(new PrettifyAction(prettifyAction.filterIndex));
        currentActionsGroup.mergeActions();
        processedBitmap = getBitmapExcept(originalContrastBitmap, CropAction.class);
        screen.editorPreview.setImageBitmap(processedBitmap);
        hasChanged = true;
      }
    } else if (editorAction instanceof CropAction) {
      try {
        currentActionsGroup.mergeActions();
        actionStack.pushAction(currentActionsGroup);
        currentActionsGroup = new EditorActionsGroup(currentActionsGroup);
        checkDefaultActions();

        CropAction cropAction = (CropAction) editorAction;
        currentActionsGroup.add(cropAction);
        currentActionsGroup.mergeActions();

        // The crop is cut from the uncropped previewImage, which is why a later crop replaces an
        // earlier one.
        Bitmap bitmap = CropUtils.cropImage(previewImage, cropAction, false);
        // The previous cropped bitmap is recycled only when it is neither the new crop nor
        // previewImage, both of which stay in use.
        if (bitmap != null && originalContrastBitmap != bitmap
            && originalContrastBitmap != previewImage) {
          L.d(TAG, "Crop BitmapUtils.safeRecycle");
          BitmapUtils.safeRecycle(originalContrastBitmap);
        }

        originalContrastBitmap = bitmap;
        processedBitmap = bitmap;

        // After cropping, beauty is reapplied first and the filter second, each only when its
        // value is above zero.
        BeautyAction action = (BeautyAction) currentActionsGroup.getAction(BeautyAction.class);
        if (action != null && action.beautyLevel > 0) {
          processedBitmap = beautyPlugin.getActionResult(originalContrastBitmap, action, false);
        }

        // The beauty-only result is kept for the filter panel before the filter is applied on top.
        bitmap = processedBitmap;

        PrettifyAction prettifyAction =
            (PrettifyAction) currentActionsGroup.getAction(PrettifyAction.class);

        if (prettifyAction != null && prettifyAction.filterIndex > 0) {
          processedBitmap = prettifyPlugin.getActionResult(processedBitmap, prettifyAction, false);
        }

        screen.editorPreview.setImageBitmap(processedBitmap);
        prettifyPlugin.bitmapChanged(bitmap);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Set even when cropping threw, so leaving still asks for confirmation.
      hasChanged = true;
    }
  }

  /**
   * Plugins may free a bitmap only if none of the three bitmap fields refers to it.
   */
  @Override public boolean canRecycleBitmap(Bitmap bitmap) {
    return bitmap != originalContrastBitmap && bitmap != previewImage
        && bitmap != processedBitmap;
  }

  /**
   * Handle the incoming intent. Returns false if intent is invalid.
   */
  private boolean handleIntent() {
    imagePath = getIntent().getStringExtra(MEDIA_PATH);
    previewPath = getIntent().getStringExtra(PREVIEW_PATH);
    saveDir = getIntent().getStringExtra(SAVE_DIR);
    from = getIntent().getStringExtra(FROM);
    isSelfie = getIntent().getBooleanExtra(IF_SELFIE, false);
    // An empty save directory falls back to the path from PathUtils.getDCIMLorrirenPath.
    if (TextUtils.isEmpty(saveDir)) {
      saveDir = PathUtils.getDCIMLorrirenPath();
    }
    // Loading fails only when neither the preview file nor the original exists with content; one
    // of them is enough.
    if (!FileUtils.existsNonEmpty(previewPath) && !FileUtils.existsNonEmpty(imagePath)) {
      Toast.makeText(this, R.string.editor_toast_cannotLoadResource, Toast.LENGTH_SHORT).show();
      return false;
    }

    // Throwable is caught so a decode failure, including running out of memory, ends in a toast
    // instead of a crash.
    try {
      this.previewImage = EditorPresenter.getPreviewBitmap(previewPath, imagePath);
    } catch (Throwable e) {
      Toast.makeText(this, R.string.editor_toast_cannotLoadResource, Toast.LENGTH_SHORT).show();
      return false;
    }
    // All three bitmaps start as the same instance, which shouldHideContrast reads as "nothing to
    // compare".
    originalContrastBitmap = previewImage;
    processedBitmap = previewImage;

    screen = new EditorScreen(this, isSelfie);
    screen.initUI();
    editorPresenter = new EditorPresenter();
    screen.editorPreview.setImageBitmap(previewImage);
    String recyclerPath = PathUtils.getRecyclerPath(this);
    FileUtils.makeSurePath(recyclerPath);
    return true;
  }

  private void bindActions() {
    connect(screen.quitEvent, __ -> {
      doCancel();
      AnalyticKit.photoEdit("clickCancel", from, getOperationParams());
    });
    connect(screen.saveEvent, __ -> {
      onSave();
      AnalyticKit.photoEdit("clickSave", getOperations(), from, getOperationParams());
    });
    // Undo and redo hand the stack a copy of the current group; the resulting group comes back
    // through doActions.
    connect(screen.undoEvent, __ -> actionStack.undo(new EditorActionsGroup(currentActionsGroup)));
    connect(screen.redoEvent, __ -> actionStack.redo(new EditorActionsGroup(currentActionsGroup)));
    connect(screen.filterEvent, __ -> {
      tabType = TabType.FILTER;
      if (currentActionsGroup == null) {
        currentActionsGroup = new EditorActionsGroup();
        currentActionsGroup.add(new PrettifyAction(0));
      }
      switchBottomView(true);
    });
    connect(screen.cropEvent, __ -> {
      tabType = TabType.CROP;
      if (currentActionsGroup == null) {
        currentActionsGroup = new EditorActionsGroup();
        currentActionsGroup.add(new CropAction());
      }
      switchBottomView(true);
    });
    connect(screen.beautyEvent, __ -> {
      tabType = TabType.BEAUTY;
      if (currentActionsGroup == null) {
        currentActionsGroup = new EditorActionsGroup();
        currentActionsGroup.add(new BeautyAction(0));
      }
      switchBottomView(true);
    });
    connect(screen.blingEvent, __ -> {
      saveBitmapToCache();
    });
    // after open animations has done, start plugin show
    connect(screen.openFilterFinishedEvent, __ -> startPrettify());
    connect(screen.openBeautyFinishedEvent, __ -> startBeauty());
    connect(screen.openCropFinishedEvent, __ -> startCrop());
    // Press shows the unfiltered crop and logs a compare event; release or cancel restores the
    // result; other events are not consumed.
    screen.contrastLayout.setOnTouchListener((v, event) -> {
      boolean isConsume = true;
      switch (MotionEventCompat.getActionMasked(event)) {
        case MotionEvent.ACTION_DOWN:
          screen.contrastBtn.setPressed(true);
          doContrast(true);
          logCompareEvent();
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          screen.contrastBtn.setPressed(false);
          doContrast(false);
          break;
        default:
          isConsume = false;
          break;
      }
      return isConsume;
    });
  }

  /**
   * originalContrastBitmap is already cropped and the filter is excluded, so the panel previews
   * filters over crop plus beauty.
   */
  private void startPrettify() {
    prettifyPlugin.onShow(getBitmapExcept(originalContrastBitmap, CropAction.class, PrettifyAction.class));
  }

  /**
   * Undo and redo rebuild everything from previewImage with the returned group, then adopt that
   * group and refresh the compare button and crop plugin.
   */
  @Override public void doActions(EditorActionsGroup actions) {
    applyEditorActions(actions);
    currentActionsGroup.updateActions(actions);
    shouldHideContrast();
    cropPlugin.prepare(processedBitmap);
  }

  /**
   * Save is enabled exactly when undo is, so there is nothing to save until a change has been
   * recorded.
   */
  @Override public void onStackChanged(boolean canUndo, boolean canRedo) {
    screen.undoBtn.setEnabled(canUndo);
    screen.saveBtn.setEnabled(canUndo);
    screen.redoBtn.setEnabled(canRedo);
  }

  /**
   * Same base as startPrettify, but beauty is excluded so the panel starts from the unbeautified
   * image.
   */
  private void startBeauty() {
    beautyPlugin.onShow(getBitmapExcept(originalContrastBitmap, CropAction.class, BeautyAction.class));
  }

  /**
   * start cancel chain.
   */
  private void doCancel() {
    // Unsaved changes need confirmation before leaving; only the positive button exits.
    if (hasChanged) {
      new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
          .setMessage(R.string.editor_alert_cancelEditing_content)
          .setPositiveButton(R.string.editor_alert_cancelEditing_primaryButton, (dialog, which) -> {
            exit();
            AnalyticKit.photoEdit("clickAlertConfirm", from);
          })
          .setNegativeButton(R.string.editor_alert_cancelEditing_secondaryButton, (d, w) -> {
            AnalyticKit.photoEdit("clickAlertCancel", from);
          })
          .show();
    } else {
      exit();
    }
  }

  /**
   * exit the editor activity.
   */
  private void exit() {
    setResult(Activity.RESULT_CANCELED);
    finishThis();
  }

  /**
   * The message depends on the flag: a saving text for FLAG_NORMAL, a processing text for
   * FLAG_BLING.
   */
  private void showSaveProgressDialog(int flag) {
    pd = new ProgressDialog(this);
    pd.setMessage(getString(flag == FLAG_NORMAL ? R.string.editor_toast_isSaving : R.string.editor_bling_processing));
    pd.setCanceledOnTouchOutside(false);
    DialogUtils.safeShow(this, pd);
  }

  /**
   * Only the subscription happens on this new thread; decoding and encoding run in the
   * io-scheduled map of checkOriginalFileAndSaveBitmap.
   */
  private void onSave() {
    new Thread(() -> checkOriginalFileAndSaveBitmap()).start();
  }

  private void applyEditorActions(EditorActionsGroup actions) {
    applyEditorActions(actions, previewImage, new ActionsCallback() {
      @Override
      public void onComplete(Bitmap cropBitmap, int selectFilter, Bitmap effectsBitmap) {
        // The old cropped bitmap is recycled unless it is the new crop or previewImage, which may
        // be the same instance when no crop applies.
        if (originalContrastBitmap != cropBitmap && originalContrastBitmap != previewImage) {
          L.d(TAG, "applyEditorActions2 BitmapUtils.safeRecycle");
          BitmapUtils.safeRecycle(originalContrastBitmap);
        }

        originalContrastBitmap = cropBitmap;
        processedBitmap = effectsBitmap;
        screen.editorPreview.setImageBitmap(processedBitmap);
        prettifyPlugin.setFilterSelected(selectFilter);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
      }
    });
  }

  /**
   * Crop is applied first whatever its position in the list, then filter and beauty in list order;
   * selectFilter is the last filter index seen, else 0. Example: [Beauty, Prettify(3), Crop]
   * crops, applies beauty, then filter 3, and reports 3. Failures reach callback.onError instead
   * of being thrown.
   */
  private void applyEditorActions(final EditorActionsGroup actions, Bitmap baseBitmap, ActionsCallback callback) {
    try {
      final CropAction action = (CropAction) actions.getAction(CropAction.class);
      Bitmap bitmap = baseBitmap;
      if (action != null) {
        L.d(TAG, "apply CropAction " + action.cropViewRect);
        bitmap = CropUtils.cropImage(bitmap, action, false);
      }
      Bitmap cropBitmap = bitmap;
      int filter = 0;
      for (EditorAction item : actions.actionList) {
        if (item instanceof PrettifyAction) {
          L.d(TAG, "apply PrettifyAction " + ((PrettifyAction) item).filterIndex);
          filter = ((PrettifyAction) item).filterIndex;
          bitmap = prettifyPlugin.getActionResult(bitmap, item, false);
        } else if (item instanceof BeautyAction) {
          L.d(TAG, "apply BeautyAction " + ((BeautyAction) item).intensity);
          bitmap = beautyPlugin.getActionResult(bitmap, item, false);
        }
      }
      callback.onComplete(cropBitmap, filter, bitmap);
    } catch (Throwable e) {
      callback.onError(e);
    }
  }

  /**
   * Pending default actions are appended once and cleared, so a later confirmation does not add
   * them again.
   */
  private void checkDefaultActions() {
    if (!EditorActionsGroup.isActionGroupEmpty(defaultActionsGroup)) {
      currentActionsGroup.actionList.addAll(defaultActionsGroup.actionList);
      defaultActionsGroup = null;
    }
  }

  /**
   * Shortcut that builds from the uncropped previewImage.
   */
  private Bitmap getBitmapExcept(Class actionClass) {
    return getBitmapExcept(previewImage, actionClass);
  }

  /**
   * return the bitmap apply editor action for preview display.
   */
  private Bitmap getBitmapExcept(Bitmap basedBitmap, Class... classes) {
    // Pending default actions take priority over currentActionsGroup until they are cancelled or
    // folded in.
    EditorActionsGroup actionsGroup;
    if (!EditorActionsGroup.isActionGroupEmpty(defaultActionsGroup)) {
      actionsGroup = defaultActionsGroup;
    } else {
      actionsGroup = currentActionsGroup;
    }
    // With no actions the base bitmap itself is returned, not a copy.
    if (actionsGroup == null || actionsGroup.isEmpty()) {
      return basedBitmap;
    }
    if (classes != null && classes.length > 0) {
      actionsGroup = actionsGroup.getActionsExcept(classes);
    }
    return applyEditorActionsToBitmap(actionsGroup, basedBitmap);
  }

  /**
   * Runs the callback version synchronously and returns its effects result; the intermediate crop
   * is recycled when it is neither the input nor the output. On a callback error the input bitmap
   * is returned unchanged.
   */
  private Bitmap applyEditorActionsToBitmap(EditorActionsGroup actionsGroup, Bitmap originalBitmap) {
    try {
      final Bitmap[] result = { originalBitmap };
      applyEditorActions(actionsGroup, originalBitmap, new ActionsCallback() {
        @Override
        public void onComplete(Bitmap cropBitmap, int selectFilter, Bitmap effectsBitmap) {
          if (cropBitmap != originalBitmap && cropBitmap != effectsBitmap) {
            BitmapUtils.safeRecycle(cropBitmap);
          }
          result[0] = effectsBitmap;
        }

        @Override
        public void onError(Throwable e) {
          e.printStackTrace();
        }
      });
      return result[0];
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The map runs on the io thread and saves synchronously inside it; a missing original reports a
   * failure with a toast, while a stream error only dismisses the dialog.
   */
  final void checkOriginalFileAndSaveBitmap() {
    preSave().subscribeOn(Schedulers.io())
        .map((s) -> {
          if (TextUtils.isEmpty(s)) {
            runOnUiThread(() -> saveFail());
          } else {
            saveBitmap(saveDir, FLAG_NORMAL);
          }
          return s;
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new IgnoreErrorSubscriber<String>() {
          @Override public void onNext(String s) {}

          @Override public void onError(Throwable e) {
            super.onError(e);
            saveFail(false);
          }
        });
  }

  private Observable<String> preSave() {
    return Observable.create(subscriber -> {
      // A missing original gives "", which the callers report as a failed save.
      subscriber.onNext(FileUtils.existsNonEmpty(imagePath) ? imagePath : "");
      subscriber.onCompleted();
    });
  }

  /**
   * Runs on a background thread; every UI call goes through runOnUiThread. The full-size image
   * gets the same actions as the preview but in list order; it counts as saved only once the
   * result is encoded.
   */
  private void saveBitmap(String saveDir, int flag) {
    // The dialog is shown before any work, so every exit path below has to dismiss it through
    // saveFail or postOnSave.
    runOnUiThread(() -> showSaveProgressDialog(flag));
    boolean ret = false;
    if (!FileUtils.existsNonEmpty(imagePath)) {
      runOnUiThread(() -> saveFail());
    } else {
      // A copy is taken so UI changes during the save do not change the list being replayed.
      EditorActionsGroup actionsGroup = new EditorActionsGroup(currentActionsGroup);
      // Decoding is limited to the presenter's texture size, and the width is made even before any
      // action runs.
      Bitmap originBitmap =
          BitmapUtils.ensureBitmapWidthIsEven(BitmapUtils.safeDecodeOriginal(imagePath, editorPresenter.getTextureSize()));
      if (originBitmap == null) {
        runOnUiThread(() -> saveFail());
      } else {

        Bitmap resultImage = originBitmap;
        int width = 0, height = 0;
        try {
          for (EditorAction item : actionsGroup.actionList) {
            if (item instanceof CropAction) {
              // The crop scale was set against the preview, so it is rescaled to the original
              // width before cropping. The action is shared with the preview and the undo stack,
              // so its preview scale is put back afterwards.
              double previewScale = ((CropAction) item).scale;
              scaleToPreview(originBitmap, (CropAction) item);
              try {
                resultImage = CropUtils.cropImage(resultImage, (CropAction) item, true);
              } finally {
                ((CropAction) item).scale = previewScale;
              }
            } else if (item instanceof PrettifyAction) {
              // A filter index of 0 is skipped, but beauty is applied at every level.
              if (((PrettifyAction) item).filterIndex > 0) {
                resultImage = prettifyPlugin.getActionResult(resultImage, item, true);
              }
            } else if (item instanceof BeautyAction) {
              resultImage = beautyPlugin.getActionResult(resultImage, item, true);
            }
          }

          if (resultImage != null) {
            width = resultImage.getWidth();
            height = resultImage.getHeight();
            // savePath is kept in a field because postOnSave reads it later on the UI thread.
            savePath = saveDir + "/" + EditorPresenter.getResultFileName(imagePath);
            ret = BitmapUtils.encodeBitmap(resultImage, new File(savePath), 90, Bitmap.CompressFormat.JPEG);
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // Both bitmaps are released whatever happens, after encoding has finished with them.
          BitmapUtils.safeRecycle(originBitmap);
          BitmapUtils.safeRecycle(resultImage);
        }

        // Only a successful encode counts as saved; a thrown action or a null result falls through
        // to saveFail.
        if (!ret) {
          runOnUiThread(() -> saveFail());
        } else {
          int finalHeight = height;
          int finalWidth = width;
          runOnUiThread(() -> postOnSave(finalWidth, finalHeight, flag));
        }
      }
    }
  }

  /**
   * Converts the crop scale by the ratio of preview width to original width. Example: scale 1.0,
   * preview 1080 wide, original 4320 wide gives 1.0 × 1080 / 4320 = 0.25. The preview file's width
   * is read when it exists; otherwise the decoded previewImage width is used.
   */
  private void scaleToPreview(Bitmap origin, CropAction action) {
    if (origin == null || action == null) {
      return;
    }
    if (FileUtils.existsNonEmpty(previewPath)) {
      BitmapFactory.Options options = BitmapUtils.getOptions(previewPath);
      // Using width to calculate scale
      action.scale = action.scale * options.outWidth / origin.getWidth();
    } else {
      action.scale = action.scale * previewImage.getWidth() / origin.getWidth();
    }
  }

  /**
   * Copies EXIF from the original to the saved file before adding extra tags, then routes by flag.
   */
  private void postOnSave(int width, int height, int flag) {
    DialogUtils.safeDismiss(pd);
    ExifInterfaceCompat.copyExif(imagePath, savePath, false, "");
    // add some exif data onto saved file
    ExifInterfaceCompat.setAdditionExif(savePath);
    Intent intent = new Intent();
    intent.putExtra(RESULT_PATH, savePath);
    intent.putExtra(RESULT_WIDTH, width);
    intent.putExtra(RESULT_HEIGHT, height);
    // Cleared so leaving after a save does not prompt about discarding.
    hasChanged = false;
    // A normal save is registered in the media store and opens sharing; a bling save opens the
    // bling screen and closes the editor.
    if (flag == FLAG_NORMAL) {
      MediaUtils.insertImageToLocalMedia(this, savePath, imagePath).subscribe(new EmptySubscriber());
      ShareActivity.newInstance(this, savePath, "editor",
          Pair.create(screen.editorPreview, "image"));
    } else {
      MediaInfo mediaInfo = MediaUtils.toMediaInfo(this, savePath);
      BlingActivity.newInstance(this, mediaInfo, "editor",
          Pair.create(screen.editorPreview, "image"));
      finish();
    }
  }

  private String getOperations() {
    return actionStack.getOperations(currentActionsGroup);
  }

  /**
   * Joins the beauty level when above zero and the filter name when not null with commas; example:
   * level 2 with filter name X gives "2,X", with only the filter gives "X".
   */
  private String getOperationParams() {
    if (currentActionsGroup == null || currentActionsGroup.isEmpty()) return "";
    List<String> params = new LinkedList<>();
    // add beauty action param
    int beautyLevel = currentActionsGroup.getBeautyLevel();
    if (beautyLevel > 0) {
      params.add(String.valueOf(beautyLevel));
    }
    // add filter action param
    String filterId = prettifyPlugin.getFilterName(currentActionsGroup.getSelectedFilter());
    if (filterId != null) {
      params.add(filterId);
    }
    return TextUtils.join(",", params);
  }

  /**
   * Package-private entry used from the background save code; it always shows the failure toast.
   */
  final void saveFail() {
    saveFail(true);
  }

  /**
   * The stream error paths pass false and so only dismiss the dialog.
   */
  private void saveFail(boolean needHint) {
    if (needHint) {
      Toast.makeText(EditorActivity.this, R.string.editor_toast_didNotSaved, Toast.LENGTH_SHORT).show();
    }
    DialogUtils.safeDismiss(pd);
  }

  /**
   * The preview is decoded again if it was recycled. The crop panel gets the uncropped image with
   * effects, plus the existing crop action so it reopens at the previous crop.
   */
  private void startCrop() {
    if (previewImage == null || previewImage.isRecycled()) {
      previewImage = EditorPresenter.getPreviewBitmap(previewPath, imagePath);
    }
    Bitmap bitmap = getBitmapExcept(previewImage, CropAction.class);
    if (bitmap == null || bitmap.isRecycled()) {
      bitmap = previewImage;
    }
    CropAction action = (CropAction) currentActionsGroup.getAction(CropAction.class);
    cropPlugin.setEditorAction(action);
    cropPlugin.onShow(bitmap);
  }

  /**
   * Delivers the cropped-only bitmap, the chosen filter index and the fully processed bitmap from
   * one pass of applyEditorActions.
   */
  interface ActionsCallback {
    void onComplete(final Bitmap cropBitmap, int selectFilter, final Bitmap effectsBitmap);

    void onError(Throwable e);
  }

  private void doContrast(boolean isContrast) {
    screen.editorPreview.setImageBitmap(isContrast ? originalContrastBitmap : processedBitmap);
  }

  /**
   * Compare is hidden only when nothing differs: the two bitmaps are the same instance, no filter
   * is selected and beauty is at most zero.
   */
  private void shouldHideContrast() {
    if (originalContrastBitmap == processedBitmap
        && currentActionsGroup.getSelectedFilter() == 0
        && currentActionsGroup.getBeautyLevel() <= 0) {
      screen.contrastLayout.setVisibility(View.GONE);
    } else {
      screen.contrastLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Actions passed in through the intent; while non-empty they drive previews and are folded into
   * the first recorded change or dropped by onCancel.
   */
  EditorActionsGroup defaultActionsGroup;

  /**
   * Opens or closes the current tab's panel; closing also refreshes the compare button, and
   * opening logs the sub-page.
   */
  private void switchBottomView(boolean isOpenDetail) {
    if (TabType.CROP == tabType) {
      screen.openCropAnimation(isOpenDetail);
    } else if (TabType.FILTER == tabType) {
      screen.openFilterAnimation(isOpenDetail);
    } else if (TabType.BEAUTY == tabType) {
      screen.openBeautyLayoutAnimation(isOpenDetail);
    }
    if (!isOpenDetail) {
      shouldHideContrast();
    }
    isInEditMode = isOpenDetail;

    if (isOpenDetail) {
      logSubPageChanged();
    }
  }

  /**
   * The filter id is reported only when the last pending default action is a filter; otherwise an
   * empty id is sent.
   */
  private void logSubPageChanged() {
    if (tabType == TabType.FILTER) {
      String filterId = "";
      if (!EditorActionsGroup.isActionGroupEmpty(defaultActionsGroup)
          && defaultActionsGroup.get(defaultActionsGroup.getActionsCount() - 1) instanceof PrettifyAction) {
        final PrettifyAction action = ((PrettifyAction) defaultActionsGroup.get(defaultActionsGroup.getActionsCount() - 1));
        filterId = action.filterId;
      }
      AnalyticKit.photoEditFilter("enter", from, filterId, "");
    }
  }

  /**
   * Compare events are logged per open tab; beauty logging is left to the beauty plugin.
   */
  private void logCompareEvent() {
    if (tabType == TabType.FILTER) {
      AnalyticKit.photoEditFilter("compare", from, "");
    } else if (tabType == TabType.BEAUTY){
      beautyPlugin.logCompare();
    } else if (tabType == TabType.CROP) {
      AnalyticKit.photoEditCrop("compare", from);
    }
  }

  /**
   * Same flow as a normal save, but into the local cache directory with FLAG_BLING; a mkdirs
   * failure is only logged, and stream errors dismiss the dialog without a toast.
   */
  private void saveBitmapToCache() {
    preSave().subscribeOn(Schedulers.io())
        .map((s) -> {
          if (TextUtils.isEmpty(s)) {
            runOnUiThread(() -> saveFail());
          } else {
            // save cache bitmap to the local dir
            File localFolder = com.ss.android.bling.utils.PathUtils.getInstance().getLocalDir();
            try {
              localFolder.mkdirs();
            } catch (Throwable e) {
              e.printStackTrace();
            }
            saveBitmap(localFolder.getPath(), FLAG_BLING);
          }
          return s;
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            if (e != null) {
              e.printStackTrace();
              L.w("Subscriber"
                  ,"ignore error" + ": " + e.toString());
            }
            saveFail(false);
          }

          @Override public void onNext(String s) {}
        });
  }
}
