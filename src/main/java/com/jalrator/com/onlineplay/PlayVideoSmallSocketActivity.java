/*
 * Plays a live video stream in a portrait box of 16:9 height, with a two-page pager for chat and
 * details below it and a fullscreen landscape mode. onCreate reads the Intent extras, sets up the
 * player and sizes the box, in that order. onStart and onStop report a join and a leave to a
 * viewer-count request. onResume loads the chat config, which builds the pager once, and then asks
 * whether the stream is live. Network callbacks hand their results to a main-thread Handler, which
 * either closes the screen or restarts playback and reconnects the chat. Many requests share the
 * time offset UriinvSecond and the id mFid, and both are set to "0" when empty before use.
 */
package com.jalrator.com.onlineplay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.jalrator.com.R;
import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.client.MyHttpClient;
import com.jalrator.com.client.TaskCon;
import com.jalrator.com.fragment.SmallSocketDetailsFragment;
import com.jalrator.com.fragment.SmallSocketIMFragment;
import com.jalrator.com.share.UmengShareUtils;
import com.jalrator.com.ui.adapter.SmallDeedingAdapter;
import com.jalrator.com.util.FixMemLeak;
import com.jalrator.com.util.MyzxUtil;
import com.jalrator.com.view.CircleImageView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, share, chat tab, details tab and fullscreen views
 * wired in initListener.
 */
public class PlayVideoSmallSocketActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Offset in seconds added to the current time by getDateDd. Every use parses it with
     * Integer.parseInt, so it must be numeric, and each request method first turns an empty value
     * into "0".
     */
    public String UriinvSecond;
    /**
     * Starts with this default and is replaced in httpIcon when the response has status 1. That
     * write happens on the HTTP callback thread.
     */
    public String tx = "https://api.liveapp-cn.example/mykh/mykhPublic/kh_14931_20200415143930.png";
    public String mx = "游客1";
    /**
     * Shortest gap in milliseconds between two clicks that onClick will act on.
     */
    public static final int MIN_CLICK_DELAY_TIME = 500;
    @BindView(R.id.pv_back_img)
    public ImageView pv_back_img;
    @BindView(R.id.play_video_small_title_ll)
    public RelativeLayout play_video_small_title_ll;
    @BindView(R.id.play_video_small_right)
    public ImageView play_video_small_right;
    @BindView(R.id.PLVideoView)
    public PLVideoTextureView mVideoView;
    @BindView(R.id.loadView_id)
    public LinearLayout loadView_id;
    @BindView(R.id.play_video_discuss_rl)
    public RelativeLayout play_video_discuss_rl;
    @BindView(R.id.play_video_discuss_tv)
    public TextView play_video_discuss_tv;
    @BindView(R.id.play_video_small_title_tv)
    public TextView play_video_small_title_tv;
    @BindView(R.id.play_video_discuss_view)
    public View play_video_discuss_view;
    @BindView(R.id.play_video_brief_rl)
    public RelativeLayout play_video_brief_rl;
    @BindView(R.id.play_video_brief_tv)
    public TextView play_video_brief_tv;
    @BindView(R.id.play_video_brief_view)
    public View play_video_brief_view;
    @BindView(R.id.anchor_ll)
    public RelativeLayout anchor_ll;
    @BindView(R.id.anchor_img)
    public CircleImageView anchor_img;
    @BindView(R.id.tv_anchor_mc)
    public TextView tv_anchor_mc;
    @BindView(R.id.tv_anchor_shu)
    public TextView tv_anchor_shu;
    @BindView(R.id.screen_full_switch_img)
    public ImageView screen_full_switch_img;
    @BindView(R.id.frame_video)
    public FrameLayout frame_video;
    @BindView(R.id.frame_video_img)
    public ImageView frame_video_img;
    @BindView(R.id.viewpager_im)
    public ViewPager viewpager_im;
    /**
     * initPager fills this list with the chat page at index 0 and the details page at index 1.
     * onClick relies on that order when it calls setCurrentItem(0) and setCurrentItem(1).
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    /**
     * 直播地址
     */
    public String videoUrl;
    public String mChatRoomId;
    public String bh;
    //类型
    public String playShareLogway;
    //资源ID
    public String playShareMrsbh;
    //视频资源ID
    public String playShareMryyhbh;
    //视频封面
    public String playShareImage;
    public String playShareContent;
    public String playShareText;
    public String playShareDZ;

    /**
     * mJsonBody is passed unchanged to the share helper in onClick.
     */
    public String mHxUserName, mCallBack, mJsonBody;

    public SmallSocketIMFragment imFrament;
    public SmallSocketDetailsFragment detailsFrament;
    public SmallDeedingAdapter adapter;
    public int cachedHeight;
    public String zbbh;
    public String courseDescription;
    public String name;
    public String UserKeyId;//用户的token

    public String MYTYLiveExitCode;//被踢code
    /**
     * These are message codes for handler. getPlayVideoState sends PLAYING_OK or PLAYING_NO from
     * its response and sends PLAYING_NET_ERROR from its failure callback.
     */
    private static final int PLAYING_NO = 0;
    private static final int PLAYING_OK = 200;
    private static final int PLAYING_SQUEEZED = 100;
    private static final int PLAYING_NET_ERROR = 4;
    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper.
     * The HTTP callbacks run on other threads and use it to reach the views safely.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only PLAYING_NO and PLAYING_OK have cases, so any other code passes through without
            // action.
            switch (msg.what) {
                case PLAYING_NO://没有主播 或者主播中断直播
                    Toast.makeText(PlayVideoSmallSocketActivity.this, R.string.live_has_been_end, Toast.LENGTH_LONG).show();
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    finish();
                    break;
                case PLAYING_OK://主播在直播 连接ws服务 播放视频
                    // Drops any reconnect still pending from the error or completion listeners, so
                    // it cannot fire after a confirmed live state.
                    handler.removeCallbacks(reconnRunn);
                    if (mVideoView != null) {
                        // Setting the path again before start restarts playback after onPause or
                        // an error, not only on first entry.
                        mVideoView.setVideoPath(videoUrl);
                        mVideoView.start();
                    }
                    // Skipped while finishing, so the chat is not reconnected on a screen that is
                    // closing.
                    if (imFrament != null && !isFinishing()) {
                        imFrament.reconnectWs();
                    }
                    break;
            }
        }
    };
    private long lastClickTime = 0;
    public Boolean screen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must come before initData and initView, because those touch the bound
        // views. initData must run before initView, which reads videoUrl.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video_socket_small);
        ButterKnife.bind(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initData();
        initView();
        setVideoAreaSize();
        initListener();
    }

    //保存当前Activity的状态
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStart() {
        // Both requests run on every start. The "jia" count sent here is undone by the "jian" sent
        // in onStop.
        httpIcon();
        sendMsgWatchState(1);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The config request and the live-state request run at the same time. The live state alone
        // decides whether playback starts.
        imConfig();
        getPlayVideoState();
    }

    /**
     * 初始化两个页面的fragment
     */
    public void initPager() {
        // The two pages are made once; a later call (imConfig runs on every resume) keeps them.
        if (imFrament != null) {
            return;
        }
        imFrament = new SmallSocketIMFragment();
        detailsFrament = new SmallSocketDetailsFragment();
        fragmentList.add(imFrament);
        fragmentList.add(detailsFrament);
        initViewPager();
    }

    /**
     * 设置点击事件
     */
    public void initListener() {
        // All five views go to onClick, which switches on the view id.
        pv_back_img.setOnClickListener(this);
        play_video_small_right.setOnClickListener(this);
        play_video_discuss_rl.setOnClickListener(this);
        play_video_brief_rl.setOnClickListener(this);
        screen_full_switch_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are debounced against the last accepted click. Because lastClickTime starts at 0,
        // the first click always passes. With clicks at 1000 and 1400 ms the gap is 400, which is
        // not above 500, so the second is ignored. A gap of exactly 500 is also ignored.
        long time = Calendar.getInstance().getTimeInMillis();
        if (time - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = time;
            switch (v.getId()) {
                case R.id.play_video_discuss_rl://聊天
                    viewpager_im.setCurrentItem(0);
                    play_video_brief_view.setVisibility(View.GONE);
                    play_video_discuss_view.setVisibility(View.VISIBLE);
                    break;
                case R.id.play_video_brief_rl://简介
                    viewpager_im.setCurrentItem(1);
                    play_video_brief_view.setVisibility(View.VISIBLE);
                    play_video_discuss_view.setVisibility(View.GONE);
                    break;
                case R.id.pv_back_img:
                    // In landscape, back leaves fullscreen instead of closing the activity.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setFullscreen(screen = false);
                    } else {
                        finish();
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                    break;
                case R.id.screen_full_switch_img:
                    // The assignment flips screen and passes the new value at once: true asks for
                    // landscape, false for portrait.
                    setFullscreen(screen = !screen);
                    break;
                case R.id.play_video_small_right:
                    hideKeyboard(play_video_small_right.getWindowToken());
                    // Empty share content is replaced by a single space before the share helper is
                    // built.
                    if (TextUtils.isEmpty(playShareContent)) {
                        playShareContent = " ";
                    }
                    UmengShareUtils umengShareUtils = new UmengShareUtils(PlayVideoSmallSocketActivity.this, playShareImage, playShareContent, playShareText, playShareDZ, mJsonBody);
                    umengShareUtils.share();
                    break;
            }
        }
    }

    /**
     * 设置VideoView初始属性
     */
    public void initView() {
        // These options configure the player for live streaming with a frame timeout of 8000 ms.
        // The buffering view is shown by the player while it loads.
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("live-streaming", 1);
        options.setInteger("get-av-frame-timeout", 8000);
        mVideoView.setBufferingIndicator(loadView_id);//设置loading布局导入
        mVideoView.setDisplayAspectRatio(2);//视频类型 宽高比
        mVideoView.setAVOptions(options);//设置超时时间
        mVideoView.setVideoPath(videoUrl);//设置直播视频路径
        // 设置错误的监听
        mVideoView.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(PLMediaPlayer plMediaPlayer, int errorType) {
                switch (errorType) {
                    case -110://连接超时
                        Toast.makeText(PlayVideoSmallSocketActivity.this, R.string.connection_timed_out, Toast.LENGTH_SHORT).show();
                        break;
                    case -5://网络异常
                        Toast.makeText(PlayVideoSmallSocketActivity.this, R.string.network_anomaly, Toast.LENGTH_SHORT).show();
                        break;
                    case -1://未知错误
                        Toast.makeText(PlayVideoSmallSocketActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(PlayVideoSmallSocketActivity.this, R.string.reconnect, Toast.LENGTH_SHORT).show();
                }
                // Every error, whatever its type, schedules reconnRunn after 2000 ms. Returning
                // true marks the error as handled.
                handler.postDelayed(reconnRunn, 2000);
                return true;
            }
        });
        // 设置准备视频监听
        mVideoView.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(PLMediaPlayer plMediaPlayer) {
                frame_video_img.setVisibility(View.GONE);
                // Preparing gives one retry back, so the next completion may post a reconnect
                // again.
                Reconnect = 1;
            }
        });
        // 设置视频结束监听
        mVideoView.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(PLMediaPlayer plMediaPlayer) {
                //检测直播是否还存在
                getPlayVideoState();
                // Reconnect is a budget of one. The first completion after a prepare posts a retry
                // and drops it to 0, and later completions only recheck the live state until
                // another prepare resets it.
                if (Reconnect > 0) {
                    Reconnect--;
                    handler.postDelayed(reconnRunn, 2000);
                }
            }
        });
    }

    /**
     * Remaining retry count; onPrepared sets it to 1 and completion uses it up.
     * getPlayVideoState's failure callback posts a retry only when it is 0.
     */
    public int Reconnect = 1;
    /**
     * Posted with a 2000 ms delay from the error, completion and failure paths, and removed when
     * the live state reports PLAYING_OK.
     */
    Runnable reconnRunn = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * 初始化两个fragment共用的属性
     */
    public void initData() {
        // Any missing extra becomes null. playShareLogway is later passed to toUpperCase and
        // toLowerCase without a check, so callers must supply it.
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videourl");
        Log.i("PlayVideo", "videoUrl:" + videoUrl);

        mFid = intent.getStringExtra("fid");
        playShareDZ = intent.getStringExtra("playShareDZ");
        playShareLogway = intent.getStringExtra("playShareLogway");
        playShareMrsbh = intent.getStringExtra("playShareMrsbh");
        playShareMryyhbh = intent.getStringExtra("playShareMryyhbh");
        playShareImage = intent.getStringExtra("playShareImage");
        playShareContent = intent.getStringExtra("playShareContent");
        playShareText = intent.getStringExtra("playShareText");
        mHxUserName = intent.getStringExtra("hxUserName");
        mChatRoomId = intent.getStringExtra("chatRoomId");
        mCallBack = intent.getStringExtra("callBack");
        mJsonBody = intent.getStringExtra("jsonBody");
        //直播简介
        courseDescription = intent.getStringExtra("courseDescription");
        name = intent.getStringExtra("name");
        //用户token
        UserKeyId = intent.getStringExtra("UserKeyId");
        UriinvSecond = intent.getStringExtra("UriinvSecond");
        MYTYLiveExitCode = intent.getStringExtra("MYTYLiveExitCode");
        bh = intent.getStringExtra("bh");
    }


    /**
     * 初始化Fragment的ViewPage
     */
    public void initViewPager() {
        // The adapter is built once, and later calls only refresh it. An offscreen limit of 2
        // keeps both pages alive while the user switches tabs.
        if (adapter == null) {
            adapter = new SmallDeedingAdapter(fragmentList, getSupportFragmentManager());
            viewpager_im.setAdapter(adapter);
            viewpager_im.setOffscreenPageLimit(2);
            viewpager_im.setCurrentItem(0);
            viewpager_im.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set from the config response in imConfig.
     */
    int isLinkIM = 0;

    /**
     * 初始化聊天室
     */
    public void imConfig() {
        // Requests the chat config, then builds the pager inside the success callback. A response
        // without isLinkIM throws JSONException, so the pager is not built. A failure only shows
        // the error text.
        Map<String, String> mapConfig = new HashMap<String, String>();
        mapConfig.put("iphone", "android");
        new TaskCon("", "https://api.liveapp-cn.example/mykh/imConfig.php", mapConfig, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String strC) {
                try {
                    JSONObject jsonObjectway = new JSONObject(strC);
                    isLinkIM = jsonObjectway.getInt("isLinkIM");
                    // The is_login key is read only when the text contains it after position 0.
                    // Otherwise the shared flag defaults to true, so {"isLinkIM":1} alone gives
                    // is_login = true.
                    if (strC.indexOf("is_login") > 0) {
                        MytyApplication.is_login = jsonObjectway.getBoolean("is_login");
                    } else {
                        MytyApplication.is_login = true;
                    }
                    initPager();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String error) {
                Toast.makeText(PlayVideoSmallSocketActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }).execute();

    }

    /**
     * 设置视频的初始宽高
     */
    private void setVideoAreaSize() {
        // Runs after layout, so the box width is known. A width of 1080 gives 1080 * 9 / 16 =
        // 607.5, which the int cast cuts to 607.
        frame_video.post(new Runnable() {
            @Override
            public void run() {
                int width = frame_video.getWidth();
                cachedHeight = (int) (width * 9.0f / 16.0f);
                ViewGroup.LayoutParams videoParams = frame_video.getLayoutParams();
                videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoParams.height = cachedHeight;
                frame_video.setLayoutParams(videoParams);
                // Focus goes to the video view once its box has a size.
                mVideoView.requestFocus();
            }
        });
    }

    /**
     * 设置主播相关信息
     */
    public void setAnchorInfo(String personImg, String name, String zbbh) {
        // zbbh is always stored, but an empty name or image leaves the current text or picture as
        // it is. Glide shows the placeholder icon while the picture loads.
        this.zbbh = zbbh;
        if (!TextUtils.isEmpty(name)) {
            tv_anchor_mc.setText(name);
        }
        if (!TextUtils.isEmpty(personImg)) {
            Glide.with(this).load(personImg).placeholder(R.drawable.icon).into(anchor_img);
        }
    }

    /**
     * 设置人数
     */
    public void setRenshu(int renshu) {
        // The anchor row is shown on the first count. The count is then written as the number, a
        // space and the localized label, for example "12 " followed by the label.
        if (tv_anchor_shu != null) {
            if (anchor_ll.getVisibility() == View.GONE) {
                anchor_ll.setVisibility(View.VISIBLE);
            }
            tv_anchor_shu.setText("" + renshu + " " + getString(R.string.anchor_number));
        }
    }

    /**
     * 设置切换横竖屏幕
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape saves the box's current height into cachedHeight before making it fill the
        // screen. The portrait branch puts that saved height back.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            play_video_small_title_ll.setVisibility(View.GONE);
            pv_back_img.setImageResource(R.drawable.back_play);
            play_video_small_right.setImageResource(R.drawable.share_black_whilte);
            cachedHeight = frame_video.getLayoutParams().height;
            ViewGroup.LayoutParams params = frame_video.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;//横向全屏
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;//竖向全屏
            frame_video.setLayoutParams(params);
            //隐藏状态栏的
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            pv_back_img.setImageResource(R.drawable.back_black);
            play_video_small_right.setImageResource(R.drawable.share_black);
            play_video_small_title_ll.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = frame_video.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;//横向
            params.height = cachedHeight;//竖向
            frame_video.setLayoutParams(params);
            //清除全屏标志
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * http返回数据/互动直播
     */
    public void httpIcon() {
        // An empty bh shows a toast and sends nothing.
        if (TextUtils.isEmpty(bh) && TextUtils.isEmpty(bh)) {
            showToast("数据异常，bh为空");
            return;
        }
        if (TextUtils.isEmpty(UriinvSecond)) {
            UriinvSecond = "0";
        }
        // The hash covers the upper-cased logway, bh, the offset time, mFid and UserKeyId joined
        // with "_". The same time value is sent as TimeStamp. mFid is used here as it stands,
        // without the "0" default.
        String url = "mrs".equals(playShareLogway.toLowerCase()) ? "https://api.liveapp.example/myxsApi/getMrs.php?" + "ktype=get_tx&md5hash=" + MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase() + "_" + bh + "_" + getDateDd(Integer.parseInt(UriinvSecond)) + "_" + mFid + "_" + UserKeyId) + "&bh=" + bh + "&UType=" + playShareLogway.toUpperCase() + "&KeyValue=" + mFid + "&TimeStamp=" + getDateDd(Integer.parseInt(UriinvSecond))
                :
                "https://api.liveapp.example/myxsApi/getMrs.php?" + "ktype=get_tx&md5hash=" + MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase() + "_" + bh + "_" + getDateDd(Integer.parseInt(UriinvSecond)) + "_" + mFid + "_" + UserKeyId) + "&bh=" + bh + "&UType=" + playShareLogway.toUpperCase() + "&KeyValue=" + mFid + "&TimeStamp=" + getDateDd(Integer.parseInt(UriinvSecond));
        // Failure is ignored, so tx and mx keep their earlier values. Only a status of 1 replaces
        // both of them from data.
        MyHttpClient.toGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String stringData = response.body().string();
                try {
                    JSONObject json = new JSONObject(stringData);
                    int st = json.getInt("status");
                    if (st == 1) {
                        JSONObject data = json.getJSONObject("data");
                        tx = data.getString("tx");
                        mx = data.getString("mx");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * dispatchTouchEvent是事件分发中的方法，Activity,ViewGroup,View对点击事件的事件分发机制都离不开这个方法
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. The event always goes on to super, so the touched view
        // still gets it after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideKeyboard(view, ev)) {
                // isShouldHideKeyboard returns true only when the focused view is not null, so
                // getWindowToken here has a view to call on.
                View vi = getCurrentFocus();
                hideKeyboard(vi.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // A touch counts as inside the field when its Y lies strictly between the field's top and
        // bottom. The horizontal position is not tested. Focus on any other view returns true; no
        // focus at all returns false, as there is no window token to hide the keyboard with.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return v != null;
    }

    /**
     * A null token does nothing. HIDE_NOT_ALWAYS keeps a keyboard that the user opened explicitly.
     */
    public void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //退出直播 减人数
    public void playTime() {
        // mFid gets the same "0" default as in sendMsgWatchState, so the "jian" URL built here
        // matches the one onStop sends.
        if (TextUtils.isEmpty(mFid) || "null".equals(mFid)) {
            mFid = "0";
        }
        if (TextUtils.isEmpty(UriinvSecond)) {
            UriinvSecond = "0";
        }
        String strKey = MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase() + "_" + bh + "_" + getDateDd(Integer.parseInt(UriinvSecond)) + "_" + mFid + "_" + UserKeyId);
        //用于退出
        String exitUrl = "https://api.liveapp.example/myxsApi/" + "addLiveClick.php?ktype=zb_renshu&KeyValue=" + mFid + "&type=" + "jian&name=" + name + "&bh=" + bh;
        // The exit URL is not requested here. It is handed, under this action, to any receiver
        // registered for it.
        Intent intent = new Intent();
        intent.setAction("com.jalrator.com.closeVideo");
        intent.putExtra("url", exitUrl);
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        // Pauses only while playing. Playback is not resumed directly in onResume; it restarts
        // when getPlayVideoState reports PLAYING_OK.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The broadcast is sent before super.onDestroy while all fields are still set.
        playTime();
        // The result is set before super.onDestroy so the caller receives RESULT_OK.
        this.setResult(RESULT_OK);
        //修复InputMethodManager持有Activity导致的内存泄漏
        FixMemLeak.fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Sends "jian", which pairs with the "jia" from onStart for each start and stop cycle.
        sendMsgWatchState(0);
    }

    public void setFullscreen(boolean fullscreen) {
        // true maps to landscape and false to portrait.
        setFullscreen(fullscreen, fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setFullscreen(boolean fullscreen, int screenOrientation) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(screenOrientation);
        } else {
            // Leaving fullscreen only changes orientation. The window flag is cleared when the
            // portrait configuration arrives in onConfigurationChanged.
            setRequestedOrientation(screenOrientation);
        }
    }

    /**
     * Empty or the text "null" becomes "0" in playTime and sendMsgWatchState. httpIcon and
     * getPlayVideoState use it as it stands.
     */
    public String mFid;

    /**
     * 发送观看状态
     */
    private void sendMsgWatchState(int position) {
        if (TextUtils.isEmpty(mFid) || "null".equals(mFid)) {
            mFid = "0";
        }
        String type = "jian";
        // 1 sends "jia", and any other value sends "jian".
        if (position == 1) {
            type = "jia";
        }
        if (TextUtils.isEmpty(UriinvSecond)) {
            UriinvSecond = "0";
        }
        String strKey = MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase() + "_" + bh + "_" + getDateDd(Integer.parseInt(UriinvSecond)) + "_" + mFid + "_" + UserKeyId);

        String url = "https://api.liveapp.example/myxsApi/" + "addLiveClick.php?ktype=zb_renshu&KeyValue=" + mFid + "&type=" + type + "&name=" + name + "&bh=" + bh;
        // The response is only logged, and a failure is ignored, so a lost count is not retried.
        MyHttpClient.toGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("PlayVideo", "renshu:" + result);
            }
        });
    }


    //调用接口 判断直播 是否是开启状态
    private void getPlayVideoState() {
        if (TextUtils.isEmpty(UriinvSecond)) {
            UriinvSecond = "0";
        }
        // Unlike httpIcon, this hash and the bh parameter use playShareMrsbh, and the time comes
        // from MyzxUtil.getDateDd instead of the local getDateDd.
        String url = "https://api.liveapp.example/myxsApi/" + "zbMsg.php?ktype=get_zb_isOK" + "&md5hash=" + MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase() + "_" + playShareMrsbh + "_" + MyzxUtil.getDateDd(Integer.parseInt(UriinvSecond))
                + "_" + mFid + "_" + UserKeyId) + "&bh=" + playShareMrsbh + "&UType=" + playShareLogway.toUpperCase() + "&KeyValue=" + mFid + "&TimeStamp=" + MyzxUtil.getDateDd(Integer.parseInt(UriinvSecond));

        MyHttpClient.toGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                // The failure is reported with PLAYING_NET_ERROR. A retry is posted only after the
                // completion budget is used up.
                message.what = PLAYING_NET_ERROR;
                handler.sendMessage(message);
                if (Reconnect == 0) {
                    handler.postDelayed(reconnRunn, 2000);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsondetailL = new JSONObject(result);

                    // The data field is read as a string and parsed again as JSON before isOK is
                    // read.
                    String data = jsondetailL.getString("data").toString();
                    jsondetailL = new JSONObject(data);
                    String isOK = jsondetailL.getString("isOK");
                    // No message is sent once the activity is finishing, so a late reply cannot
                    // finish it twice or restart the player.
                    if (isFinishing()) return;
                    Message message = new Message();
                    // Only the exact string "1" counts as live. Any other value, such as "0",
                    // sends PLAYING_NO, which closes the screen.
                    if (isOK.equals("1")) {
                        message.what = PLAYING_OK;
                    } else {
                        message.what = PLAYING_NO;
                        //直播结束的跳转页面
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void showToast(final String toast) {
        // Toasts are dropped while finishing.
        if (!isFinishing()) {
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the current epoch time in whole seconds plus the offset. At 1,000,000 seconds with
     * an offset of 30, it returns 1,000,030.
     */
    public long getDateDd(int UriinvSecond) {
        Date date = new Date();
        long second = date.getTime() / 1000;
        return second + UriinvSecond;
    }


}
