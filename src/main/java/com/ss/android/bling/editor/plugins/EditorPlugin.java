package com.ss.android.bling.editor.plugins;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.bling.editor.action.EditorAction;

/**
 * 图片编辑插件接口
 */
public interface EditorPlugin {
    /**
     * Builds the plugin's views; getContentView is expected to return them only after this has
     * run.
     */
    void onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState);

    void onDestroy();

    void prepare(Bitmap bitmap);

    /**
     * 接收 action
     */
    void setEditorAction(EditorAction editorAction);

    /**
     * Works out the bitmap an action produces from oldBitmap; what saveAction changes is left to
     * each plugin.
     */
    Bitmap getActionResult(Bitmap oldBitmap, EditorAction editorAction, boolean saveAction);

    /**
     * 输出显示 bitmap 改变
     */
    void bitmapChanged(Bitmap newBitmap);

    View getContentView();

    void cancel();

    /**
     * 在 view 显示之后
     */
    void onShow(Bitmap bitmap);
}
