/*
 * The constructor fills seven fields of the dialog from the given root view: an image, a title,
 * four description texts and one positive button. unbind sets the same seven fields to null and
 * drops the dialog, so the dialog's code must not use them afterwards. Each binding object can be
 * unbound only once.
 */
package com.ss.android.bling.ui.widget.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.bling.R;

/**
 * Binds the views of the dialog_tip layout into TipDialog's fields and clears them on unbind;
 * every lookup is required, so a missing id or wrong view type fails here.
 */
public class TipDialog_ViewBinding<T extends TipDialog> implements Unbinder {
    /**
     * Not null from construction until unbind; null marks the bindings as cleared.
     */
    protected T target;

    @UiThread
    public TipDialog_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted field name is used in the error message when the id is missing or the view
        // has another type.
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvDescription1 = Utils.findRequiredViewAsType(source, R.id.tv_description1, "field 'tvDescription1'", TextView.class);
        target.tvDescription2 = Utils.findRequiredViewAsType(source, R.id.tv_description2, "field 'tvDescription2'", TextView.class);
        target.tvDescription3 = Utils.findRequiredViewAsType(source, R.id.tv_description3, "field 'tvDescription3'", TextView.class);
        target.tvDescription4 = Utils.findRequiredViewAsType(source, R.id.tv_description4, "field 'tvDescription4'", TextView.class);
        target.btnPositive = Utils.findRequiredViewAsType(source, R.id.btn_positive, "field 'btnPositive'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivImage = null;
        target.tvTitle = null;
        target.tvDescription1 = null;
        target.tvDescription2 = null;
        target.tvDescription3 = null;
        target.tvDescription4 = null;
        target.btnPositive = null;

        // Releases the dialog so this binding no longer refers to it.
        this.target = null;
    }
}
