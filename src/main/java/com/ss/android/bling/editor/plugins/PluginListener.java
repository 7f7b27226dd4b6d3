/*
 * Callbacks a plugin sends to its host, including a veto on recycling bitmaps.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.Bitmap;

import com.ss.android.bling.editor.action.EditorAction;

/**
 * 插件监听器，插件事件将由此回调
 */
public interface PluginListener {

    void onConfirm(EditorAction action);

    void onCancel();

    void onHide();

    boolean canRecycleBitmap(Bitmap newBitmap);
}
