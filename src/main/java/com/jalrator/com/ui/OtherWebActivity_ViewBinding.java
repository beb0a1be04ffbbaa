/*
 * Binds OtherWebActivity's web field to the view with id webView, found in the given source view
 * or the window's decor view, and clears that field on unbind.
 */
package com.jalrator.com.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrator.com.R;
import com.tencent.smtt.sdk.WebView;

public class OtherWebActivity_ViewBinding implements Unbinder {
  private OtherWebActivity target;

  public OtherWebActivity_ViewBinding(OtherWebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OtherWebActivity_ViewBinding(OtherWebActivity target, View source) {
    this.target = target;

    target.web = Utils.findRequiredViewAsType(source, R.id.webView, "field 'web'", WebView.class);
  }

  @Override
  public void unbind() {
    OtherWebActivity target = this.target;
    // A second unbind throws, because the first one nulls the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web = null;
  }
}
