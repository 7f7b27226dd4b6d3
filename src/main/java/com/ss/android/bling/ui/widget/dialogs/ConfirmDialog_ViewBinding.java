/*
 * The constructor fills six fields of the dialog from the given root view. unbind sets the same
 * six fields to null and drops the dialog, so the dialog's code must not use them afterwards. Each
 * binding object can be unbound only once.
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
 * Binds the views of the dialog_confirm layout into ConfirmDialog's fields and clears them on
 * unbind; every lookup is required, so a missing id or wrong view type fails here.
 */
public class ConfirmDialog_ViewBinding<T extends ConfirmDialog> implements Unbinder {
    /**
     * Not null from construction until unbind; null marks the bindings as cleared.
     */
    protected T target;

    @UiThread
    public ConfirmDialog_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted field name is used in the error message when the id is missing or the view
        // has another type.
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvDescription1 = Utils.findRequiredViewAsType(source, R.id.tv_description1, "field 'tvDescription1'", TextView.class);
        target.tvDescription2 = Utils.findRequiredViewAsType(source, R.id.tv_description2, "field 'tvDescription2'", TextView.class);
        target.btnNegative = Utils.findRequiredViewAsType(source, R.id.btn_negative, "field 'btnNegative'", Button.class);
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
        target.btnNegative = null;
        target.btnPositive = null;

        // Releases the dialog so this binding no longer refers to it.
        this.target = null;
    }
}
