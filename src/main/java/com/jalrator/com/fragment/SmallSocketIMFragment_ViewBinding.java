/*
 * Binds SmallSocketIMFragment's three view fields by id, using ButterKnife's required-view lookup,
 * which fails when a view is absent or of another type. unbind() nulls the same fields and the
 * target, so the instance can be unbound only once.
 */
package com.jalrator.com.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrator.com.R;

public class SmallSocketIMFragment_ViewBinding implements Unbinder {
  private SmallSocketIMFragment target;

  public SmallSocketIMFragment_ViewBinding(SmallSocketIMFragment target, View source) {
    this.target = target;

    target.rl_bottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rl_bottom'", LinearLayout.class);
    target.et_sendmessage = Utils.findRequiredViewAsType(source, R.id.et_sendmessage, "field 'et_sendmessage'", TextView.class);
    target.small_recyc = Utils.findRequiredViewAsType(source, R.id.small_recyc, "field 'small_recyc'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SmallSocketIMFragment target = this.target;
    // A second unbind() throws, because the target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_bottom = null;
    target.et_sendmessage = null;
    target.small_recyc = null;
  }
}
