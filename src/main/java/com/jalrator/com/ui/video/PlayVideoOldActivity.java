/*
 * Plays one course video in portrait orientation and, when the user leaves, tells the rest of the
 * app through a broadcast that viewing stopped. onCreate reads the video address, share fields and
 * identifiers from the launching Intent. initView then wires the player view, its controller, the
 * share button and the login prompt, and mVideoStart begins playback: at once on Wi-Fi, otherwise
 * only when the controller's play button is pressed. Touch gestures from the controller change
 * screen brightness, music volume and a seek position. onDown records the starting values that the
 * other gesture callbacks measure from.
 */
package com.jalrator.com.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrator.com.R;
import com.jalrator.com.share.UmengShareUtils;
import com.jalrator.com.util.BrightnessHelper;
import com.jalrator.com.util.MyzxUtil;
import com.jalrator.com.view.video.ShowChangeLayout;
import com.jalrator.com.view.video.UniversalMediaController;
import com.jalrator.com.view.video.UniversalVideoView;
import com.jalrator.com.view.video.VideoGestureRelativeLayout;
import com.tencent.bugly.crashreport.BuglyLog;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.util.Formatter;
import java.util.Locale;

public class PlayVideoOldActivity extends Activity
      implements View.OnClickListener, UniversalVideoView.VideoViewCallback,
      VideoGestureRelativeLayout.VideoGestureListener {
  /**
   * Same key that the login prompt's click handler uses for the page it returns to the caller.
   */
  public static final String MAIN_TO_WEB = "local_url";
  private static final String VIDEO = "video";
  private static final String AUDIO = "audio";
  private WindowManager.LayoutParams mLayoutParams;
  // 分享准备参数
  public String playShareMrsbh;
  public String playShareLogway;
  public String UriinvSecond;
  public String bh;
  public String UserKeyId;
  public String mytyzh;
  public String mFid;
  private boolean isFullscreen;
  private int cachedHeight;
  private BrightnessHelper mBrightnessHelper;
  private Window mWindow;
  private ImageView video_img;
  private ShowChangeLayout scl;
  private static final String TAG = "FloatVideoActivity";
  /**
   * Static, so the value is shared by every instance of this activity; mVideoStart sets it to
   * VIDEO, and the AUDIO checks decide the prompt text and whether the cover image is hidden on
   * start.
   */
  public static String URL_TYPE = "";
  private Dialog dialog;

  public void showDialog() {
    LayoutInflater inflater = LayoutInflater.from(this);
    View view = inflater.inflate(R.layout.play_video_dialog, null);
    dialog = new Dialog(this);
    dialog.setContentView(view);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    Vitamio.isInitialized(getApplicationContext());
    setContentView(R.layout.activity_play_video_oold);

    // Cleared so the first setPlayingUrl call always sees a new address and hands VIDEO_URL to the
    // view.
    PLAYING_URL = "";

    mFid = getIntent().getStringExtra("fid");
    UriinvSecond = getIntent().getStringExtra("UriinvSecond");
    UserKeyId = getIntent().getStringExtra("UserKeyId");
    bh = getIntent().getStringExtra("bh");
    playShareLogway = getIntent().getStringExtra("playShareLogway");

    mytyzh = getIntent().getStringExtra("mytyzh");
    VIDEO_URL = getIntent().getStringExtra("vodaddress");
    concise = getIntent().getStringExtra("concise");
    CourseName = getIntent().getStringExtra("CourseName");
    CourseImg = getIntent().getStringExtra("CourseImg");
    techname = getIntent().getStringExtra("techname");

    initView();
  }

  protected void initView() {
    mVideoLayout = findViewById(R.id.video_layout);
    scl = (ShowChangeLayout) findViewById(R.id.scl);
    tv_authority = (TextView) findViewById(R.id.tv_authority);
    video_img = (ImageView) findViewById(R.id.video_img);
    mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
    mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
    back_video = (ImageButton) findViewById(R.id.back_video);
    mMediaController.setBackVideo(back_video);
    back_video.setOnClickListener(this);
    mVideoView.setMediaController(mMediaController);

    // 获取系统最大音量
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // maxVolume and currentVolume are the base for onVolumeGesture; maxVolume sets how many pixels
    // of drag make one volume step.
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
    // 设置亮度
    mBrightnessHelper = new BrightnessHelper(this);
    mWindow = getWindow();
    mLayoutParams = mWindow.getAttributes();
    // Starting brightness for gestures; onDown refreshes it, and -1 means the window has no
    // override of its own.
    brightness = mLayoutParams.screenBrightness;
    // 设置刷新页面事件
    mMediaController.setRefresh(
          new UniversalMediaController.mRefreshListener() {

            @Override
            public void Refresh() {
              setPlayingUrl();
              // Play/pause toggle for the controller's play button: it first loads the address if
              // not yet loaded, which is how playback starts on non-Wi-Fi connections.
              if (URL_TYPE != AUDIO) {
                hideBGVideoLayout();
              }
              if (mVideoView.isPlaying()) {
                mVideoView.pause();
              } else {
                mViewStart();
              }
              mShowController();
            }
          });
    // 设置中间手势监听
    mMediaController.setVideoGesture(this);
    setTvAuthority();
    mVideoView.setOnCompletionListener(
          new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
              Log.d(TAG, "onCompletion ");
              // Reset so a later mVideoStart does not seek back to the end of the finished video.
              mSeekPosition = 0;
            }
          });

    mVideoView.setOnErrorListener(
          new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
              showToast("播放异常");
              return false;
            }
          });
    mMediaController.showComplete();
    mMediaController.setTranBtnButtonVisibilty(View.GONE);
    mMediaController.setmCollectionButtonVisibilty(View.GONE);
    mMediaController.setShareButtonVisibilty(View.VISIBLE);

    mMediaController.setShareButtonClick(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // The share text falls back to the teacher name when the course summary is empty.
            String CourseType = "1";
            String link = "http://share.example/web/fxweb.html?rsid=" + mFid + "&vod="
                  + VIDEO_URL + "&name=" + CourseName + "&CourseType=" + CourseType;
            String concTemp;
            if (!TextUtils.isEmpty(concise)) {
              concTemp = concise;
            } else {
              concTemp = techname;
            }
            UmengShareUtils share = new UmengShareUtils(PlayVideoOldActivity.this, CourseImg,
                  CourseName, concTemp, link);
            share.share();
          }
        }
    );
    mMediaController.setTitle("播放视频中...");

    mVideoStart(VIDEO_URL);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_imagebutton:
        if (!TextUtils.isEmpty(mFid)) {
          // Viewing is reported only when a resource id was passed in; either way the activity
          // closes.
          playTime();
        }
        finish();
        break;
      case R.id.back_video:
        if (!TextUtils.isEmpty(mFid)) {
          playTime();
        }
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * 停止播放后，发送系统广播通知
   */
  public void playTime() {
    // UriinvSecond must be a numeric string and playShareLogway must be non-null, or this throws
    // before the broadcast is sent. The signed fields are joined with underscores as
    // UType_bh_timestamp_fid_UserKeyId, with UType upper-cased, and the MD5 of that string is sent
    // along with the same values in plain form.
    String _userStampValue = MyzxUtil.getDateDd(Integer.parseInt(UriinvSecond));
    String url = "https://api.example/api/courseMsg.php?ktype=resource_stop&md5hash="
          + MyzxUtil.EncoderByMd5(
          playShareLogway.toUpperCase() + "_" + bh + "_" + _userStampValue + "_"
                + mFid + "_" + UserKeyId) + "&bh="
          + bh + "&UType=" + playShareLogway.toUpperCase() + "&KeyValue=" + mFid
          + "&TimeStamp=" + _userStampValue + "&code=2";
    BuglyLog.e("回调地址", url);
    Intent intent = new Intent();
    intent.setAction("com.jalrator.com.closeVideo");
    intent.putExtra("url", url);
    // The receiver registered for this action gets the built URL in the "url" extra and is
    // expected to make the request.
    sendBroadcast(intent);
  }

  /**
   * Static and not set in this class; when it equals "0", the login link is active and the prompt
   * is passed to the controller's show and toggle calls.
   */
  public static String isAuthority;
  private String VIDEO_URL = "";
  private String CourseName = "";
  private String CourseImg = "";
  private String techname = "";
  private String concise = "";
  private ImageButton back_video;

  /**
   * 设置高亮 文字
   */
  public void setTvAuthority() {
    // The text is the same literal in both branches by default, so the span range 11–15 covers its
    // last four characters, the login words; a different mAuthority text would need a matching
    // range.
    final SpannableStringBuilder style = new SpannableStringBuilder();
    // 设置文字
    if (TextUtils.equals(URL_TYPE, AUDIO)) {
      style.append("试看视频，完整视频请 登陆观看");
    } else {
      style.append(mAuthority);
    }
    // 设置部分文字点击事件
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        if (TextUtils.equals(isAuthority, "0")) {
          // Only when isAuthority is "0" does a click clear the highlight, return RESULT_OK with
          // local_url set to login.html to the caller, and close the player.
          widget.setFocusable(false);
          // 设置 高亮文字 背景颜色
          BackgroundColorSpan span = new BackgroundColorSpan(Color.parseColor("#00FFFFFF"));
          style.setSpan(span, 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          tv_authority.setText(style);
          Intent data = new Intent();
          data.putExtra("local_url", "login.html");
          // 请求码requestCode和回传结果码resultCode
          setResult(RESULT_OK, data);
          finish();
        }
      }
    };
    style.setSpan(clickableSpan, 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // 设置部分文字颜色
    int color = Color.parseColor("#FFF100");
    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
    style.setSpan(foregroundColorSpan, 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // 配置给TextView
    tv_authority.setMovementMethod(LinkMovementMethod.getInstance());
    tv_authority.setText(style);
  }

  private String mAuthority = "试看视频，完整视频请 登陆观看";
  UniversalVideoView mVideoView;
  UniversalMediaController mMediaController;
  View mVideoLayout;
  TextView tv_authority;
  /**
   * Playback position in milliseconds: the fast-forward gesture fills it, onEndFF_REW seeks to it,
   * completion resets it, and mVideoStart seeks to it when positive.
   */
  int mSeekPosition;
  /**
   * Address last handed to the video view; compared with VIDEO_URL by setPlayingUrl.
   */
  private String PLAYING_URL = "";

  public void mVideoStart(String url) {
    URL_TYPE = VIDEO;
    // The address played is VIDEO_URL, loaded through setPlayingUrl; on a non-Wi-Fi connection
    // nothing loads or starts, and the controller waits in its stopped state for a tap on play.
    mVideoStart();
    if (MyzxUtil.isWifi(PlayVideoOldActivity.this)) {
      setPlayingUrl();
      mMediaController.showLoading();
      mVideoView.start();
    } else {
      mMediaController.showComplete();
    }
  }

  public void mVideoStart() {
    setVideoAreaSize();
    mVideoView.setVideoViewCallback(this);
    if (mSeekPosition > 0) {
      mVideoView.seekTo(mSeekPosition);
    }
  }

  /**
   * 设置视频窗口尺寸
   */
  private void setVideoAreaSize() {
    // Posted so it runs after the layout pass, when the container has its layout params.
    mVideoLayout.post(new Runnable() {
          @Override
          public void run() {
            int width = mVideoLayout.getWidth();
            ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(params);

            mVideoView.requestFocus();
          }
        }
    );
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key sends the viewing report like the back buttons do before closing.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (!TextUtils.isEmpty(mFid)) {
        playTime();
      }
      finish();
    }
    return false;
  }

  AudioManager audioManager;
  int currentVolume;
  int maxVolume;

  @Override
  public void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float
        distanceY) {
    Log.d(TAG, "亮度手势");
    Log.d(TAG, "onBrightnessGesture: old" + brightness);
    // Screen y grows downward, so dragging up is positive; the drag is a fraction of the container
    // height added to the level recorded in onDown. Example: 200 px up on a 1000 px layout from
    // 0.5 gives 0.7, clamped to 0..1, shown as progress 700.
    float value = (e1.getY() - e2.getY()) / mVideoLayout.getHeight();
    float newBrightness = value + brightness;
    Log.d(TAG, "onBrightnessGesture: new" + newBrightness);
    if (newBrightness < 0) {
      newBrightness = 0;
    } else if (newBrightness > 1) {
      newBrightness = 1;
    }
    // 设置亮度
    mLayoutParams.screenBrightness = newBrightness;
    mWindow.setAttributes(mLayoutParams);
    // 显示变化UI
    scl.setTv("亮度");
    scl.setProgress((int) (newBrightness * 1000));
    scl.setImageResource(R.drawable.brightness_w);
    scl.show();
  }

  @Override
  public void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    Log.d(TAG, "音量手势");
    // 每一级音量对应的滑动像素
    int value = mVideoLayout.getHeight() / maxVolume;
    int newVolume = (int) ((e1.getY() - e2.getY()) / value + currentVolume);
    // 设置媒体音量大小
    audioManager.setStreamVolume(
          AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_PLAY_SOUND);
    // 显示变化UI
    Log.d(TAG, "onVolumeGesture: value" + value);
    Log.d(TAG, "onVolumeGesture: newVolume " + newVolume);
    // Volume as parts per thousand of maximum, which picks the icon: 7 of 15 gives 466, the
    // lower-volume icon; 500 or more shows the higher-volume icon, and 0 or less shows volume off.
    int temp = (int) ((newVolume / Float.valueOf(maxVolume)) * 1000);
    if (temp >= 500) {
      scl.setImageResource(R.drawable.volume_higher_w);
    } else if (temp > 0) {
      scl.setImageResource(R.drawable.volume_lower_w);
    } else {
      scl.setImageResource(R.drawable.volume_off_w);
    }
    scl.setTv("音量");
    scl.setProgress(temp);
    scl.show();
  }

  int oldSeekPosition;

  @Override
  public void onFF_REWGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    Log.d(TAG, "快进快退手势");
    // Horizontal drag from the down point; a full-width drag moves 200 of the 1000 progress units,
    // i.e. a fifth of the duration. Example: 500 px on a 1000 px view from progress 300 gives 400.
    float offset = e2.getX() - e1.getX();
    Log.d(TAG, "onFF_REWGesture: offset " + offset);
    Log.d(TAG, "onFF_REWGesture: ly_VG.getWidth()" + mVideoView.getWidth());
    if (offset > 0) {
      scl.setImageResource(R.drawable.ff);
      // 屏幕滑动范围/200s

      newProgress = (int) (oldProgress + offset * 200 / mVideoView.getWidth());
      if (newProgress > 1000) {
        newProgress = 1000;
      }
    } else {
      scl.setImageResource(R.drawable.fr);
      newProgress = (int) (oldProgress + offset * 200 / mVideoView.getWidth());
      if (newProgress < 0) {
        newProgress = 0;
      }
    }
    // The long cast keeps the product from overflowing an int: 1000 times a 3,000,000 ms video is
    // 3e9. With progress 400 and 600000 ms, the position is 240000 ms, shown as 04:00.
    mSeekPosition = (int) ((long) newProgress * mVideoView.getDuration() / 1000);

    scl.setTv(stringForTime(mSeekPosition));
    scl.setProgress(newProgress);
    scl.show();

  }

  @Override
  public void onEndFF_REW(MotionEvent event) {
    // The seek is done once, when the drag ends, to the last position computed during the drag.
    mVideoView.seekTo(mSeekPosition);
    mShowController();
  }

  @Override
  public void onSingleTapGesture(MotionEvent event) {
    Log.d(TAG, "单击");
    if (TextUtils.equals(isAuthority, "0")) {
      if (mVideoView != null) {
        mVideoView.toggleMediaControlsVisibility(tv_authority);
      }
    } else {
      if (mVideoView != null) {
        mVideoView.toggleMediaControlsVisibility(null);
      }
    }
  }

  @Override
  public void onDoubleTapGesture(MotionEvent event) {
    Log.d(TAG, "双击");
    if (mVideoView != null) {
      if (mVideoView.isPlaying()) {
        mVideoView.pause();
      } else {
        mViewStart();
      }
    }
    mShowController();
  }

  private float brightness = 1.0f;
  private int newProgress = 0;
  private int oldProgress = 0;

  @Override
  public void onDown(MotionEvent event) {
    // 前进进退
    int CurPos = mVideoView.getCurrentPosition();
    // Progress is in parts per thousand of the duration: 30000 ms into 120000 ms gives 250. Every
    // gesture callback measures from these starting values.
    oldProgress = (int) (CurPos * 1000L / mVideoView.getDuration());
    oldSeekPosition = CurPos;
    // 音量
    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    // 亮度
    if ((brightness = mLayoutParams.screenBrightness) == -1f) {
      brightness = mBrightnessHelper.getBrightness() / 255.0f;
    }

  }

  /**
   * 用于视频播放器 Controller 显示请求
   */
  public void mShowController() {
    if (TextUtils.equals(isAuthority, "0")) {
      if (mVideoView != null) {
        mVideoView.mShowMediaControlsVisibility(tv_authority);
      }
    } else {
      if (mVideoView != null) {
        mVideoView.mShowMediaControlsVisibility(null);
      }
    }
  }

  /**
   * 重新播放视频
   */
  public void mViewStart() {
    setPlayingUrl();
    mMediaController.showLoading();
    mVideoView.start();
  }

  public void setPlayingUrl() {
    // Sets the path only for video and only when the address changed, so repeated play requests
    // reuse the source already handed to the view.
    if (TextUtils.equals(URL_TYPE, VIDEO) && !TextUtils.equals(PLAYING_URL, VIDEO_URL)) {
      mVideoView.setVideoPath(VIDEO_URL);
      PLAYING_URL = VIDEO_URL;
    }
  }

  private String stringForTime(int timeMs) {
    // Example: 3725000 ms is 3725 s, giving 1:02:05; below an hour the format is mm:ss, such as
    // 04:00.
    int totalSeconds = timeMs / 1000;

    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % 60;
    int hours = totalSeconds / 3600;

    StringBuilder mFormatBuilder = new StringBuilder();
    Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    mFormatBuilder.setLength(0);
    if (hours > 0) {
      return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();

    } else {
      return mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }
  }

  @Override
  public void onScaleChange(boolean isFullscreen) {
    // Both branches make the container fill its parent; only the stored flag differs.
    this.isFullscreen = isFullscreen;
    if (isFullscreen) {
      ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      mVideoLayout.setLayoutParams(layoutParams);
    } else {
      ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      mVideoLayout.setLayoutParams(layoutParams);
    }
  }

  @Override
  public void onPause(MediaPlayer mediaPlayer) { // Video pause
    Log.d(TAG, "onPause UniversalVideoView callback");
  }

  @Override
  public void onStart(MediaPlayer mediaPlayer) { // Video start/resume to play
    Log.d(TAG, "onStart UniversalVideoView callback");
    // Once playback starts, the cover image is removed so it does not hide the video.
    if (!TextUtils.equals(URL_TYPE, AUDIO)) {
      hideBGVideoLayout();
    }
  }

  @Override
  public void onBufferingStart(MediaPlayer mediaPlayer) {
    Log.d(TAG, "onBufferingStart UniversalVideoView callback");
  }

  @Override
  public void onBufferingEnd(MediaPlayer mediaPlayer) {
    Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
  }

  public void hideBGVideoLayout() {
    if (video_img.getVisibility() != View.GONE) {
      video_img.setVisibility(View.GONE);
    }
  }

  /**
   * 设置 播放视频 背景
   */
  public void setBGVideoLayout(String url) {
    if (!TextUtils.isEmpty(url)) {
      // The playing check is repeated when the bitmap arrives, because playback may have started
      // during the asynchronous load; the image is shown only if the video is still not playing.
      if (mVideoView != null && mVideoView.isPlaying()) {
        return;
      }
      Glide.with(this).asBitmap().load(url).into(
            new CustomTarget<Bitmap>() {
              @Override
              public void onResourceReady(final Bitmap resource,
                    Transition<? super Bitmap> transition) {
                if (null != resource) {
                  runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                      if (mVideoView != null && mVideoView.isPlaying()) {
                        return;
                      }
                      video_img.setImageBitmap(resource);
                      if (video_img.getVisibility() == View.GONE) {
                        video_img.setVisibility(View.VISIBLE);
                      }
                    }
                  });
                }
              }

              @Override
              public void onLoadCleared(Drawable placeholder) {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {

                  }
                });
              }
            }
      );
    }
  }

  public void showToast(String content) {
    Toast.makeText(this, content, Toast.LENGTH_LONG).show();
  }
}
