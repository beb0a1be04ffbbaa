/*
 * Hosts a course player screen in which a web page loaded from the app's assets drives a video
 * view, an audio view, a PDF viewer, sharing, favourites and payments through the bridge
 * registered as JsInterface. When the page picks a course it calls voClick with that course's URLs
 * and rights. voClick stores them in fields and posts delayed runnables on mHandler; these show
 * one player, hide the other and start playback through setPlayingUrl. Touch gestures on the video
 * block arrive through the gesture callbacks, which compute brightness, volume and seek targets
 * from baselines recorded in onDown. The playback position is kept in mSeekPosition across pause,
 * resume, fullscreen and audio/video switching.
 */
package com.jalrator.com.ui.video;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.jalrator.com.DialogTitle;
import com.jalrator.com.R;
import com.jalrator.com.alipay.PayResult;
import com.jalrator.com.alipay.PayUtils;
import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.client.DownLoadFile;
import com.jalrator.com.client.TaskCon;
import com.jalrator.com.share.UmengShareUtils;
import com.jalrator.com.ui.BaseWebViewActivity;
import com.jalrator.com.ui.CommentVideoActivity;
import com.jalrator.com.util.BrightnessHelper;
import com.jalrator.com.util.CameraUtils;
import com.jalrator.com.util.FixMemLeak;
import com.jalrator.com.util.MySharePreferences;
import com.jalrator.com.util.MyWebSettings;
import com.jalrator.com.util.MyzxUtil;
import com.jalrator.com.util.TakePhotoConfig;
import com.jalrator.com.util.touxiang.ImageUtil;
import com.jalrator.com.view.video.AudioMedia;
import com.jalrator.com.view.video.ShowChangeLayout;
import com.jalrator.com.view.video.UniversalMediaController;
import com.jalrator.com.view.video.UniversalVideoView;
import com.jalrator.com.view.video.VideoGestureRelativeLayout;
import com.jalrator.com.wxpay.Util;
import com.jalrator.com.wxpay.WxPay;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the video view's start, pause and buffering callbacks and the gesture callbacks;
 * mVideoStart and initView register this activity for both. The static fields below are shared by
 * every instance of this activity, so a recreated screen still sees the last URL type and block
 * status.
 */
