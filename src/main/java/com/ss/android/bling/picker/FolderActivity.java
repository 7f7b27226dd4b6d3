/*
 * Shows the device's image folders as a vertical list and keeps that list current. On create it
 * reads the entry tag from the intent, loads buckets from BucketCache once and hands them to
 * setData, which builds the adapter. Later refreshes triggered by ImageMonitor go through
 * reLoadData and reSetData, which reuse the adapter when one exists. Two flags coordinate this:
 * isLoading blocks a second fetch while one is running, and needReload records that images changed
 * so onResume can refresh once the screen is visible again. Cancel and back both send the user
 * home and close this screen.
 */
package com.ss.android.bling.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.picker.adapter.FolderAdapter;
import com.ss.android.bling.picker.bean.Bucket;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.ui.base.ColorItemDecoration;
import com.ss.android.bling.utils.BucketCache;
import com.ss.android.bling.utils.ImageMonitor;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class FolderActivity extends BaseActivity {
    private static final String FROM = "from"; // 从哪一个入口进入PickerActivity
    private TextView cancelAction;
    private RecyclerView recyclerView;
    private FolderAdapter adapter;
    private String from;
    private boolean isLoading=false;
    /**
     * Set when the image monitor reports a change, and read by reLoadData and onResume to decide
     * whether a refresh is pending.
     */
    private boolean needReload = false;

    /**
     * 跳转至FolderActivity
     */
    public static void newInstance(Activity activity, String from) {
        // The from tag travels in the intent extras under FROM and is read back in initData, then
        // passed on to every FolderAdapter built here.
        Intent intent = new Intent(activity, FolderActivity.class);
        intent.putExtra(FROM, from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foler);
        initView();
        initData();
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    private void initView() {
        cancelAction = this.findViewById(R.id.cancel_action);
        recyclerView = this.findViewById(R.id.recycler_view);
    }

    private void initData() {
        from = this.getIntent().getStringExtra(FROM);
        // Set before the first fetch, so a monitor event arriving during it does not start a
        // second fetch; setData or the error handler clears it.
        isLoading = true;
        // The first load passes true to fetchData, while reloads pass false.
        connect(BucketCache.getInstance().fetchData(this, true), datas -> {
            setData(datas);
        }, err -> {
            // Cleared on failure so a later monitor event or onResume can try again; the adapter
            // stays null in that case, which reSetData allows for.
            isLoading=false;
            Toast.makeText(this, "获取文件夹失败", Toast.LENGTH_LONG).show();
            err.printStackTrace();
        });
        cancelAction.setOnClickListener(view -> {
            MainActivity.goToHome(this);
            finish();
        });
        // Debounce folds a burst of image changes within 3 seconds into one reload, delivered on the
        // main thread and released on destroy. needReload is set even when reLoadData skips, so
        // onResume can pick it up later.
        connect(ImageMonitor.listen().debounce(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()), uri ->{
            needReload=true;
            reLoadData();
        });
    }
    private void reLoadData(){
        // All three conditions must hold: the screen is visible, a change is pending and no fetch
        // is running. Otherwise the request is dropped and needReload stays true for onResume.
        if (visiableToUser&& needReload && !isLoading) {
            connect(BucketCache.getInstance().fetchData(this, false), datas -> {
                reSetData(datas);
            }, err -> {
                isLoading=false;
                Toast.makeText(this, "获取文件夹失败", Toast.LENGTH_LONG).show();
                err.printStackTrace();
            });
        }
    }

    /**
     * Builds the list through setData when the first load failed and left no adapter.
     */
    final void reSetData(List<Bucket> data) {
        if (adapter == null) {
            setData(data);
            return;
        }
        // The whole bucket list is replaced, so a full notifyDataSetChanged is used rather than a
        // range notification.
        adapter.setBuckets(data);
        adapter.notifyDataSetChanged();
    }

    final void setData(List<Bucket> data) {
        // Layout manager, divider and a fresh FolderAdapter bound to the from tag are attached on
        // every call.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ColorItemDecoration colorItemDecoration = new ColorItemDecoration(this, 1,
                getResources().getColor(R.color.folder_divider));
        recyclerView.addItemDecoration(colorItemDecoration);
        adapter = new FolderAdapter(this, data, from);
        recyclerView.setAdapter(adapter);
        // Cleared only after the adapter is attached, which lets the next reload through.
        isLoading = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reLoadData repeats these checks and also requires visibility, so returning to the screen
        // with a pending change refreshes it.
        if(needReload && !isLoading) {
            reLoadData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, home is opened explicitly, just as the cancel button
        // does.
        MainActivity.goToHome(this);
        finish();
    }
}
