package com.ss.android.bling.ui.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.bling.R;

import lorriren.presentation.glide.GlideUtils;

import solid.util.DialogUtils;

public class TipDialog extends Dialog {
  @BindView(R.id.iv_image)
  ImageView ivImage;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  @BindView(R.id.tv_description1)
  TextView tvDescription1;
  @BindView(R.id.tv_description2)
  TextView tvDescription2;
  @BindView(R.id.tv_description3)
  TextView tvDescription3;
  @BindView(R.id.tv_description4)
  TextView tvDescription4;
  @BindView(R.id.btn_positive) Button btnPositive;

  private ButtonCallback callback;

  public TipDialog(Context context) {
    super(context, R.style.DialogTheme_Hint);

    setContentView(R.layout.dialog_tip);
    // Views must be bound after setContentView, or the listener setup below would hit a null
    // button.
    ButterKnife.bind(this);

    getWindow().setGravity(Gravity.CENTER);

    btnPositive.setOnClickListener(v -> {
      // The dialog is dismissed before the callback runs, so it closes even when no callback was
      // set.
      DialogUtils.safeDismiss(this);
      // The callback is read at click time, so setCallback may be called after the dialog is
      // shown.
      if (callback != null) {
        callback.onPositive(v);
      }
    });
  }

  public TipDialog setImage(@DrawableRes int res){
    ivImage.setImageResource(res);
    return this;
  }

  public TipDialog setImage(String url){
    GlideUtils.loadUrl(getContext(), url, GlideUtils.getRequestOptionsCacheResource(), ivImage);
    return this;
  }

  public TipDialog setEPTitle(@StringRes int res) {
    String title = getContext().getResources().getString(res);
    return setEPTitle(title);
  }

  public TipDialog setEPTitle(CharSequence title) {
    tvTitle.setText(title);
    return this;
  }

  public TipDialog setDescription1(@StringRes int res) {
    String description = getContext().getResources().getString(res);
    return setDescription1(description);
  }

  public TipDialog setDescription1(CharSequence description) {
    tvDescription1.setText(description);
    return this;
  }

  public TipDialog setDescription2(@StringRes int res){
    String description = getContext().getString(res);
    return setDescription2(description);
  }

  public TipDialog setDescription2(CharSequence description) {
    tvDescription2.setVisibility(View.VISIBLE);
    tvDescription2.setText(description);
    return this;
  }

  public TipDialog setDescription3(@StringRes int res){
    String description = getContext().getString(res);
    return setDescription3(description);
  }

  public TipDialog setDescription3(CharSequence description) {
    tvDescription3.setVisibility(View.VISIBLE);
    tvDescription3.setText(description);
    return this;
  }

  public TipDialog setDescription4(@StringRes int res){
    String description = getContext().getString(res);
    return setDescription4(description);
  }

  public TipDialog setDescription4(CharSequence description) {
    tvDescription4.setVisibility(View.VISIBLE);
    tvDescription4.setText(description);
    return this;
  }

  public TipDialog setPositiveText(@StringRes int res){
    String text = getContext().getString(res);
    return setPositiveText(text);
  }

  public TipDialog setPositiveText(CharSequence text){
    btnPositive.setText(text);
    return this;
  }


  public TipDialog setCallback(ButtonCallback callback){
    this.callback = callback;
    return this;
  }

  /**
   * Each description view's layout params are cast to LinearLayout.LayoutParams, so the views must
   * be direct children of a LinearLayout or a ClassCastException is thrown. This gravity places
   * each view inside its parent rather than aligning the text within it. Reassigning the params
   * requests a new layout. All four lines are changed, including hidden ones.
   */
  public void setDescriptionLayoutGravity(int gravity){
    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)tvDescription1.getLayoutParams();
    layoutParams1.gravity = gravity;
    tvDescription1.setLayoutParams(layoutParams1);
    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)tvDescription2.getLayoutParams();
    layoutParams2.gravity = gravity;
    tvDescription2.setLayoutParams(layoutParams2);
    LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams)tvDescription3.getLayoutParams();
    layoutParams3.gravity = gravity;
    tvDescription3.setLayoutParams(layoutParams3);
    LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams)tvDescription4.getLayoutParams();
    layoutParams4.gravity = gravity;
    tvDescription4.setLayoutParams(layoutParams4);
  }

  /**
   * The clicked button view is passed through unchanged.
   */
  public interface ButtonCallback {
    void onPositive(View v);
  }
}
