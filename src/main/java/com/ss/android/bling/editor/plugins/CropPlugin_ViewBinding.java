/*
 * Binds the crop editor's views from an inflated layout onto a CropPlugin's fields and later
 * releases them. The constructor looks up each of the 18 ids in source and assigns the view to the
 * matching field. unbind nulls those same fields and then drops the target. A second unbind call
 * therefore throws IllegalStateException.
 */
package com.ss.android.bling.editor.plugins;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.bling.R;
import com.ss.android.bling.editor.view.GestureCropImageView;
import com.ss.android.bling.editor.view.widget.HorizontalProgressWheelView;
import com.ss.android.bling.ui.widget.IconView;

public class CropPlugin_ViewBinding<T extends CropPlugin> implements Unbinder {
    /**
     * The plugin whose fields are filled. It becomes null after unbind, which is how a repeated
     * unbind is detected.
     */
    protected T target;

    /**
     * Must run after the crop layout is inflated into source. Each required lookup throws when its
     * id is not found or the view has another type, so a missing view fails here rather than
     * later.
     */
    @UiThread
    public CropPlugin_ViewBinding(T target, View source) {
        this.target = target;

        // The description string, such as "field 'gestureCropImageView'", only appears in the
        // lookup's error message.
        target.gestureCropImageView = Utils.findRequiredViewAsType(source, R.id.gesture_crop_image_view, "field 'gestureCropImageView'", GestureCropImageView.class);
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", IconView.class);
        target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.confirm_btn, "field 'confirmBtn'", IconView.class);
        target.detailBar = Utils.findRequiredViewAsType(source, R.id.modify_detail_bar, "field 'detailBar'", LinearLayout.class);

        // rotate
        target.rotateBar = Utils.findRequiredView(source, R.id.rotate_bar, "field 'rotateBar'");
        target.rotateBtn = Utils.findRequiredViewAsType(source, R.id.rotate_btn, "field 'rotateBtn'", ImageView.class);
        target.resetBtn = Utils.findRequiredViewAsType(source, R.id.reset_btn, "field 'resetBtn'", TextView.class);
        target.textViewRotateAngle = Utils.findRequiredViewAsType(source,R.id.text_view_rotate, "field 'textViewRotateAngle'",TextView.class);
        target.horizontalProgressWheelView = Utils.findRequiredViewAsType(source,R.id.wheel_bar, "field 'horizontalProgressWheelView'",HorizontalProgressWheelView.class);

        // preview
        target.editorPreview = Utils.findRequiredViewAsType(source, R.id.editor_preview, "field 'editorPreview'", ImageView.class);

        // ratio
        target.ratioBtn = Utils.findRequiredViewAsType(source,R.id.ratio_btn,"field 'ratioBtn'",TextView.class);
        target.ratioBar = Utils.findRequiredViewAsType(source,R.id.ratio_bar,"field 'ratioBar'",LinearLayout.class);
        target.tvRatioFree = Utils.findRequiredViewAsType(source,R.id.tv_ratio_free,"field 'tvRatioFree'",TextView.class);
        // This label alone is looked up as AppCompatTextView, unlike the other ratio labels, so
        // the view at tv_ratio_11 must be of that type.
        target.tvRatio11 = Utils.findRequiredViewAsType(source,R.id.tv_ratio_11,"field 'tvRatio11'",AppCompatTextView.class);
        target.tvRatio34 = Utils.findRequiredViewAsType(source,R.id.tv_ratio_34,"field 'tvRatio34'",TextView.class);
        target.tvRatio43 = Utils.findRequiredViewAsType(source,R.id.tv_ratio_43,"field 'tvRatio43'",TextView.class);
        target.tvRatio916 = Utils.findRequiredViewAsType(source,R.id.tv_ratio_916,"field 'tvRatio916'",TextView.class);
        target.tvRatio169 = Utils.findRequiredViewAsType(source,R.id.tv_ratio_169,"field 'tvRatio169'",TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads the field into a local so the null check and every assignment below act on the
        // same plugin.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The fields are nulled so the plugin stops referencing views whose layout it no longer
        // uses.
        target.gestureCropImageView = null;
        target.cancelBtn = null;
        target.confirmBtn = null;
        target.detailBar = null;

        // rotate
        target.rotateBar = null;
        target.rotateBtn = null;
        target.resetBtn = null;
        target.textViewRotateAngle = null;
        target.horizontalProgressWheelView = null;

        // preview
        target.editorPreview = null;

        // ratio
        target.ratioBtn = null;
        target.ratioBar = null;
        target.tvRatioFree = null;
        target.tvRatio11 = null;
        target.tvRatio34 = null;
        target.tvRatio43 = null;
        target.tvRatio916 = null;
        target.tvRatio169 = null;
        // Cleared last; it is what makes a later unbind call throw.
        this.target = null;
    }
}
