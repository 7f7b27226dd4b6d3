/*
 * Binds the prettify editor's views onto a PrettifyPlugin's fields and later releases them.
 * Construction looks up each id in source, and each required lookup fails when its view is
 * missing. unbind nulls the same nine fields and then the target, so a second unbind throws
 * IllegalStateException. photoView is read from the editor_preview id, the id the crop binding
 * uses for its preview image.
 */
package com.ss.android.bling.editor.plugins;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.bling.R;
import com.ss.android.bling.ui.widget.IconView;

public class PrettifyPlugin_ViewBinding<T extends PrettifyPlugin> implements Unbinder {
    /**
     * The plugin being bound. It becomes null after unbind, which is how a repeated call is
     * detected.
     */
    protected T target;

    @UiThread
    public PrettifyPlugin_ViewBinding(T target, View source) {
        this.target = target;

        target.photoView = Utils.findRequiredViewAsType(source, R.id.editor_preview, "field 'photoView'", ImageView.class);
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", IconView.class);
        target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.confirm_btn, "field 'confirmBtn'", IconView.class);
        target.filterBar = Utils.findRequiredViewAsType(source, R.id.filter_bar, "field 'filterBar'", RecyclerView.class);
        // Looked up as a plain View, so any view type is accepted at contrast_layout.
        target.contrastLayout = Utils.findRequiredView(source, R.id.contrast_layout, "field 'contrastLayout'");
        target.contrastBtn = Utils.findRequiredViewAsType(source, R.id.contrast_btn, "field 'contrastBtn'", TextView.class);
        target.detailBar = Utils.findRequiredViewAsType(source, R.id.modify_detail_bar, "field 'detailBar'", LinearLayout.class);

        // 添加滤镜提示
        target.filterAnim = Utils.findRequiredView(source, R.id.filter_anim, "field 'filterAnim'");
        target.filterAnimDes = Utils.findRequiredViewAsType(source, R.id.filter_anim_des, "field 'filterAnimDes'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Works on a local copy so every assignment below hits the same plugin.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.photoView = null;
        target.cancelBtn = null;
        target.confirmBtn = null;
        target.filterBar = null;
        target.contrastLayout = null;
        target.contrastBtn = null;
        target.detailBar = null;
        target.filterAnim = null;
        target.filterAnimDes = null;

        // Cleared last; this makes any further unbind call throw.
        this.target = null;
    }
}
