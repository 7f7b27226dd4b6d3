/*
 * Shows the images of one folder in a three-column grid, lets the user take a new photo, and
 * forwards a captured image onward. The bucket id, bucket name and entry tag come from the intent.
 * initRecycleView installs an empty PhotosAdapter, and loadData then fetches media entries from
 * MediaInfosCache, appending each delivered list through addData. A change reported by
 * ImageMonitor sets needReload, and reloadData then empties the grid and fetches again with the
 * cache flag false, but only while the screen is visible and no load is running. The camera file
 * path survives recreation through the saved-state bundle.
 */
package com.ss.android.bling.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.bling.R;
import com.ss.android.bling.analytics.AnalyticKit;
import com.ss.android.bling.picker.adapter.PhotosAdapter;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.ui.base.SpacesItemDecoration;
import com.ss.android.bling.utils.ActivityMapper;
import com.ss.android.bling.utils.ELog;
import com.ss.android.bling.utils.ImageMonitor;
import com.ss.android.bling.utils.IntentUtils;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaInfosCache;
import com.ss.android.bling.utils.MediaLoader;
import com.ss.android.bling.utils.PathUtils;
import solid.util.ViewUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class PickImgActivity extends BaseActivity {
    private static final String BUCKET_ID = "bucket_id";
    /**
     * The key text differs from the constant name, but newInstance and initData both go through
     * this constant, so they stay in step.
     */
    private static final String BUCKET_NAME = "bicket_name";
    private static final String FROM = "from"; // 从哪一个入口进入PickerActivity
    private static final String PHOTO_PATH = "photo_path";
    private RecyclerView recyclerView;
    private PhotosAdapter adapter = null;
    private TextView cancelAction;
    private TextView title;
    private View takePhoto;
    private String bucketId = null;
    /**
     * Overwritten in initData by the intent extra, which is null when the caller gave none.
     */
    private String from = "";
    //拍照回来使用
    private String photoPath;
    /**
     * Set by the image monitor and after a successful camera shot; both end handlers of loadData
     * clear it.
     */
    private boolean needReload = false;
    /**
     * True from the start of loadData until its stream completes or fails; reloadData refuses to
     * start while it is set.
     */
    private boolean isLoading = false;

    public static void newInstance(Context context, String bucketId, String bucketName, String from) {
        Intent intent = new Intent(context, PickImgActivity.class);
        intent.putExtra(BUCKET_ID, bucketId);
        intent.putExtra(BUCKET_NAME, bucketName);
        intent.putExtra(FROM, from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_img);
        // Kept across a recreation while the camera is open, so its photo is still found.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(PHOTO_PATH);
        }
        initView();
        initData();
        AnalyticKit.picker("enter", from);
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    private void initView() {
        cancelAction = this.findViewById(R.id.cancel_action);
        takePhoto = this.findViewById(R.id.take_photo);
        recyclerView = this.findViewById(R.id.recycler_view);
        title = this.findViewById(R.id.title);
    }

    private void initData() {
        bucketId = this.getIntent().getStringExtra(BUCKET_ID);
        from = this.getIntent().getStringExtra(FROM);
        // Concatenating an empty string turns a missing name into the text "null" instead of
        // passing null to setText.
        title.setText(getIntent().getStringExtra(BUCKET_NAME) + "");
        takePhoto.setOnClickListener((view) -> {
            File file = PathUtils.genCaneraImgFile();
            // Must be stored before the camera opens, because onActivityResult reads it to
            // register the new image, and onSaveInstanceState keeps it if the Activity is
            // recreated meanwhile.
            photoPath = file.getAbsolutePath();
            IntentUtils.callSystemTakePhoto(this, Uri.fromFile(file));
            AnalyticKit.picker("clickCamera", from);
        });
        cancelAction.setOnClickListener(view -> goToFolderActivity());
        initRecycleView();
        loadData(true);
        // The debounced callback is moved to the main thread, since reloadData touches the adapter,
        // and released on destroy.
        connect(ImageMonitor.listen().debounce(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()), uri -> {
            needReload = true;
            reloadData();
        });
    }

    private void loadData(boolean cacheValid) {
        isLoading=true;
        // Each list the stream emits is appended through addData. Completion, not the first list,
        // ends the load.
        connect(MediaInfosCache.getInstance().fetchMediaInfos(this, bucketId, 100, cacheValid), data -> {
            addData(data);
        }, err -> {
            Toast.makeText(this, "获取图片列表失败，请再次打开页面尝试获取 ", Toast.LENGTH_LONG).show();
            err.printStackTrace();
            // Both end handlers reset isLoading and needReload, so the page counts as up to date
            // once the stream finishes or fails.
            isLoading=false;
            needReload=false;
        }, () -> {
            ELog.e("Yes ,wo have done");
            isLoading=false;
            needReload=false;
        });
    }

    private void initRecycleView() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Starts with null data; rows arrive later through addData.
        adapter = new PhotosAdapter(this, null, from);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacesItemDecoration(ViewUtils.dp2px(this, 1)));
    }

    final void addData(List<MediaInfo> data) {
        adapter.addData(data);
        // The inserted range is computed after appending. With 30 items shown and a batch of 20,
        // getItemCount is 50, so positions 30 to 49 are announced.
        adapter.notifyItemRangeInserted(adapter.getItemCount() - data.size(), data.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No flag check is needed here, since reloadData itself requires needReload, visibility
        // and no running load.
        reloadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH, photoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void reloadData() {
        if (needReload && visiableToUser && !isLoading) {
            // Clearing and notifying before loadData(false) makes the grid refill from scratch
            // instead of appending to the old rows.
            adapter.clearData();
            adapter.notifyDataSetChanged();
            loadData(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ELog.e("requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the camera request code is handled; any other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == ActivityMapper.REQ_TAKE_PHOTO) {
            connect(MediaLoader.infromNewImg(this, photoPath), mediaInfo -> {
                ELog.e("mediaInfo为:" + mediaInfo);
                // Marks the grid for a refresh so the new photo shows up when this screen becomes
                // visible again after the dispatched screen.
                needReload = true;
                ActivityMapper.disPatchDealingActivity(this, mediaInfo, from, null);
            }, err -> {
                ELog.e("mediaInfo为空:" + photoPath);
                Toast.makeText(this, "获取拍照失败", Toast.LENGTH_LONG).show();
                err.printStackTrace();
            });
        }
    }

    private void goToFolderActivity() {
        // Reopens the folder list with the same entry tag, then closes this screen through
        // finishThis.
        FolderActivity.newInstance(this, from);
        finishThis();
    }

    @Override
    public void onBackPressed() {
        // Back leads to the folder list rather than only leaving this screen.
        super.onBackPressed();
        goToFolderActivity();
    }
}
