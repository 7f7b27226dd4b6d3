/*
 * A centered confirmation dialog showing an image, a title, two description lines and negative and
 * positive buttons, all taken from a single layout. Each setter returns the dialog so that calls
 * can be chained. Each @StringRes overload resolves its string and then delegates to the matching
 * CharSequence overload. Button clicks are forwarded to an optional ButtonCallback, and neither
 * click listener dismisses the dialog, so closing it is up to the callback.
 */
package com.ss.android.bling.ui.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.bling.R;

import lorriren.presentation.glide.GlideUtils;

public class ConfirmDialog extends Dialog {
  @BindView(R.id.iv_image) ImageView ivImage;
  @BindView(R.id.tv_title) TextView tvTitle;
  @BindView(R.id.tv_description1) TextView tvDescription1;
  @BindView(R.id.tv_description2) TextView tvDescription2;
  @BindView(R.id.btn_negative) Button btnNegative;
  @BindView(R.id.btn_positive) Button btnPositive;

  private ButtonCallback callback;

  public ConfirmDialog(Context context) {
    super(context, R.style.DialogTheme_Hint);

    setContentView(R.layout.dialog_confirm);
    // Binding has to follow setContentView so the views exist. If it did not, the fields below
    // would still be null and the listener setup would throw.
    ButterKnife.bind(this);

    getWindow().setGravity(Gravity.CENTER);

    // The callback field is read at click time, so setCallback may be called before or after show.
    // While it is null, clicks do nothing.
    btnNegative.setOnClickListener(v -> {
      if (callback != null) callback.onNegative(v);
    });

    btnPositive.setOnClickListener(v -> {
      if (callback != null) callback.onPositive(v);
    });
  }

  public ConfirmDialog setImage(@DrawableRes int res){
    ivImage.setImageResource(res);
    return this;
  }

  public ConfirmDialog setImage(String url){
    // The image is handed to GlideUtils with its cache-resource request options rather than set
    // directly.
    GlideUtils.loadUrl(getContext(), url, GlideUtils.getRequestOptionsCacheResource(), ivImage);
    return this;
  }

  public ConfirmDialog setEPTitle(@StringRes int res) {
    String title = getContext().getResources().getString(res);
    return setEPTitle(title);
  }

  public ConfirmDialog setEPTitle(CharSequence title) {
    tvTitle.setText(title);
    return this;
  }

  public ConfirmDialog setDescription1(@StringRes int res) {
    String description = getContext().getResources().getString(res);
    return setDescription1(description);
  }

  public ConfirmDialog setDescription1(CharSequence description) {
    tvDescription1.setText(description);
    return this;
  }

  public ConfirmDialog setDescription2(@StringRes int res){
    String description = getContext().getString(res);
    return setDescription2(description);
  }

  public ConfirmDialog setDescription2(CharSequence description) {
    // Setting the second description also forces its view to VISIBLE, so it shows even if the
    // layout starts it hidden.
    tvDescription2.setVisibility(View.VISIBLE);
    tvDescription2.setText(description);
    return this;
  }

  public ConfirmDialog setPositiveText(@StringRes int res){
    String text = getContext().getString(res);
    return setPositiveText(text);
  }

  public ConfirmDialog setPositiveText(CharSequence text){
    btnPositive.setText(text);
    return this;
  }

  public ConfirmDialog setNegativeText(@StringRes int res){
    String text = getContext().getString(res);
    return setNegativeText(text);
  }

  public ConfirmDialog setNegativeText(CharSequence text){
    btnNegative.setText(text);
    return this;
  }

  public ConfirmDialog setCallback(ButtonCallback callback){
    this.callback = callback;
    return this;
  }

  /**
   * The same view instance is passed through, so one callback can tell which button was pressed by
   * comparing ids.
   */
  public interface ButtonCallback {
    void onPositive(View v);
    void onNegative(View v);
  }
}
