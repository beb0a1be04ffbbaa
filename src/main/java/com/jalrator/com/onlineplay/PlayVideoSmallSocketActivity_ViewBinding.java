/*
 * Binds the small-screen player activity's views into its fields, and clears them again. The
 * constructor looks up each view by id in source and stores it in the matching target field;
 * unbind drops the target and nulls each of those fields. Both methods must list the same fields,
 * and unbind may run only once per binding.
 */
package com.jalrator.com.onlineplay;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrator.com.R;
import com.jalrator.com.view.CircleImageView;
import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * Created by ButterKnife.bind for the @BindView fields; each view must exist in the layout with the
 * given type, or binding throws.
 */
public class PlayVideoSmallSocketActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private PlayVideoSmallSocketActivity target;

  public PlayVideoSmallSocketActivity_ViewBinding(PlayVideoSmallSocketActivity target, View source) {
    this.target = target;

    // The quoted description only names the field in the error raised when the id is missing or
    // the view has another type.
    target.pv_back_img = Utils.findRequiredViewAsType(source, R.id.pv_back_img, "field 'pv_back_img'", ImageView.class);
    target.play_video_small_title_ll = Utils.findRequiredViewAsType(source, R.id.play_video_small_title_ll, "field 'play_video_small_title_ll'", RelativeLayout.class);
    target.play_video_small_right = Utils.findRequiredViewAsType(source, R.id.play_video_small_right, "field 'play_video_small_right'", ImageView.class);
    // The field is mVideoView but the layout id is PLVideoView, so renaming either side must keep
    // this lookup in step.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.PLVideoView, "field 'mVideoView'", PLVideoTextureView.class);
    target.loadView_id = Utils.findRequiredViewAsType(source, R.id.loadView_id, "field 'loadView_id'", LinearLayout.class);
    target.play_video_discuss_rl = Utils.findRequiredViewAsType(source, R.id.play_video_discuss_rl, "field 'play_video_discuss_rl'", RelativeLayout.class);
    target.play_video_discuss_tv = Utils.findRequiredViewAsType(source, R.id.play_video_discuss_tv, "field 'play_video_discuss_tv'", TextView.class);
    target.play_video_small_title_tv = Utils.findRequiredViewAsType(source, R.id.play_video_small_title_tv, "field 'play_video_small_title_tv'", TextView.class);
    // The divider views use findRequiredView, which checks that the view exists but casts it to no
    // particular type.
    target.play_video_discuss_view = Utils.findRequiredView(source, R.id.play_video_discuss_view, "field 'play_video_discuss_view'");
    target.play_video_brief_rl = Utils.findRequiredViewAsType(source, R.id.play_video_brief_rl, "field 'play_video_brief_rl'", RelativeLayout.class);
    target.play_video_brief_tv = Utils.findRequiredViewAsType(source, R.id.play_video_brief_tv, "field 'play_video_brief_tv'", TextView.class);
    target.play_video_brief_view = Utils.findRequiredView(source, R.id.play_video_brief_view, "field 'play_video_brief_view'");
    target.anchor_ll = Utils.findRequiredViewAsType(source, R.id.anchor_ll, "field 'anchor_ll'", RelativeLayout.class);
    target.anchor_img = Utils.findRequiredViewAsType(source, R.id.anchor_img, "field 'anchor_img'", CircleImageView.class);
    target.tv_anchor_mc = Utils.findRequiredViewAsType(source, R.id.tv_anchor_mc, "field 'tv_anchor_mc'", TextView.class);
    target.tv_anchor_shu = Utils.findRequiredViewAsType(source, R.id.tv_anchor_shu, "field 'tv_anchor_shu'", TextView.class);
    target.screen_full_switch_img = Utils.findRequiredViewAsType(source, R.id.screen_full_switch_img, "field 'screen_full_switch_img'", ImageView.class);
    target.frame_video = Utils.findRequiredViewAsType(source, R.id.frame_video, "field 'frame_video'", FrameLayout.class);
    target.frame_video_img = Utils.findRequiredViewAsType(source, R.id.frame_video_img, "field 'frame_video_img'", ImageView.class);
    target.viewpager_im = Utils.findRequiredViewAsType(source, R.id.viewpager_im, "field 'viewpager_im'", ViewPager.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing the binding's field, so the activity's fields
    // can still be nulled below.
    PlayVideoSmallSocketActivity target = this.target;
    // A second unbind fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view field means the activity no longer holds its views after unbinding. Any
    // field added to the constructor needs a matching line here.
    target.pv_back_img = null;
    target.play_video_small_title_ll = null;
    target.play_video_small_right = null;
    target.mVideoView = null;
    target.loadView_id = null;
    target.play_video_discuss_rl = null;
    target.play_video_discuss_tv = null;
    target.play_video_small_title_tv = null;
    target.play_video_discuss_view = null;
    target.play_video_brief_rl = null;
    target.play_video_brief_tv = null;
    target.play_video_brief_view = null;
    target.anchor_ll = null;
    target.anchor_img = null;
    target.tv_anchor_mc = null;
    target.tv_anchor_shu = null;
    target.screen_full_switch_img = null;
    target.frame_video = null;
    target.frame_video_img = null;
    target.viewpager_im = null;
  }
}