public class FloatVideoActivity extends AppCompatActivity implements UniversalVideoView.VideoViewCallback,
        VideoGestureRelativeLayout.VideoGestureListener {
    /**
     * Status strings for the audio and video blocks: "1" when a block is marked shown, "0" when it
     * is marked hidden. The page-load handler and the hide/show helpers write them, and
     * HideRunnable reads the video one before it shows the purchase prompt.
     */
    public static String mAudioLayout_status = "1";//音频播放器包裹块状态
    public static String mVideoLayout_status = "1";//视频播放器包裹块状态
    /**
     * Message codes for PDF download results. openPDF hands mHandler to the download helper, and
     * these cases share mHandler's switch with SDK_PAY_FLAG, so the values must stay distinct from
     * it.
     */
    public static final int DOWNLOADFILE_ERROR = 0X000F;
    public static final int DOWNLOADFILE_SUCCESS = 0X0010;
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    private static final String AUDIO = "audio";
    private static final String VIDEO = "video";
    /**
     * Holds AUDIO or VIDEO once a course starts. setPlayingUrl, the share button and the switch
     * button read it to choose between the audio path and the video path.
     */
    public static String URL_TYPE = "";

    /**
     * Set from the page's quanxian argument in voClick. "0" shows the purchase prompt and asks the
     * page to open its purchase flow when a clip ends; "1" makes VideoRunnable remove the prompt.
     */
    public static String isAuthority;

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Request code for the comment screen. It shares the value 1 with SDK_PAY_FLAG without
     * clashing, because one is an activity request code and the other a handler message code.
     */
    private static final int RESULT_COMMENT = 1;
    private Intent mIntent;
    private static final int REQUEST_CODE_PICK_IMAGE = 0;//H5上传图片
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    AudioManager am;
    private ShowChangeLayout scl;
    /**
     * Height of the 16:9 video block in portrait. setVideoAreaSize computes it, and onScaleChange
     * restores it when leaving fullscreen.
     */
    private int cachedHeight;//进入全屏前记录核心的高度
    /**
     * Position in milliseconds to resume from. onPause and the seek gesture set it, as does the
     * audio/video switch; completion zeroes it. mVideoStart, onRestart and onResume seek to it
     * only when it is greater than zero.
     */
    int mSeekPosition;//播放视频的长度缓存mSeekPosition，
    int oldSeekPosition;//进度调节
    int maxVolume; //最大音量
    int currentVolume;// 当前音量
    private int audioHeight;//音频框高度

    private BrightnessHelper mBrightnessHelper;
    private WindowManager.LayoutParams mLayoutParams;
    private Window mWindow;
    /**
     * Brightness baseline for the brightness gesture, in the range 0 to 1. It can start at -1,
     * meaning the window follows the system setting; onDown converts that case from the helper's 0
     * to 255 reading.
     */
    private float brightness = 1.0f;
    /*标题*/
    private String title;

    private RelativeLayout remote_pdf_root;
    private PDFView pdfView;
    public TextView pdf_count;
    private ImageView video_img;
    private ImageView back_audio;
    private ImageButton back_video;
    AudioMedia audio_media;
    private String VIDEO_URL = "";
    private String AUDIO_URL = "";
    public String PDFurl = "http://files.example/myzx/2.pdf";
    public String PDFpath;
    public boolean isShowPDF = true;
    /**
     * Becomes true when the page first calls voClick. Until then the share, favourite and switch
     * buttons return early, because the share text, course id and source paths are not yet set.
     */
    public boolean isvoClick = false; // 是否有维播放器点击操作

    public String kv;
    public String k;
    public String fid;
    public String mytyzh;
    public String ubh;
    public String sta;
    public String Logway = "MRS";

    /*分享*/
    private String Content;
    public String share_url, share_url_audio, share_url_video;
    private String url;
    /*图片**/
    private String imagePath;
    private String shareImgs;
    private String callBackUrl;
    /*支付类型*/
    private int isPayType = 0;
    private final static String TAG = "FloatVideoActivity";

    UniversalMediaController mMediaController;
    View mVideoLayout;
    UniversalVideoView mVideoView;
    WebView web;
    public String GroupName;//播放列表
    public String Title;

    private int Collection = 0;//是否收藏
    public String CourseType;//课程类型

    /**
     * Default prompt text. setTvAuthority colours characters 11 to 15 of it and makes them
     * clickable.
     */
    private String mAuthority = "试看视频，完整视频请 付费观看";
    TextView tv_authority;
    FrameLayout webView1;
    /**
     * Seek progress in per-mille of the clip duration, from 0 to 1000. onDown records oldProgress,
     * and onFF_REWGesture computes newProgress during the drag.
     */
    private int newProgress;
    private int oldProgress;
    /**
     * Path last handed to the player by setPlayingUrl or AudioRunnable. setPlayingUrl compares
     * against it to skip reloading the same source, and voClick compares against it to resume
     * instead of restart.
     */
    private String PLAYING_URL; // 当前播放路径

    /**
     * Reads the course keys from the launching intent before initView, because initView builds the
     * page URL from kv, k, fid, mytyzh, ubh and sta. getStringExtra returns null for a missing
     * extra, so in that case Logway's default is replaced with null. The music stream's maximum
     * and current volume and the window brightness are captured here as the first gesture
     * baselines. VideoBean then schedules the delayed page refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Vitamio.isInitialized(getApplicationContext());
        setContentView(R.layout.video_float_activity);

        kv = getIntent().getStringExtra("kv");
        k = getIntent().getStringExtra("k");
        fid = getIntent().getStringExtra("fid");
        mytyzh = getIntent().getStringExtra("mytyzh");
        ubh = getIntent().getStringExtra("ubh");
        Logway = getIntent().getStringExtra("Logway");
        sta = getIntent().getStringExtra("sta");

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        mBrightnessHelper = new BrightnessHelper(this);
        mWindow = getWindow();
        mLayoutParams = mWindow.getAttributes();
        brightness = mLayoutParams.screenBrightness;

        initView();
        VideoBean();
    }

    /**
     * Finds the views and builds the WebView in code with the application context, adding it to
     * the webView1 frame. It then installs the page listeners and the JS bridge and loads the
     * local main page with the intent keys as query parameters. The listeners that follow tie the
     * controller's buttons and the player's completion and error events to the playback helpers
     * further down.
     */
    private void initView() {
        mVideoLayout = findViewById(R.id.video_layout);
        audio_media = (AudioMedia) findViewById(R.id.audio_media);
        back_audio = (ImageView) findViewById(R.id.back_audio);
        audio_media.setAudioShareClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isvoClick) return;
                // Removes tags, surrounding spaces and line breaks from the course text before
                // sharing; for example "<p>Intro\nPart</p>" becomes "IntroPart". The cleaned text
                // is written back to Content, so later shares start from it. The cover image is
                // used when the page supplied no share image.
                Pattern p_html = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
                Matcher m_html = p_html.matcher(Content);
                Content = m_html.replaceAll(""); // 过滤html标签
                Content = Content.trim();
                Content = Content.replaceAll("\r|\n", ""); // 去掉文本中的换行
                if (TextUtils.isEmpty(shareImgs)) shareImgs = imagePath;
                UmengShareUtils umengShareUtils = new UmengShareUtils(FloatVideoActivity.this, shareImgs, title, Content, share_url_audio, callBackUrl);
                umengShareUtils.share();
            }
        });
        scl = (ShowChangeLayout) findViewById(R.id.scl);
        webView1 = (FrameLayout) findViewById(R.id.webView1);
        web = new WebView(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        web.setLayoutParams(layoutParams);
        webView1.addView(web);

        tv_authority = (TextView) findViewById(R.id.tv_authority);
        video_img = (ImageView) findViewById(R.id.video_img);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);//视频播放器
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);

        //pdf文件有关------------------    start-------------------------
        pdfView = (PDFView) findViewById(R.id.pdfview);
        remote_pdf_root = (RelativeLayout) findViewById(R.id.remote_pdf_root);
        pdf_count = (TextView) findViewById(R.id.pdf_count);
        //pdf文件有关------------------    end-------------------------

        back_video = (ImageButton) findViewById(R.id.back_video);
        MyWebSettings.FloatInitWebSettings(web);
        WebListener();
        web.addJavascriptInterface(new JsInterface(this), "JsInterface");
        // mViewStart, AudioRunnable and the show helpers look for this page name in web.getUrl()
        // before they allow playback or show a player.
        String hpurl = "file:///android_asset/www/" + "myxs/myxsspmain.html?kv=" + kv
                + "&k=" + k + "&fid=" + fid + "&mytyzh=" + mytyzh + "&ubh=" + ubh + "&sta=" + sta;
        web.loadUrl(hpurl);
        mVideoView.setMediaController(mMediaController);
        mMediaController.setBackVideo(back_video);

        back_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTime(fid);
                finish();
            }
        });
        // Refresh action from the controller. It first makes sure the current source is loaded and
        // hides the cover when not in audio mode. It then toggles between pause and start and
        // shows the controls again.
        mMediaController.setRefresh(new UniversalMediaController.mRefreshListener() {
            @Override
            public void Refresh() {
                setPlayingUrl();
                if(URL_TYPE != AUDIO){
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
        mMediaController.setVideoGesture(this);
        // When a clip ends, an unauthorized course asks the page to open its purchase flow. The
        // saved position is reset so the next start begins at zero, and the cover image is shown
        // again.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
                Log.d(TAG, "onCompletion ");
                if (isAuthority.equals("0")){//非课程授权时引导购买
                    web.loadUrl("javascript:app.buy_vip()");
                }
                mSeekPosition = 0;
                setBGVideoLayout(imagePath);
            }
        });

        // Hides the cover image when the player reports an error.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                hideBGVideoLayout();
                return false;
            }
        });

        mMediaController.setShareButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isvoClick) return;
                // Picks the share link that matches what is playing, then cleans Content the same
                // way as the audio share button.
                if (TextUtils.equals(URL_TYPE, AUDIO)){
                    share_url = share_url_audio;
                }else {
                    share_url = share_url_video;
                }
                Pattern p_html = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
                Matcher m_html = p_html.matcher(Content);
                Content = m_html.replaceAll(""); // 过滤html标签
                Content = Content.trim();
                Content = Content.replaceAll("\r|\n", ""); // 去掉文本中的换行
                if (TextUtils.isEmpty(shareImgs)) shareImgs = imagePath;
                UmengShareUtils umengShareUtils = new UmengShareUtils(FloatVideoActivity.this, shareImgs, title, Content, share_url, callBackUrl);
                umengShareUtils.share();
            }
        });
        mMediaController.setCollectionButtonClick(new View.OnClickListener() {//收藏按钮
            @Override
            public void onClick(View v) {
                if (!isvoClick) return;
                collection();
            }
        });


        // Switches between the video and audio source of the same course at the current position.
        // The position is captured first, and a new path is set only if it is non-empty. Titles
        // and the toggle icon are swapped, then the saved position is sought before starting.
        // Moving to audio shows the cover image; moving to video hides it.
        mMediaController.setTranBtnButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isvoClick) return;
                int nowPosition = mVideoView.getCurrentPosition();
                mSeekPosition = nowPosition;
                if (TextUtils.equals(URL_TYPE, VIDEO)) {
                    //视频===>音频
                    URL_TYPE = AUDIO;
                    // 播放URL不为空，才切换
                    if (!TextUtils.isEmpty(AUDIO_URL)){
                        mVideoView.setVideoPath(AUDIO_URL);
                    }
                    mMediaController.setTitle("播放音频中...");
                    setBGVideoLayout(imagePath);
                    mMediaController.setTranBtnButtonResource(R.drawable.video_img);
                } else {
                    //音频===>视频
                    hideBGVideoLayout();
                    URL_TYPE = VIDEO;
                    if(!TextUtils.isEmpty(VIDEO_URL)){
                        mVideoView.setVideoPath(VIDEO_URL);
                    }
                    mMediaController.setTitle("播放视频中...");
                    mMediaController.setTranBtnButtonResource(R.drawable.audio_img);
                }
                if (mSeekPosition > 0) {
                    mVideoView.seekTo(mSeekPosition);
                }
                mViewStart();
            }
        });
    }

    /**
     * Prepares the video block without loading a source. It schedules the 16:9 sizing, registers
     * this activity for the player callbacks and seeks to any saved position.
     */
    public void mVideoStart() {
        setVideoAreaSize();
        mVideoView.setVideoViewCallback(this);
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
    }

    /**
     * Starts the video source. On Wi-Fi, setPlayingUrl loads and starts VIDEO_URL. On any other
     * network the controller is first put in its completed state. Playback then starts through
     * mViewStart if MytyApplication.userNetworkVideo is already set; otherwise it waits for the
     * consent dialog.
     */
    public void mVideoStart(String vodAddress) {
        URL_TYPE = VIDEO;
        mVideoStart();
        if (MyzxUtil.isWifi(this)) {
            setPlayingUrl();
        }else {
            mMediaController.showComplete();
            if (MytyApplication.userNetworkVideo) {
                mViewStart();
            }else {
                isNetworkDialog();
            }
        }
    }

    /**
     * Same flow as the video variant, but URL_TYPE is set to audio so that setPlayingUrl picks
     * AUDIO_URL.
     */
    public void mAudioStart(String audioAddress) {
        URL_TYPE = AUDIO;
        mVideoStart();
        if (MyzxUtil.isWifi(this)) {
            setPlayingUrl();
        }else {
            mMediaController.showComplete();
            if (MytyApplication.userNetworkVideo) {
                mViewStart();
            }else {
                isNetworkDialog();
            }
        }
    }

    /**
     * Starts playback only while the web view shows the main course page, meaning the page name
     * appears past index 0 of its URL. setPlayingUrl first swaps in the current source if it
     * changed.
     */
    public void mViewStart() {
        setPlayingUrl();
        String webUrl = web.getUrl();
        if (webUrl.indexOf("myxsspmain.html") > 0){
            mVideoView.start();
        }
    }

    // 设置当前播放路径
    public void setPlayingUrl() {
        // Loads the source that matches URL_TYPE only when it differs from PLAYING_URL and is
        // non-empty. In that case it records the path, rebuilds the prompt text for audio or
        // video, and starts. If the path is already loaded nothing happens here, and the caller's
        // own start call, as in mViewStart, resumes it.
        if (TextUtils.equals(URL_TYPE, VIDEO)){
            if(TextUtils.equals(PLAYING_URL, VIDEO_URL)) return; // 当前路径和视频路径一样
            if(TextUtils.isEmpty(VIDEO_URL)) return; // 视频路径为空
            mVideoView.setVideoPath(VIDEO_URL);
            PLAYING_URL = VIDEO_URL;
            setTvAuthority();
            mVideoView.start();
        }else {
            if(TextUtils.equals(PLAYING_URL, AUDIO_URL)) return; // 当前路径和音频路径一样
            if(TextUtils.isEmpty(AUDIO_URL)) return; // 音频路径为空
            mVideoView.setVideoPath(AUDIO_URL);
            PLAYING_URL = AUDIO_URL;
            setTvAuthority();
            mVideoView.start();
        }
    }

    /**
     * For audio courses (CourseType "2") only the audio view is paused. Otherwise the video
     * position is saved so that onRestart and onResume can seek back to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause ");
        if (TextUtils.equals(CourseType, "2") && audio_media != null) {
            audio_media.pause();
            return;
        }
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + mSeekPosition);
            mVideoView.pause();
        }
    }

    /**
     * Resumes video at the saved position unless this is an audio course with an audio view.
     * onResume runs after onRestart and repeats the seek and start.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!TextUtils.equals(CourseType, "2") || audio_media == null) {
            if (mSeekPosition > 0) {
                mVideoView.seekTo(mSeekPosition);
                mViewStart();
            }
        }
    }

    /**
     * Audio courses restart the audio view and broadcast a pause to other music players. Video
     * courses seek and restart only when a position was saved, so a fresh screen waits for
     * voClick.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.equals(CourseType, "2") && audio_media != null) {
            audio_media.start();
            pauseMusic();
            return;
        }
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
            mViewStart();
        }
    }

    /**
     * The sizing is posted so it runs after layout, when getWidth returns the real width. Height
     * is width times 9/16: a 1080-pixel-wide block gets 607 pixels (607.5 truncated). The result
     * is cached for leaving fullscreen.
     */
    private void setVideoAreaSize() {
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int videoWidth = mVideoLayout.getWidth();
                cachedHeight = (int) (videoWidth * 9f / 16f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.requestFocus();
            }
        });
    }

    /**
     * Same post-after-layout sizing for the audio view, at 7/16 of its width: a 1080-pixel-wide
     * view gets 472 pixels (472.5 truncated).
     */
    private void setAudioAreaSize() {
        audio_media.post(new Runnable() {
            @Override
            public void run() {
                int videoWidth = audio_media.getWidth();
                audioHeight = (int) (videoWidth * 7f / 16f);
                ViewGroup.LayoutParams videoLayoutParams = audio_media.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = audioHeight;
                audio_media.setLayoutParams(videoLayoutParams);
                audio_media.requestFocus();
            }
        });
    }

    /**
     * Saves mSeekPosition, not the live position, which is only logged. The restored value is
     * therefore whatever onPause, the switch or a gesture last stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);

    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        mSeekPosition = outState.getInt(SEEK_POSITION_KEY);
        Log.d(TAG, "onRestoreInstanceState Position=" + mSeekPosition);
    }

    /**
     * Mirrors the last fullscreen state reported through onScaleChange. The back handlers read it
     * to leave fullscreen before closing.
     */
    private boolean isFullscreen;

    /**
     * 全屏
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen stretches the video block to fill its parent and hides the web page. Leaving
        // fullscreen restores the cached 16:9 height and shows the page again.
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            if (web != null) {
                web.setVisibility(View.GONE);
            }
        } else {

            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            if (web != null) {
                web.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Back first leaves fullscreen through the video view; the activity closes only when not in
     * fullscreen.
     */
    @Override
    public void onBackPressed() {
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The prompt text is 14sp in landscape and 12sp in portrait; any other orientation value
     * leaves it unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tv_authority.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            tv_authority.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }
    }

    /*收藏*/
    public void httpCollection(int ifNollection) {
        // Records the favourite state and swaps the controller icon: 0 shows the normal icon and
        // any other value the selected one. The state is stored even when the controller is
        // already gone.
        Collection = ifNollection;
        if (mMediaController == null) return;
        if (ifNollection == 0) {
            mMediaController.setCollectionButtonImg(R.drawable.collection_normal);
        } else {
            mMediaController.setCollectionButtonImg(R.drawable.collection_select);
        }
    }

    //亮度手势的处理
    @Override
    public void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
        Log.d(TAG,"亮度手势");
        Log.d(TAG, "onBrightnessGesture: old"+brightness);
        // Brightness moves by the vertical drag as a fraction of the block height, added to the
        // baseline from onDown. Starting at 0.5, dragging up 300 pixels on a 600-pixel block gives
        // 0.5 + 300/600 = 1.0. The value is clamped to 0 to 1, applied to the window, and shown on
        // the overlay scaled to 0 to 1000.
        float mBrightness = (e1.getY() - e2.getY()) / mVideoLayout.getHeight() + brightness;
        Log.d(TAG, "onBrightnessGesture: new"+mBrightness);
        if (mBrightness < 0) {
            mBrightness = 0f;
        }
        if (mBrightness > 1.0f) {
            mBrightness = 1.0f;
        }
        mLayoutParams.screenBrightness = mBrightness;
        mWindow.setAttributes(mLayoutParams);
        scl.setTv("亮度");
        scl.setProgress((int) (mBrightness * 1000));
        scl.setImageResource(R.drawable.brightness_w);
        scl.show();

    }
    //音量手势的处理
    @Override
    public void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
        Log.d(TAG,"音量手势");
        // One volume step equals height/maxVolume pixels: a 600-pixel block with 15 steps gives 40
        // pixels per step. Dragging up 120 pixels from volume 5 sets 5 + 3 = 8. The overlay shows
        // the level as per-mille of the maximum (8/15 gives 533), and values of 500 and above pick
        // the higher-volume icon.
        int value = mVideoLayout.getHeight() / maxVolume;
        int newVolume = (int) ((e1.getY() - e2.getY()) / value + currentVolume);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume,
                AudioManager.FLAG_PLAY_SOUND);

        // 变更进度条
        Log.d(TAG, "onVolumeGesture: value" +value);
        Log.d(TAG, "onVolumeGesture: newVolume "+newVolume );
        int i = (int) (newVolume / Float.valueOf(maxVolume) * 1000);
        if (i >= 500) {
            scl.setImageResource(R.drawable.volume_higher_w);

        } else if (i > 0) {
            scl.setImageResource(R.drawable.volume_lower_w);
        } else {
            scl.setImageResource(R.drawable.volume_off_w);
        }
        scl.setTv("音量");
        scl.setProgress(i);
        scl.show();
    }

    @Override
    public void onFF_REWGesture(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
        Log.d(TAG,"快进快退手势");
        // Horizontal drag seeks relative to the progress captured in onDown, and a full view width
        // moves 200 per-mille, one fifth of the clip. From progress 50, dragging right 540 pixels
        // on a 1080-pixel view gives 150. On a 600000 ms clip that is a seek position of 90000,
        // shown as 01:30. Progress is capped at 1000 going forward and 0 going back, and the
        // actual seek waits for onEndFF_REW.
        float offsetX = e2.getX() - e1.getX();
        Log.d(TAG, "onFF_REWGesture: offset "+offsetX );
        Log.d(TAG, "onFF_REWGesture: ly_VG.getWidth()"+mVideoView.getWidth() );
        if (0 < offsetX) {
            scl.setImageResource(R.drawable.ff);
            // 快进
            newProgress = (int) (oldProgress + offsetX * 200 / mVideoView.getWidth());
            if(newProgress > 1000) {
                newProgress = 1000;
            }
        } else {
            scl.setImageResource(R.drawable.fr);
            // 快退
            newProgress = (int) (oldProgress + offsetX * 200 / mVideoView.getWidth());
            if(newProgress < 0) {
                newProgress = 0;
            }
        }
        // The long cast keeps newProgress times duration from overflowing an int on long clips;
        // for example, 1000 times 3600000 ms exceeds the int range.
        mSeekPosition = (int) ((long) newProgress * mVideoView.getDuration() / 1000);
        scl.setTv(stringForTime(mSeekPosition));
        scl.setProgress(newProgress);
        scl.show();
    }

    /**
     * When the drag ends, applies the seek position computed during the gesture and shows the
     * controls.
     */
    @Override
    public void onEndFF_REW(MotionEvent event) {
        mVideoView.seekTo(mSeekPosition);
        mShowController();
    }

    // 点击
    @Override
    public void onSingleTapGesture(MotionEvent event) {
        Log.d(TAG, "单击");
        // A single tap toggles the controls. For an unauthorized course the prompt view is passed
        // so that it toggles along with them.
        if (TextUtils.equals(isAuthority, "0")) {
            if (mVideoView != null) {
                mVideoView.toggleMediaControlsVisibility(tv_authority);
            }
        }else {
            if (mVideoView != null) {
                mVideoView.toggleMediaControlsVisibility(null);
            }
        }
    }

    /**
     * A double tap pauses a playing clip or starts it through mViewStart, then shows the controls.
     */
    @Override
    public void onDoubleTapGesture(MotionEvent event) {
        Log.d(TAG, "双击");
        // 视频停播
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                mViewStart();
            }
        }
        // 显示控制器
        mShowController();
    }

    /**
     * Records the baselines the gesture callbacks compute from. These are the playing position as
     * per-mille of duration (30000 ms of a 600000 ms clip gives 50), the current music volume and
     * the window brightness. A brightness of -1 means the window follows the system, so the system
     * value (0 to 255) is read and divided by 255.
     */
    @Override
    public void onDown(MotionEvent event) {
        // 快进快退功能记录初始值
        oldSeekPosition = mVideoView.getCurrentPosition();
        oldProgress = (int) (1000L * oldSeekPosition / mVideoView.getDuration());
        // 音量功能记录初始值
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 亮度功能记录初始值
        brightness = mLayoutParams.screenBrightness;
        if (brightness == -1) {
            // 若为系统亮度，获取实际亮度值
            // Settings,LayoutParams.screenBrightness的值是范围是0到1，
            // 系统亮度值的范围是0-255，这里获取到的是实际的物理值，需要除以255.0,使之在0到1之间。
            brightness = mBrightnessHelper.getBrightness() / 255.0f;
        }
    }

    /**
     * Shows the controls rather than toggling them, with the prompt view attached only when the
     * course is unauthorized.
     */
    public void mShowController() {
        if (TextUtils.equals(isAuthority, "0")) {
            if (mVideoView != null) {
                mVideoView.mShowMediaControlsVisibility(tv_authority);
            }
        }else {
            if (mVideoView != null) {
                mVideoView.mShowMediaControlsVisibility(null);
            }
        }
    }

    /**
     * 提示语
     */
    public void setTvAuthority() {
        // Both prompt strings are 15 characters long, so span range 11 to 15 covers their last
        // four characters, the pay phrase. Those characters are coloured and made clickable. A tap
        // on an unauthorized course calls the page's purchase function and lays a transparent
        // background over the same range. LinkMovementMethod is what lets the clickable span
        // receive taps.
        final SpannableStringBuilder style = new SpannableStringBuilder();
        if (TextUtils.equals(URL_TYPE, AUDIO)){
            style.append("试听音频，完整音频请 付费观看");
        }else {
            style.append(mAuthority);
        }
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (isAuthority.equals("0")){//非课程授权时引导购买
                    web.loadUrl("javascript:app.buy_vip()");
                    view.setFocusable(false);
                    BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.parseColor("#00FFFFFF"));
                    style.setSpan(colorSpan, 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_authority.setText(style);
                }
            }
        }, 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF100")), 11, 15,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_authority.setMovementMethod(LinkMovementMethod.getInstance());
        tv_authority.setText(style);
    }

    /*
     *
     *      隐藏 音频播放器
     *
     * */
    public void hidePlayerAudioStateUn() {
        // Hides the audio block and marks it hidden without pausing it; hideAudioPlayer below also
        // pauses a playing clip. Both do their view work on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audio_media.setVisibility(View.GONE);
                mAudioLayout_status = "0";
            }
        });
    }

    public void hideAudioPlayer(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audio_media.setVisibility(View.GONE);
                mAudioLayout_status = "0";
                if (audio_media != null && audio_media.isPlaying()){
                    audio_media.pause();
                }
            }
        });
    }



    /*
     *
     *      显示音频播放器
     *
     * */
    public boolean showPlayerAudioStateUn() {
        // Shows the audio block only while the main course page is loaded. The check runs later on
        // the UI thread, so the returned true only means the request was queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String webUrl = web.getUrl();
                if (webUrl.indexOf("myxsspmain.html") > 0){
                    mAudioLayout_status = "1";
                    audio_media.setVisibility(View.VISIBLE);
                }
            }
        });
        return true;
    }


    /*
     *
     *      隐藏 播放器
     *
     * */
    public void hidePlayerStateUn() {
        // Hides the video block and the prompt and detaches the prompt from the controller without
        // pausing; hidePlayer below also pauses a playing clip.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMediaController.setTv_authority(null);
                tv_authority.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.GONE);
                mVideoLayout_status = "0";
            }
        });
    }


    /*
     *
     *      隐藏 播放器
     *
     * */
    public void hidePlayer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMediaController.setTv_authority(null);
                tv_authority.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.GONE);
                mVideoLayout_status = "0";
                if (mVideoView != null && mVideoView.isPlaying()){
                    mVideoView.pause();
                }
            }
        });
    }


    /*
     *
     *      显示播放器
     *
     * */
    public boolean showPlayerStateUn() {
        // Shows the video block and hides the controller's loading indicator, but only while the
        // main course page is loaded. For an unauthorized course it also shows the prompt. As with
        // the audio version, true is returned before the UI work runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String webUrl = web.getUrl();
                if (webUrl.indexOf("myxsspmain.html") > 0){
                    mVideoLayout_status = "1";
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mMediaController.hideLoading();
                    if (TextUtils.equals(isAuthority, "0")){//非课程授权显示按钮
                        tv_authority.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        return true;
    }

    /*
     *
     *      隐藏 返回按钮
     *
     * */
    public void hideBackButton() {
        if (back_video != null){
            back_video.setVisibility(View.GONE);
        }
    }


    /*
     *
     *      显示 返回按钮
     *
     * */
    public boolean showBackButton() {
        if (back_video != null){
            back_video.setVisibility(View.VISIBLE);
        }
        return true;
    }


    /*评论返回后刷新*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the comment screen asks the page to reload its comments through
        // reload_ks.
        switch (requestCode) {
            case RESULT_COMMENT:
                if (resultCode == RESULT_OK) {
                    web.loadUrl("javascript:reload_ks()");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sign-type parameter that the pay methods append after the signature in the order string sent
     * to the pay task.
     */
    private String getSignType() {
        String sign_type = "sign_type=" + "\"RSA\"";
        return sign_type;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private final class JsInterface {
        Context curContext;

        JsInterface(Context curContext) {
            this.curContext = curContext;
        }

        @JavascriptInterface
        public void hideBackButton() {
        }

        @JavascriptInterface
        public void hidePlayer() {
        }


        @JavascriptInterface
        public void hidePlayerStateUn() {
        }


        @JavascriptInterface
        public boolean showBackButton() {
            return true;
        }

        @JavascriptInterface
        public void showPlayer() {
        }

        @JavascriptInterface
        public boolean showPlayerStateUn() { return true; }

        public void un() {
        }

        /**
         * Reports the stop through playTime and closes the screen; a repeated call while the
         * activity is finishing is ignored.
         */
        @JavascriptInterface
        public void mVideoClose() {
            if (isFinishing()) return;
            playTime(fid);
            finish();
        }

        /*显示PDF*/
        @JavascriptInterface
        public void showPDF(String PDF){
            // Empty paths are ignored. Otherwise the URL becomes PDFurl, and openPDF opens a
            // cached copy or downloads it.
            if(TextUtils.isEmpty(PDF)) return;//为空不展示PDF
            PDFurl = PDF;
            openPDF();
        }

        /*隐藏PDF*/
        @JavascriptInterface
        public void hidePDF(){
            // isShowPDF guards against repeated hides; openPDF(String) sets it back to true when a
            // PDF is shown.
            if(!isShowPDF) return;
            isShowPDF = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (remote_pdf_root.getVisibility() == View.VISIBLE){
                        remote_pdf_root.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void sendtoken(String token) {
            Log.i("appLog", "token received");
            // Stores the page's token under the key "token" in the app's private preferences;
            // commit writes it synchronously.
            SharedPreferences.Editor editor = getSharedPreferences("SharedPreferences_Myty", MODE_PRIVATE).edit();
            editor.putString("token", token);
            editor.commit();
        }

        /*新的分享*/
        @JavascriptInterface
        public void newShare(String callbackpara, String content, String img, String shareURL, String title) {
            final UmengShareUtils umengShareUtils = new UmengShareUtils(FloatVideoActivity.this,
                    img, title, content, shareURL, callbackpara);
            umengShareUtils.share();
        }

        //页面跳转
        @JavascriptInterface
        public void toURL(String url, String title, String eventkey) {
            // Opens the given URL and title in the generic web screen.
            Intent intent = new Intent(FloatVideoActivity.this, BaseWebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        /*获取app版本号*/
        @JavascriptInterface
        public String getVersion() {
            // Returns the app's version name and also pushes it to the page's setVersion function
            // on the UI thread. The page therefore gets it whether or not it reads the return
            // value.
            PackageManager pm = getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            final String versionName = pi.versionName.toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:setVersion('" + versionName + "')");
                }
            });
            return pi.versionName.toString();
        }

        /*下载图片*/
        @JavascriptInterface
        public void saveImages(final String path){
            // Loads the image at path as a bitmap through Glide and writes it to Images/ plus
            // photoSaveName under the external cache directory. A success toast follows the write,
            // and onLoadCleared shows the failure toast.
            final String imgPath = TakePhotoConfig.getExternalCacheDir(getApplicationContext()) +
                    "Images/" + TakePhotoConfig.photoSaveName;
            Glide.with(FloatVideoActivity.this)
                    .asBitmap()
                    .load(path)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) { // 创建文件
                            if (bitmap != null){
                                CameraUtils.saveBitmapGlide(bitmap, imgPath);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("保存成功");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("加载异常");
                                }
                            });

                        }
                    });
        }

        /*课程点击播放播放课程的信息*/
        @JavascriptInterface
        public boolean voClick(final String videoUrl, final String imgPath, String fid, final int is_collect,
                               String title, String videoId, String content, String quanxian, String audioUrl, String shareImgs,
                               String groupName, String CourseType, String Title) {
            // Entry point when the page selects a course. Pending start and prompt runnables are
            // cancelled first, so a quick second selection does not also run the first selection's
            // timers. If the video URL is the one already playing, the current player resumes and
            // false is returned. Otherwise the playing video is stopped, the course fields and
            // share links are replaced, and a start runnable is posted after 800 ms (plus the
            // prompt check after 1000 ms for video). In that case true is returned.
            isvoClick = true;
            mHandler.removeCallbacks(VideoRunnable);
            mHandler.removeCallbacks(HideRunnable);
            mHandler.removeCallbacks(AudioRunnable);
            // For the same course again, resumes the audio view for audio courses (CourseType "2")
            // or the video player otherwise.
            if (TextUtils.equals(PLAYING_URL, videoUrl) && videoUrl != null){
                final boolean audio = TextUtils.equals(CourseType, "2");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (audio) {
                            if (audio_media != null) {
                                audio_media.start();
                            }
                        } else {
                            mVideoView.start();
                        }
                    }
                });
                return false;
            }
            if(TextUtils.equals(PLAYING_URL, AUDIO_URL)){
            }
            if (isvoClick && mVideoView != null && mVideoView.isPlaying()) mVideoView.stopPlayback();
            FloatVideoActivity.this.title = title;
            FloatVideoActivity.this.fid = fid;
            FloatVideoActivity.this.imagePath = imgPath;
            FloatVideoActivity.this.shareImgs = shareImgs;
            FloatVideoActivity.this.CourseType = CourseType;
            FloatVideoActivity.this.GroupName = groupName;
            FloatVideoActivity.this.Title = Title;
            share_url_video = "http://share.example/myxs/fxweb_myxs.html?rsid=" + fid + "&vod=" +
                    videoId + "&name=" + title + "&CourseType=" + CourseType;
            share_url_audio = "http://share.example/myxs/fxweb_myxs.html?rsid=" + fid + "&vod=" +
                    audioUrl + "&name=" + title + "&CourseType=" + CourseType;
            if (TextUtils.isEmpty(videoId)) {
                share_url = share_url_audio;
            } else {
                share_url = share_url_video;
            }
            url = "http://share.example/myxs/fxweb_myxs.html?rsid=" + fid;
            FloatVideoActivity.this.Content = content;
            FloatVideoActivity.isAuthority = quanxian;
            AUDIO_URL = audioUrl;
            VIDEO_URL = videoUrl;
            // Audio courses schedule only AudioRunnable. Video courses also restore the favourite
            // icon and show the cover image until playback begins.
            if (TextUtils.equals(CourseType, "2")) {
                mHandler.postDelayed(AudioRunnable, 800);
            } else {
                mHandler.postDelayed(HideRunnable, 1000);
                mHandler.postDelayed(VideoRunnable, 800);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        httpCollection(is_collect);
                        setBGVideoLayout(imagePath);
                    }
                });
            }
            return true;
        }


        /*去原生主界面标题显示*/
        @JavascriptInterface
        public String getBackName(){
            // Returns the package name and also sends it to the page's setBackName through
            // web.post.
            try{
                web.post(new Runnable() {
                    @Override
                    public void run() {
                        web.loadUrl("javascript:setBackName('"+getPackageName()+"')");
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            return getPackageName();
        }


        /*方便显示Toast*/
        @JavascriptInterface
        public void showToastTop(String message) {
            // Toast centred horizontally near the top, offset 200 pixels down.
            Toast toast = Toast.makeText(FloatVideoActivity.this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
            toast.show();
        }


        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(FloatVideoActivity.this, message, Toast.LENGTH_LONG).show();
        }

        /*支付宝*/
        @JavascriptInterface
        public void aliPay(String ubh, String productname, String productinfo, String productprice, String payWay) {
            // The five-argument form forwards an empty mname to the full variant.
            aliPay(ubh, productname, productinfo, productprice, payWay, "");
        }

        @JavascriptInterface
        public void aliPay(String ubh, final String productname, String productinfo, String productprice, String payWay,
                           String mname) {
            // Pay type 1 marks orders from this entry; it is passed to both the order builder and
            // the WeChat pay helper. With a network, payWay "支付宝" signs the order, URL-encodes the
            // signature as UTF-8, and appends it with the sign type. The blocking pay call then
            // runs on a new thread, and its result returns to mHandler as SDK_PAY_FLAG. "微信" needs
            // a supported WeChat app, "银联" only shows a toast, and other values do nothing.
            isPayType = 1;
            if (MyzxUtil.isNetworkConnected(FloatVideoActivity.this)){
                if (payWay.equals("支付宝")){
                    final String orderInfo = PayUtils.getOrderInfo(isPayType,productname, productinfo, productprice, ubh);// 订单信息
                    String sign = PayUtils.sign(orderInfo);
                    try {
                        sign = URLEncoder.encode(sign, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    final String info = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + getSignType();
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(FloatVideoActivity.this);
                            String result = alipay.pay(info, true);
                            Message msg = mHandler.obtainMessage();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);// 必须异步调用
                    payThread.start();
                }else if ("微信".equals(payWay)){
                    if (!Util.isWXAppInstalledAndSupported(FloatVideoActivity.this)){
                        Toast toast = Toast.makeText(FloatVideoActivity.this,
                                R.string.not_install_WeChat_or_version_is_too_low, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else {
                        new WxPay(FloatVideoActivity.this,ubh,productname,productinfo,productprice,isPayType).startPay();
                    }
                }else if ("银联".equals(payWay)){
                    showToast("未开通银联支付");
                }
            }else {
                Toast toast = Toast.makeText(FloatVideoActivity.this, R.string.network_is_not_available , Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        /**
         * 支付（0为支付宝，其余为微信）
         */
        @JavascriptInterface
        public void aliPays(String ubh, final String productname, String productinfo, String productprice, String payWay) {
            // Same flow with pay type 2 and a coded payWay: "0" selects Alipay and any other value
            // selects WeChat.
            isPayType = 2;
            if (MyzxUtil.isNetworkConnected(FloatVideoActivity.this)){
                if (payWay.equals("0")){//0为支付宝
                    final String orderInfo = PayUtils.getOrderInfo(isPayType,productname, productinfo, productprice, ubh);// 订单信息
                    String sign = PayUtils.sign(orderInfo);
                    try {
                        sign = URLEncoder.encode(sign, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    final String info = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + getSignType();
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(FloatVideoActivity.this);
                            String result = alipay.pay(info, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);// 必须异步调用
                    payThread.start();
                }else {
                    if (!Util.isWXAppInstalledAndSupported(FloatVideoActivity.this)){
                        Toast toast = Toast.makeText(FloatVideoActivity.this,
                                R.string.not_install_WeChat_or_version_is_too_low, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else {
                        Log.i("appLog","orderNumber:"+ubh);
                        Log.i("appLog","subject:"+productname);
                        Log.i("appLog","body:"+productinfo);
                        Log.i("appLog","price:"+productprice);
                        Log.i("appLog","isPayType:"+isPayType);
                        new WxPay(FloatVideoActivity.this,ubh,productname,productinfo,productprice,isPayType).startPay();
                    }
                }
            }else {
                Toast toast = Toast.makeText(FloatVideoActivity.this, R.string.network_is_not_available , Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }


        /*分享*/
        @JavascriptInterface
        public void sharejryh(String msg){
            // Parses the share JSON, in which callbackpara is itself a JSON string holding
            // per-channel titles and texts. A JSONException stops parsing at that field, and the
            // share still runs with the fields read so far and the rest null. Spaces are removed
            // from the QQ text.
            String callbackpara = null,img = null,Url_dz = null;
            String QQ_title = null,QQ_info = null,WX_title = null;
            String WX_info = null,PYQ_title = null,PYQ_info = null;
            String shareurl = null;
            try {
                JSONObject jsonTmp = new JSONObject(msg);
                callbackpara = jsonTmp.getString("callbackpara");
                img = jsonTmp.getString("img");
                Url_dz = jsonTmp.getString("url_dz");
                JSONObject jsonmsg = new JSONObject(callbackpara);
                QQ_title = jsonmsg.getString("QQTitle");
                QQ_info = jsonmsg.getString("QQInfo");
                QQ_info = QQ_info.replace(" ","");//去空格
                WX_title = jsonmsg.getString("WXTitle");
                WX_info = jsonmsg.getString("WXInfo");
                PYQ_title = jsonmsg.getString("PYQTitle");
                PYQ_info = jsonmsg.getString("PYQInfo");
                shareurl = jsonmsg.getString("shareURL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final UmengShareUtils umengShareUtils = new UmengShareUtils(FloatVideoActivity.this,img,
                    shareurl,Url_dz,"jryh",callbackpara,QQ_title,QQ_info,WX_title,WX_info,PYQ_title,PYQ_info);
            umengShareUtils.share();
        }

        /*评论*/
        @JavascriptInterface
        public void comment(String mTitle, String ResType, String Content) {
            // Opens the comment screen with RESULT_COMMENT as request code, so onActivityResult
            // can reload the page's comments when it returns OK.
            Intent i = new Intent(FloatVideoActivity.this, CommentVideoActivity.class);
            i.putExtra("i", mTitle);
            i.putExtra("j", ResType);
            i.putExtra("h", Content);
            i.putExtra("UType", Logway);
            startActivityForResult(i, RESULT_COMMENT);
        }

    }

    /**
     * Checks both storage permissions for the app package. With both granted, a PDF already in the
     * app's data path under the URL's file name opens at once. Otherwise a progress dialog appears
     * and the download helper reports back to mHandler, whose success case opens the file and
     * dismisses the dialog. Without the permissions, they are requested with request code 100.
     */
    public void openPDF() {
        PackageManager pm = getPackageManager();
        boolean permission_wt = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.jalrator.com"));
        boolean permission_rd = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", "com.jalrator.com"));
        if (permission_wt && permission_rd) {
            String fileName = MyzxUtil.getFileName(PDFurl);
            String pdfPath = DownLoadFile.getDataPath(FloatVideoActivity.this) + fileName;
            if (new File(pdfPath).exists()) {
                openPDF(pdfPath);
            } else {
                DialogTitle.showDialog(FloatVideoActivity.this, "下载PDF中...", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogTitle.DismissDialog();
                    }
                });
                DownLoadFile.downLoad(FloatVideoActivity.this, PDFurl, fileName, mHandler);
            }
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES
            };
            Toast.makeText(FloatVideoActivity.this, "没有录音与相机权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(FloatVideoActivity.this, permissions, 100);
        }
    }

    /**
     * Shows the PDF panel and loads the file from page 0 with spacing 2 between pages. The page
     * listener writes "page / count" into the counter, using page numbers exactly as the viewer
     * reports them.
     */
    public void openPDF(final String fPath) {
        isShowPDF = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remote_pdf_root.setVisibility(View.VISIBLE);
                pdfView.fromFile(new File(fPath))
                        .defaultPage(0)
                        .onPageChange(new OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int page, int pageCount) {
                                pdf_count.setText(page + " / " + pageCount);
                            }
                        })
                        .enableAnnotationRendering(true)
                        .enableAntialiasing(true)
                        .enableDoubletap(true)
                        .spacing(2)
                        .enableSwipe(true)
                        .load();
            }
        });
    }

    /**
     * Formats milliseconds as minutes:seconds, adding hours only when there are any: 65000 gives
     * "01:05" and 3725000 gives "1:02:05". Partial seconds are dropped by integer division.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    /*
     *
     * 收藏
     *
     * */
    public void collection() {
        // Sends a favourite request for the current course. The hash is built from Logway, ubh,
        // the timestamp, fid and the stored UserKeyId joined by underscores, and the same
        // timestamp goes in the request. A status of 1 shows success and switches the icon to
        // selected. Any other status shows the returned message with the ids appended, and a
        // failed request shows its own toast.
        String timeStamp = "" + MyzxUtil.getDateDd(100);
        String UserKeyId = MySharePreferences.getString(FloatVideoActivity.this, "UserKeyId");
        String md5hash = MyzxUtil.EncoderByMd5(Logway + "_" + ubh + "_" + timeStamp + "_" + fid + "_" + UserKeyId);
        Map<String,String> map=new HashMap<>();
        map.put("ktype","info_click_insert_20190305");
        map.put("name",mytyzh);
        map.put("lx","10");
        map.put("ResType","20");
        map.put("CourseID",fid);
        map.put("bh",ubh);
        map.put("UType",Logway);
        map.put("md5hash",md5hash);
        map.put("TimeStamp",timeStamp);
        map.put("KeyValue",fid);
        String strURL = "https://api.example/myxsApi2019/myxsClickAmtNoLimit.php";
        TaskCon collectionTask = new TaskCon("name", strURL, map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String msg) {
                Log.i("appLog","msghaohaoa:"+msg);
                JSONObject msgJs = null;
                try {
                    msgJs = new JSONObject(msg);
                    int msgInt = msgJs.getInt("status");
                    if (msgInt == 1) {
                        showToast("收藏成功");
                        httpCollection(1);
                    } else {
                        String msgStr = msgJs.getString("msg");
                        showToast(msgStr + Logway +"_" + ubh + "_" + fid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                showToast("请求失败");
            }
        });
        collectionTask.execute();
    }


    @Override
    public void onPause(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPause UniversalVideoView callback");
    }

    /**
     * Hides the cover image when video starts; in audio mode the cover stays as the only picture.
     */
    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onStart UniversalVideoView callback");
        if (TextUtils.equals(URL_TYPE, AUDIO)) return;
        hideBGVideoLayout();
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
    }

    public void hideBGVideoLayout(){
        if (video_img.getVisibility() != View.GONE) {
            video_img.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the cover as a bitmap and shows it over the player; an empty URL leaves the current
     * cover as it is. video_img is nulled in onDestroy, hence the check before setting the bitmap.
     */
    public void setBGVideoLayout(final String imageUrl){
        if (TextUtils.isEmpty(imageUrl)) return;
        Glide.with(this).asBitmap().load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                              if (resource != null) {
                                  runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          if (video_img != null){
                                              video_img.setImageBitmap(resource);
                                              if (video_img.getVisibility() == View.GONE) {
                                                  video_img.setVisibility(View.VISIBLE);
                                              }
                                          }
                                      }
                                  });

                              }
                          }

                          @Override
                          public void onLoadCleared(@Nullable Drawable placeholder) {
                              runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                  }
                              });
                          }
                      }
                );
    }

    /**
     * Back outside fullscreen reports the stop through playTime and finishes directly, without
     * going through onBackPressed. In fullscreen the key goes to the superclass, so that
     * onBackPressed leaves fullscreen. Other keys return false, leaving them unhandled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            if (isFullscreen) return super.onKeyDown(keyCode, event);// onBackPressed leaves fullscreen
            playTime(fid);// 视频退出播放
            finish();
        }
        return false;
    }

    /**
     * For an unauthorized course, shows the prompt once the controls are hidden and the video
     * block is marked shown, and then stops. Until then it hides the prompt and checks again every
     * 1000 ms. For any other rights value it hides the prompt and stops.
     */
    Runnable HideRunnable = new Runnable() {
        public void run() {
            if (isFinishing()) return;//Activity执行完销毁方法，这里就什么也不执行了
            if ( TextUtils.equals(isAuthority, "0")){
                if (!mMediaController.isShowing() && mVideoLayout_status == "1") {
                    tv_authority.setVisibility(View.VISIBLE);
                }else {
                    tv_authority.setVisibility(View.GONE);
                    mHandler.postDelayed(HideRunnable, 1000);
                }
            }else {
                tv_authority.setVisibility(View.GONE);
                mHandler.removeCallbacks(HideRunnable);
            }
        }
    };
    /**
     * 视频
     */
    Runnable VideoRunnable = new Runnable() {
        // Switches the screen to video mode. It stops and hides the audio view, shows the video
        // block with a controller if the block was hidden, and removes the prompt for authorized
        // courses. With both URLs it starts the video and shows the audio/video switch. With one
        // URL it hides the switch, rewinds to 0 and starts that source; with none it hides the
        // controller.
        public void run() {
            if (isFinishing()) return;//Activity执行完销毁方法，这里就什么也不执行了
            mVideoLayout_status = "1";
            if (audio_media.getVisibility() == View.VISIBLE) {
                audio_media.setVisibility(View.GONE);
                audio_media.stopPlayback();
            }

            if (mVideoLayout.getVisibility() != View.VISIBLE) {
                showPlayerStateUn();
                if (mVideoView.isMediaControllerNull()){
                    mVideoView.setMediaController(mMediaController);
                }
                mVideoView.mShowMediaControlsVisibility();
            }

            if (TextUtils.equals(isAuthority, "1")){
                mMediaController.setTv_authority(null);
                tv_authority.setVisibility(View.GONE);
            }
            boolean boolVideo = TextUtils.isEmpty(VIDEO_URL);
            boolean boolAudio = TextUtils.isEmpty(AUDIO_URL);
            if (!boolVideo && !boolAudio) {
                if (mMediaController.getVisibility() == View.GONE) {
                    mMediaController.setVisibility(View.VISIBLE);
                }
                mMediaController.setTitle("播放视频中...");
                mVideoStart(VIDEO_URL);
                mMediaController.setTranBtnButtonVisibilty(View.VISIBLE);
            } else {
                mMediaController.setTranBtnButtonVisibilty(View.GONE);
                mVideoView.seekTo(0);
                if (!boolVideo) {
                    mVideoStart(VIDEO_URL);
                    mMediaController.setTitle("播放视频中...");
                    if (mMediaController.getVisibility() == View.GONE) {
                        mMediaController.setVisibility(View.VISIBLE);
                    }
                } else if (!boolAudio) {//视频地址为空，显示音频的
                    mAudioStart(AUDIO_URL);
                    mMediaController.setTitle("播放音频中...");
                    if (mMediaController.getVisibility() == View.GONE) {
                        mMediaController.setVisibility(View.VISIBLE);
                    }
                } else {
                    mMediaController.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * 音频
     */
    Runnable AudioRunnable = new Runnable() {
        // Switches the screen to audio mode after sizing the audio view. If the web view has left
        // the main course page, it hides the audio view, marks it "0" and stops there. Otherwise
        // it shows the audio view and stops and hides any visible video block. It then fills the
        // group and course labels, records the audio path as playing, starts it, and broadcasts a
        // pause to other music players.
        public void run() {
            setAudioAreaSize();
            String webUrl = "";
            if (web != null){
                webUrl = web.getUrl();
            }
            if (isFinishing()) return;//Activity执行完销毁方法，这里就什么也不执行了
            if (webUrl.indexOf("myxsspmain.html") < 0){
                mAudioLayout_status = "0";
                audio_media.setVisibility(View.GONE);
                return;
            }
            if (audio_media.getVisibility() == View.GONE) {
                mAudioLayout_status = "1";
                audio_media.setVisibility(View.VISIBLE);
            }
            if (mVideoLayout.getVisibility() == View.VISIBLE) {
                mVideoLayout.setVisibility(View.GONE);
                back_video.setVisibility(View.GONE);
                mVideoView.stopPlaybacks();
            }
            audio_media.setGroupName("来自 " + GroupName);
            audio_media.setCoursename(title);
            if (TextUtils.isEmpty(GroupName)){
                audio_media.setGroupNametitle(GroupName);
            }else {
                audio_media.setGroupNametitle(Title);
            }
            URL_TYPE = AUDIO;
            PLAYING_URL = AUDIO_URL;
            audio_media.setAudioPath(AUDIO_URL);
            audio_media.start();
            pauseMusic();
        }
    };

    /**
     * Built with the activity on the main thread, so pay results from the pay thread and download
     * results are both handled there. For SDK_PAY_FLAG, status 9000 notifies the page of success
     * and reloads it. Status 8000 shows the payment_confirmation toast, and any other status
     * notifies the page of failure. The download cases return early once the activity is
     * finishing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        web.loadUrl("javascript:notification('SUCCESS','1')");
                        web.reload();

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(FloatVideoActivity.this, R.string.payment_confirmation, Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("appLog", "resultStatus:" + resultStatus);
                        web.loadUrl("javascript:notification('FAIL','1')");
                    }
                    break;
                }
                case DOWNLOADFILE_SUCCESS:
                    if (isFinishing()) return true;
                    String path = (String) msg.obj;
                    String fileName = MyzxUtil.getFileName(path);
                    PDFpath = DownLoadFile.getDataPath(FloatVideoActivity.this) + fileName;
                    showToast("下载PDF成功");
                    openPDF(PDFpath);
                    DialogTitle.DismissDialog();
                    break;
                case DOWNLOADFILE_ERROR:
                    if (isFinishing()) return true;
                    showToast("PDF加载失败");
                    DialogTitle.DismissDialog();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /*刷新自己UI*/
    Runnable runable = new Runnable() {
        public void run() {
            // When the delay expires, calls the page's VideoBean function once, unless the
            // activity is finishing or the web view is gone.
            if (!isFinishing() && web != null) {//Activity执行完销毁方法，这里就什么也不执行了
                web.loadUrl("javascript:VideoBean()");
                mHandler.removeCallbacks(runable);
            }
        }
    };

    /**
     * Reschedules that call 15 minutes (900000 ms) ahead, cancelling any earlier schedule so that
     * only one is pending.
     */
    public void VideoBean() {
        mHandler.removeCallbacks(runable);//首先要取消掉前一次的设置
        mHandler.postDelayed(runable, 15 * 60 * 1000);
    }


    /**
     * Handles the pay-result broadcast. A Resultcode of 0 reloads the page and notifies success.
     * Any other value, including the default -2 when the extra is missing, notifies failure and
     * shows a toast.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            if (str.equals("com.meiyuekh.com.resultcode.broadcast")) {
                int mCode = intent.getIntExtra("Resultcode", -2);
                if (mCode == 0) {
                    web.reload();
                    web.loadUrl("javascript:notification('SUCCESS','1')");
                } else {
                    web.loadUrl("javascript:notification('FAIL','1')");
                    Toast.makeText(FloatVideoActivity.this, R.string.payment_failure, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Installs the web view's download, page and chrome listeners, then registers the pay
     * receiver, which onDestroy unregisters. Download links are handed to the system through an
     * ACTION_VIEW intent instead of being fetched here.
     */
    public void WebListener() {
        web.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                web.getSettings().setBlockNetworkImage(false);
                String registrationID = JPushInterface.getRegistrationID(FloatVideoActivity.this);
                Log.i("appLog", "registrationID:" + registrationID);

                // Sets player visibility from the loaded page. On the main course page without
                // "&pid", audio courses show the audio block and other courses show the video
                // block and back button, but only if the block was marked hidden. On any other
                // .html page the block is marked hidden. Without "&pid" playback is also paused;
                // with "&pid" the block is only hidden.
                if (TextUtils.isEmpty(url)) return;
                if (url.indexOf(".html") > 0){
                    if ((url.indexOf("/www/myxs/myxsspmain.html") > 0) && (url.indexOf("&pid") < 0)) {//学习首页页面
                        if (TextUtils.equals(CourseType, "2")) {
                            mAudioLayout_status = "1";
                            showPlayerAudioStateUn();
                        }else {
                            if (TextUtils.equals(mVideoLayout_status, "0")) {
                                mVideoLayout_status = "1";
                                showBackButton();
                                showPlayerStateUn();
                            }
                        }
                    }else {
                        if (TextUtils.equals(CourseType, "2")){
                            mAudioLayout_status = "0";
                            if (url.indexOf("&pid") < 0){
                                hideAudioPlayer();
                            }else {
                                hidePlayerAudioStateUn();
                            }
                        }else {
                            mVideoLayout_status = "0";
                            hideBackButton();
                            if (url.indexOf("&pid") < 0){
                                hidePlayer();
                            }else {
                                hidePlayerStateUn();
                            }
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hides the soft keyboard and loads the link in this same view, returning true so
                // the web view does not load it a second time itself.
                if (web != null) {
                    //收起软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(web.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error, replaces the page with the local guide page from the assets.
                if (web != null) {
                    web.loadUrl("file:///android_asset/www/mytyyindao.html");
                }
            }

        });


        web.setWebChromeClient(new WebChromeClient() {
            private android.webkit.WebChromeClient.CustomViewCallback customViewCallback;

            // H5选择文件
            @Override
            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Stores the page's callback and starts the picture picker with
                // REQUEST_CODE_PICK_IMAGE. The openFileChooser forms below do the same for the
                // single-URI callback.
                mUploadCallbackAboveL = filePathCallback;
                Intent intent = ImageUtil.choosePicture();
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                mIntent = intent;
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                //取得回传的Uri
                mUploadMsg = valueCallback;
                Intent intent = ImageUtil.choosePicture();
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                mIntent = intent;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMsg = valueCallback;
                Intent intent = ImageUtil.choosePicture();
                startActivityForResult(
                        intent,
                        REQUEST_CODE_PICK_IMAGE);
                mIntent = intent;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback,
                                        String acceptType, String capture) {
                mUploadMsg = valueCallback;
                Intent intent = ImageUtil.choosePicture();
                startActivityForResult(
                        intent,
                        REQUEST_CODE_PICK_IMAGE);
                mIntent = intent;
            }

        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meiyuekh.com.resultcode.broadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, intentFilter);
        }
    }

    /**
     * Teardown order: stop both players, cancel the refresh and prompt runnables, and unregister
     * the pay receiver. The web view is then detached from its parent before it is stopped, has
     * script disabled, is cleared and is destroyed. Fields are nulled before the superclass call.
     */
    @Override
    protected void onDestroy() {
        if (mVideoView != null){
            mVideoView.stopPlaybacks();
        }
        if (audio_media != null) {
            audio_media.stopPlaybacks();
            audio_media.clearFocus();
        }
        mVideoView.clearFocus();
        mMediaController.clearFocus();
        mHandler.removeCallbacks(runable);
        mHandler.removeCallbacks(HideRunnable);
        unregisterReceiver(myReceiver);
        FixMemLeak.fixInputMethodManagerLeak(this);
        mWindow = null;
        am = null;
        video_img = null;
        if (web != null) {
            ViewParent parent = web.getParent();
            if (parent != null) ((ViewGroup) parent).removeView(web);
            web.stopLoading();
            web.getSettings().setJavaScriptEnabled(false);
            web.clearHistory();
            web.removeAllViews();
            web.destroy();
            web = null;
        }
        mVideoView = null;
        mMediaController = null;
        super.onDestroy();
    }

    /**
     * 未联网状态提示框
     */
    public void isNetworkDialog() {
        // Non-cancelable consent dialog for playing without Wi-Fi. Confirming sets the app-wide
        // MytyApplication.userNetworkVideo flag and starts playback; later mVideoStart and
        // mAudioStart calls check that flag before showing this dialog again. Cancelling only
        // closes the dialog.
        final Dialog dialog = new Dialog(FloatVideoActivity.this, R.style.dialog);
        dialog.setContentView(R.layout.user_network);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Button confirmBt = (Button) dialog.findViewById(R.id.confirm_bt_id);
        Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt_id);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //标志是否同意使用移动网络
                MytyApplication.userNetworkVideo = true;
                dialog.dismiss();
                mViewStart();
            }
        });
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void playTime(){
        playTime(fid);
    }

    /**
     * Broadcasts the music-service pause command, so a separate music player listening for it
     * stops while this screen plays.
     */
    private void pauseMusic() {
        // 如果音乐正在播放，停掉。
        Intent i = new Intent();
        i.setAction("com.android.music.musicservicecommand.pause");
        i.putExtra("command", "pause");
        sendBroadcast(i);
    }

    /**
     * Reports that the resource stopped by broadcasting the com.jalrator.com.closeVideo action
     * with a ready-built request URL in the "url" extra. Nothing is sent if Logway or kv is empty,
     * and a kv of "undefined" is blanked first. The hash joins the upper-cased Logway, ubh, the
     * date value, kv and UserKeyId with underscores, the same values placed in the query.
     */
    public void playTime(String fid){
        if (TextUtils.isEmpty(Logway) || TextUtils.isEmpty(kv)) return;
        if (TextUtils.equals("undefined", kv)) kv = "";
        String timeStamp = "" + MyzxUtil.getDateDd(100);
        String UserKeyId = MySharePreferences.getString(FloatVideoActivity.this, "UserKeyId");
        String md5hash = MyzxUtil.EncoderByMd5(Logway.toUpperCase() + "_" + ubh + "_" + MyzxUtil.getDateDd(Integer.parseInt(timeStamp)) + "_" + kv + "_" + UserKeyId);
        String code = "2";
        String path = "https://api.example/myxsApi/courseMsg.php?ktype=resource_stop"+
                "&md5hash=" + md5hash +
                "&bh="+ubh+"&UType="+Logway.toUpperCase()+"&KeyValue="+kv+"&TimeStamp=" + MyzxUtil.getDateDd(Integer.parseInt(timeStamp)) +
                "&code="+code;
        Intent intent = new Intent();
        intent.setAction("com.jalrator.com.closeVideo");
        intent.putExtra("url", path);
        sendBroadcast(intent);
    }
}
