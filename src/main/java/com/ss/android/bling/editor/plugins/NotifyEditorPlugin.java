/*
 * Base class for editor plugins that supplies no-op defaults for most EditorPlugin calls and
 * reports confirm, cancel and hide to a PluginListener. Subclasses inflate their layout through
 * setContentView, after which getContext, findViewById and setVisibility act on that view. Rx
 * subscriptions made through connect live in one EventConnector, which onDestroy clears.
 * Cancelling takes two steps: cancel sets a flag, and notifyCancel reaches the listener only once
 * that flag is set.
 */
package com.ss.android.bling.editor.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.bling.editor.action.EditorAction;

import rx.Observable;
import rx.functions.Action1;

import solid.rx.EventConnector;
import solid.util.BitmapUtils;

public abstract class NotifyEditorPlugin implements EditorPlugin {

    private boolean isCancel = false;
    private View contentView;
    private EventConnector eventConnector = new EventConnector();
    private PluginListener listener;

    public PluginListener getListener() {
        return listener;
    }

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }

    public NotifyEditorPlugin(PluginListener listener) {
        this.listener = listener;
    }

    /**
     * With a non-null container, inflate attaches the layout and returns the container. The
     * plugin's own root is then picked out of it by injectViewId.
     */
    protected void setContentView(LayoutInflater layoutInflater, ViewGroup container, int viewResId, int injectViewId) {
        contentView = layoutInflater.inflate(viewResId, container);
        contentView = contentView.findViewById(injectViewId);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void prepare(Bitmap bitmap) {
        // default nothing
    }

    @Override
    public void setEditorAction(EditorAction editorAction) {
        // default nothing
    }

    /**
     * 输出显示 bitmap 改变
     */
    @Override
    public void bitmapChanged(Bitmap newBitmap) {
        // default nothing
    }

    @Override
    public void onDestroy() {
        eventConnector.clear();
    }

    @Override
    public void cancel() {
        // Only marks the state; the listener hears about it when a subclass calls notifyCancel.
        isCancel = true;
    }

    /**
     * A hook that subclasses can override to keep a bitmap from being recycled.
     */
    protected boolean canRecycleBitmap(Bitmap bitmap) {
        return true;
    }

    /**
     * Returns null when the view has no drawable or the drawable is not bitmap-backed.
     */
    protected static Bitmap getOldBitmapFromImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    protected void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Having no listener counts as consent, so only a listener returning false can veto.
            boolean isConfirmRecycle = (listener != null && !listener.canRecycleBitmap(bitmap)) ? false : true;
            // Recycling needs both the listener and this plugin to agree.
            if (isConfirmRecycle && canRecycleBitmap(bitmap)) {
                BitmapUtils.safeRecycle(bitmap);
            }
        }
    }

    /**
     * These helpers require setContentView to have run; before then contentView is null.
     */
    public Context getContext() {
        return getContentView().getContext();
    }

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    public void setVisibility(int visibility) {
        getContentView().setVisibility(visibility);
    }

    protected void notifyHide() {
        if (listener != null) {
            listener.onHide();
        }
    }

    protected void notifyCancel() {
        if (isCancel && listener != null) {
            listener.onCancel();
        }
    }

    protected void notifyConfirm(EditorAction editorAction) {
        if (listener != null) {
            listener.onConfirm(editorAction);
        }
    }

    /**
     * Subscriptions made here end when onDestroy clears the connector.
     */
    public final <T> void connect(Observable<T> observable, Action1<? super T> onNext) {
        eventConnector.connect(observable, onNext);
    }

    protected final <T> void connect(Observable<T> observable, Action1<? super T> onNext, Action1<Throwable> onError) {
        eventConnector.connect(observable, onNext, onError);
    }

}
