/*
 * Runs a live camera broadcast screen: it pushes the camera to the publish URL from the intent
 * through the Qiniu MediaStreamingManager, and it joins a websocket chat room for the same
 * broadcast. Lifecycle methods drive both. onCreate reads the intent and builds the streamer;
 * onResume fetches the chat config, which then opens the socket and starts a heartbeat; the
 * streamer's READY state starts a countdown that ends in START_PLAY. Socket frames and streamer
 * states become messages on mHandler, the main-thread handler that carries UI updates, chat list
 * changes and stream restarts. The start and stop of a broadcast are reported to an HTTP endpoint
 * with an MD5 signature built from the session fields.
 */
package com.jalrator.com.onlineplay;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalrator.com.R;
import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.client.MyHttpClient;
import com.jalrator.com.client.TaskCon;
import com.jalrator.com.im.JWebSocketClient;
import com.jalrator.com.im.WsMessage;
import com.jalrator.com.share.UmengShareUtils;
import com.jalrator.com.ui.adapter.InteractionPhoneSocketAdapter;
import com.jalrator.com.util.MyzxUtil;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.java_websocket.enums.ReadyState;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the streamer's state and session listener, the preview view's gesture
 * listener and the click listener for its own buttons.
 */
public class OnlinePlaySocketActivity extends AppCompatActivity implements StreamingStateChangedListener, CameraPreviewFrameView.Listener,
        StreamingSessionListener, View.OnClickListener {
    /**
     * Backing list of the chat adapter. Each add in this class is followed by SetChangedAdap so
     * the adapter shows the new row.
     */
    List<WsMessage> wsMessagelist = new ArrayList<>();
    private TextView tv_anchor_mc, tv_anchor_shu;
    private ImageView button_qiehuan, button_torch, button_share,anchor_img;
    private LinearLayout img_meiyan, linear_edit,anchor_ll;
    private PopupWindow mPop;
    /**
     * Session fields copied from the intent by initData. bh, mFid, playShareLogway, UserKeyId and
     * token go into the socket URI and the signed HTTP calls. The default "mrs" for
     * playShareLogway is replaced by whatever initData reads, even when that extra is absent.
     */
    private String bh, token, UserKeyId, mFid, imid, playShareLogway = "mrs", playShareMrsbh, playShareMryyhbh, callBack, bodyJson, imagePath, playShareContent, shareUrl;
    private String name,LiveID;
    String anchor_mc;
    String anchor_tx;
    /**
     * In onCreate, "p" selects the portrait layout and any other value the landscape one.
     * initPlayView encodes landscape only for "l".
     */
    public String wh = "p";
    private CameraStreamingSetting mCameraStreamingSetting;
    private TelephonyManager tManager;
    private MediaStreamingManager mMediaStreamingManager;
    private StreamingProfile mStreamingProfile;
    /**
     * A single instance, so removeCallbacks can cancel a camera switch that is still pending on
     * mHandler.
     */
    private Switcher mSwitcher = new Switcher();
    /**
     * mMaxZoom is read when the streamer reports READY. mCurrentZoom is the last clamped target,
     * which MSG_SET_ZOOM applies.
     */
    private int mCurrentZoom = 0;
    private int mMaxZoom = 0;
    /**
     * True from READY until the next onPause. onSingleTapUp and onZoomValueChanged forward nothing
     * while it is false.
     */
    protected boolean mIsReady = false;
    /**
     * Set when START_PLAY starts streaming. The camera switch and torch buttons do nothing until
     * then.
     */
    private boolean isPlay = false;
    private boolean isUserClose = false;
    /**
     * Set when a type 9 frame arrives. From then on initSocket returns at once and the heartbeat
     * stops sending.
     */
    public boolean isSocketLoginOut = false;
    private boolean isTurnLigh = false;
    private boolean isDestroy = false;
    /**
     * what codes for mHandler. They must stay distinct because one switch dispatches them and
     * removeCallbacksAndMessages(null) clears them together. MSG_COUNT_DOWN is used only on
     * downHandler.
     */
    private static final int START_PLAY = 11;
    private static final int SOCKET_TOAST = 77;
    private static final int MSG_COUNT_DOWN = 20;
    private static final int SOCKET_NUMBER = 15;
    private static final int SOCKET_SAVE = 0;
    private static final int SOCKET_LOGIN = 1;
    private static final int SOCKET_ANCHOR = 8;
    private static final int SOCKET_LANDING = 9;
    private static final int SOCKET_RECONNECT = -11;
    private static final int MYTY_STATE_STREAMING = 13;
    private static final int MYTY_IOERROR = 14;
    private static final int MSG_SET_ZOOM = 6;
    private static final int ZOOM_MINIMUM_WAIT_MILLIS = 33; // 缩放间隔时间
    /**
     * Countdown start value. With 4 the screen shows 3, 2, 1, 0 before streaming starts (see
     * downHandler).
     */
    private int countDown = 4;
    public int isLinkIM = 0;//后台配置是否开启聊天框 1表示开  0 表示关闭
    private int pointState = 0;

    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";
    private Dialog playDialog;
    private MyVolumeReceiver myVolumeReceiver;
    private ListView listview;
    private InteractionPhoneSocketAdapter adapter;
    private TextView renShuTextView, downTextView;
    private ImageView close_online_play;
    private EditText et_sendmessage;
    private CameraPreviewFrameView glSurfaceView;
    private Animation downAnimation;
    /**
     * Parsed with Integer.parseInt and added to the current epoch seconds for signed timestamps.
     * sendMsgStartStop turns an empty value into "0" before parsing.
     */
    private String UriinvSecond="0"; //时间偏移（秒）

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the session fields, plus the stream URL and share JSON extras, under the same
        // keys the intent uses.
        outState.putString("fid", mFid);
        outState.putString("imid", imid);
        outState.putString("playShareLogway", playShareLogway);
        outState.putString("playShareMrsbh", playShareMrsbh);
        outState.putString("playShareMryyhbh", playShareMryyhbh);
        outState.putString("bh", bh);
        outState.putString("token", token);
        outState.putString("UserKeyId", UserKeyId);
        outState.putString("UriinvSecond",UriinvSecond);
        outState.putString("name", name);
        outState.putString("streamUrlString", getIntent().getStringExtra("streamUrlString"));
        outState.putString("onlinefx", getIntent().getStringExtra("onlinefx"));
        outState.putString("fid", mFid);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so it comes before the layout is
        // chosen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("wh"))) {
            wh = getIntent().getStringExtra("wh");
        }
        //竖屏直播
        if (TextUtils.equals(wh, "p")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_online_socket_play);
        }
        else {
            //横屏直播画面
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_online_socket_play_landscape);
        }
        boolean isAudioPermissionOK = (PackageManager.PERMISSION_GRANTED == getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, "com.jalrator.com"));
        boolean isCameraPermissionOK = (PackageManager.PERMISSION_GRANTED == getPackageManager().checkPermission(Manifest.permission.CAMERA, "com.jalrator.com"));
        //录音与相机权限
        if (!(isAudioPermissionOK && isCameraPermissionOK)) {
            Toast.makeText(this, "没有录音与相机权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, mPermissionList, 100);
            // finish() only schedules the close, so onCreate carries on below. The receiver is
            // therefore registered on every path, which matches the unregister in onDestroy.
            finish();
        }
        // Of these actions, the receiver changes state only for ACTION_CLOSE_SYSTEM_DIALOGS: it
        // sets the application's isHome flag, which onResume clears.
        myVolumeReceiver = new MyVolumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hx.login.success");//登陆成功的广播、某个页面finish广播
        filter.addAction("com.closeactivity.com");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);//监听系统关闭事件 homee键
        // From API 26 the flags overload is used with RECEIVER_NOT_EXPORTED, so only this app's
        // own broadcasts are delivered.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(myVolumeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myVolumeReceiver, filter);
        }
        // Order matters. initView finds the list and preview views that initList and initPlayView
        // (called from initData) use, and httpIcon needs the fields that initData fills.
        initView();
        initList();
        initData();
        httpIcon();
    }

    public void initList() {
        // Starts from an empty chat and binds a new adapter over wsMessagelist. Later rows go into
        // this list, and SetChangedAdap notifies the adapter.
        wsMessagelist.clear();
        adapter = new InteractionPhoneSocketAdapter(this, wsMessagelist);
        listview.setAdapter(adapter);
    }

    private void initData() {
        Intent intent = getIntent();
        mFid = intent.getStringExtra("fid");
        imid = intent.getStringExtra("imid");
        LiveID = intent.getStringExtra("LiveID");//1表示七牛直播 2表示 腾讯直播
        playShareLogway = intent.getStringExtra("playShareLogway");
        playShareMrsbh = intent.getStringExtra("playShareMrsbh");
        playShareMryyhbh = intent.getStringExtra("playShareMryyhbh");
        bh = intent.getStringExtra("bh");
        token = intent.getStringExtra("token");
        UserKeyId = intent.getStringExtra("UserKeyId");
        UriinvSecond=intent.getStringExtra("UriinvSecond");
        name = intent.getStringExtra("name");
        initPlayView(intent.getStringExtra("streamUrlString"));// 推流地址
        String onlineFX = intent.getStringExtra("onlinefx");//分享内容
        Log.i("LiveDebug","onlineFX:"+onlineFX);
        // Keys are read in order, so a missing key stops parsing there and earlier fields keep
        // their values. Non-JSON or null onlinefx leaves every share field null.
        try {
            JSONObject onlineJson = new JSONObject(onlineFX);
            callBack = onlineJson.getString("callbackaction");
            bodyJson = onlineJson.getString("callbackpara");
            imagePath = onlineJson.getString("imgpath");       //分享图片
            playShareContent = onlineJson.getString("imgtext");
            shareUrl = onlineJson.getString("urlAddress");     //网页地址
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.listview);
        linear_edit = (LinearLayout) findViewById(R.id.linear_edit);
        renShuTextView = (TextView) findViewById(R.id.text_number);
        downTextView = (TextView) findViewById(R.id.down_text);
        tv_anchor_mc = (TextView) findViewById(R.id.tv_anchor_mc);
        tv_anchor_shu = (TextView) findViewById(R.id.tv_anchor_shu);
        anchor_img = (ImageView) findViewById(R.id.anchor_img);
        anchor_ll = (LinearLayout) findViewById(R.id.anchor_ll);
        img_meiyan = (LinearLayout) findViewById(R.id.img_meiyan);
        button_qiehuan = (ImageView) findViewById(R.id.button_qiehuan);
        button_torch = (ImageView) findViewById(R.id.button_torch);
        close_online_play = (ImageView) findViewById(R.id.close_online_play);
        button_share = (ImageView) findViewById(R.id.button_share);
        button_qiehuan.setOnClickListener(this);
        button_torch.setOnClickListener(this);
        close_online_play.setOnClickListener(this);
        img_meiyan.setOnClickListener(this);
        button_share.setOnClickListener(this);
        // The preview view reports taps and pinch zoom back through onSingleTapUp and
        // onZoomValueChanged.
        glSurfaceView = (CameraPreviewFrameView) findViewById(R.id.cameraPreview_surfaceView);
        glSurfaceView.setListener(OnlinePlaySocketActivity.this);
        et_sendmessage = findViewById(R.id.et_sendmessage);
        downAnimation = AnimationUtils.loadAnimation(this, R.anim.count_down_animation);
        // The IME send action sends; the Enter key also sends.
        et_sendmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 发送键或回车键发送消息
                if (actionId == EditorInfo.IME_ACTION_SEND || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {
                    // event is null for IME actions, hence the null check before reading the key
                    // code. Returning true marks the action as handled.
                    onSave(et_sendmessage.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs on every onResume. A parsable answer sets chat visibility, opens the socket and
     * schedules the first heartbeat. A failed request only shows a toast, and a missing isLinkIM
     * key throws into the catch. Neither path opens a socket here.
     */
    public void imConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("iphone", "android");
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of waiting
        // in the default serial queue.
        new TaskCon("", "https://api.streamhost.example/mykh/imConfig.php", params, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    isLinkIM = jsonObject.getInt("isLinkIM");
                    if (isLinkIM == 0) {
                        listview.setVisibility(View.GONE);
                        linear_edit.setVisibility(View.GONE);
                    } else {
                        listview.setVisibility(View.VISIBLE);
                        linear_edit.setVisibility(View.VISIBLE);
                    }
                    initSocket();
                    // The first heartbeat runs through mHandler 1 s from now. heart then reposts
                    // itself on mHandlerHeart every HEART_BEAT_RATE.
                    mHandler.postDelayed(heart, 1000); //启动心跳
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String s) {
                Toast.makeText(OnlinePlaySocketActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation instead of closing the screen. super is not called, and
        // false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.i("LiveDebug", "homejian");
        }

        return false;
    }

    /**
     * LiveID "2" only shows a toast and leaves mMediaStreamingManager null, so no preview or
     * stream starts. The null checks in onResume, onPause, onDestroy and the beauty and torch
     * buttons cover that case.
     */
    private void initPlayView(String url) {
            /*
            直播状态  LiveID
             */
        if (TextUtils.equals(LiveID,"2")){
            showToast("直播状态LiveID为"+LiveID+",LiveID: 2  表示腾讯直播 ,1表示 七牛直播");
        }else {
            //七牛直播
            mStreamingProfile = new StreamingProfile();
            // Publishing resolves host names through the resolver chain built by getMyDnsManager.
            mStreamingProfile.setDnsManager(getMyDnsManager());
            // The chain can throw. The catch only logs, so any setters after the throwing one are
            // skipped and prepare still runs with the profile as it stands.
            try {
                mStreamingProfile.setVideoQuality(20)
                        .setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY) /*设置码率优先*/
                        .setEncodingSizeLevel(2)
                        .setAudioQuality(20)
                        .setPublishUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 96 * 1024 gives 98,304 bps of audio at 44,100 Hz. The video profile asks for 30 fps
            // at 4096 * 1000 = 4,096,000 bps.
            StreamingProfile.AudioProfile aProfile = new StreamingProfile.AudioProfile(44100, 96 * 1024);
            StreamingProfile.VideoProfile vProfile = new StreamingProfile.VideoProfile(30, 4096 * 1000, 48);
            StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(vProfile, aProfile);
            mStreamingProfile.setAVProfile(avProfile);

            if (TextUtils.equals(wh, "l")) {
                mStreamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND);
            } else {
                mStreamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);
            }

            // Starts on the front camera with a mirrored preview. setEncodingMirror(false) below
            // turns mirroring off for the encoded stream. Each beauty value of 0.5 matches slider
            // progress 5 × 0.1 in showPopWindow.
            mCameraStreamingSetting = new CameraStreamingSetting();
            mCameraStreamingSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)//前摄像头
                    .setContinuousFocusModeEnabled(true)
                    .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                    .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                    .setBuiltInFaceBeautyEnabled(true) // Set to use built-in face beauty,美颜功能
                    .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(0.5f, 0.5f, 0.5f))
                    .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY)
                    .setFrontCameraMirror(true);

            // Uses software video and audio codecs. prepare takes both finished settings, and
            // onResume then calls resume() on this prepared manager.
            mMediaStreamingManager = new MediaStreamingManager(this, glSurfaceView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC); // sw codec
            mMediaStreamingManager.prepare(mCameraStreamingSetting, mStreamingProfile);
            mMediaStreamingManager.setStreamingStateListener(this);//推流状态变化回调
            mMediaStreamingManager.setStreamingSessionListener(this);//重连回调
            mMediaStreamingManager.setEncodingMirror(false);//设置编码镜像
        }
    }

    /**
     * Callable from any thread, because the list work is posted with runOnUiThread.
     */
    public void SetChangedAdap() {
        if (adapter != null && listview != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check runs before notifyDataSetChanged, so it compares against the old
                    // count. With 10 rows and row 8 or 9 last visible, the list jumps to the new
                    // last row. If the user has scrolled further up, it stays where it is.
                    boolean isrefresh = false;
                    if (listview.getLastVisiblePosition() == listview.getCount() - 1
                            || (listview.getLastVisiblePosition() == listview.getCount() - 2)) {
                        isrefresh = true;
                    }
                    adapter.notifyDataSetChanged();
                    if (isrefresh) {
                        listview.setSelection(adapter.getCount() - 1);  // 聊天框始终保持在最后一行
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The config is fetched again on each resume. initSocket returns early if the socket is
        // still open.
        imConfig();
        // Closes a loading dialog left from before the pause, once streaming has been started.
        if (isPlay && playDialog != null) {
            playDialog.cancel();
        }

        if (mMediaStreamingManager != null) {
            mMediaStreamingManager.resume();
        }
        // Clears the flag set by the home-key broadcast.
        if (((MytyApplication) getApplicationContext()).isHome) {
            ((MytyApplication) getApplicationContext()).isHome = false;
        }
        // A socket that dropped while the screen was in the background is reconnected, subject to
        // the network check and 5-second debounce in reconnectWs.
        if (client != null) {
            if (!client.isOpen()) {
                reconnectWs();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mIsReady goes false, so taps and zoom are ignored until READY sets it again.
        if (mMediaStreamingManager != null) {
            mIsReady = false;
            mMediaStreamingManager.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Posted on mHandler with a 100 ms delay by the camera switch button.
     */
    private class Switcher implements Runnable {
        @Override
        public void run() {
            mMediaStreamingManager.switchCamera();
        }
    }

    private class MyVolumeReceiver extends BroadcastReceiver {
        // 监听 home 键与电话状态广播
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("LiveDebug", "guangbolaile");
            String action = intent.getAction();
            // A broadcast that matched the filter always has an action, so action is not
            // null-checked.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                Log.i("LiveDebug", "homeguangbo");
                ((MytyApplication) getApplicationContext()).isHome = true;
            } else if (action.equals("com.closeactivity.com")) {

            } else if (action.equals(B_PHONE_STATE)) {//电话状态
                tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String number = intent.getStringExtra("incoming_number");
                switch (tManager.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:  //用户没有接听
                        Log.i("LiveDebug", "RINGING :" + number);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK: //用户接听
                        Log.i("LiveDebug", "incoming ACCEPT :" + number);
                        break;
                    case TelephonyManager.CALL_STATE_IDLE: //电话闲置，可能是没任何动作，可能是用户挂断
                        Log.i("LiveDebug", "incoming IDLE");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 构建发送的消息
     */
    public WsMessage getWsMessage(String imContent) {
        // Uses mx and tx. They start as the guest defaults and are replaced by httpIcon when its
        // response has status 1. imType "1" marks a user chat line, one of the two types
        // SOCKET_SAVE displays.
        WsMessage im = new WsMessage();
        im.setImUserName(mx);
        im.setImUserHead(tx);
        im.setImContent(imContent);
        im.setImType("1");
        return im;
    }

    private Gson gson = new Gson();

    /**
     * Null or empty input is ignored. Text of up to 40 characters is sent; for 45 characters the
     * toast reports 5 too many.
     */
    public void onSave(String s) {
        if (TextUtils.isEmpty(s) || TextUtils.equals(s, "")) {
            return;
        }
        if (s.length() <= 40) {
            IMMessage(gson.toJson(getWsMessage(s), WsMessage.class));
            // The input is cleared even when IMMessage dropped the text because the socket was not
            // open.
            et_sendmessage.setText("");
        } else {
            showToast("发送信息不能超过40字，已超过" + (s.length() - 40) + "字");
        }
    }

    /**
     * Adds a line labelled as the system to the chat without sending it to the socket. The add
     * runs on the calling thread, and only the adapter refresh is posted to the UI thread.
     */
    public void mySaveMag(String s) {
        WsMessage msg = getWsMessage(s);
        msg.setImUserName("系统");
        msg.setImUserHead("");
        wsMessagelist.add(msg);
        SetChangedAdap();
    }

    /**
     * Current socket. It is replaced by initSocket and nulled by closeConnect.
     */
    public JWebSocketClient client;     //连接

    /**
     * Heartbeat period: 10,000 ms between posts of heart.
     */
    public long HEART_BEAT_RATE = 10 * 1000; // 10秒.
    private long sendTime = 0;//心跳
    /**
     * Sent as the reconnect query parameter. setmReconnect sets it to 1, and nothing here sets it
     * back, so setmReconnect rebuilds the socket at most once per activity.
     */
    private int mReconnect = 0; // ws是否正在重连  0 正常 否则是在重连
    private Handler mHandlerHeart = new Handler();

    /**
     * Sends an empty text frame while the socket is open, and otherwise asks reconnectWs. After a
     * sign-in elsewhere it still reposts itself but does neither.
     */
    private Runnable heart = new Runnable() {
        @Override
        public void run() {
            if (!isSocketLoginOut) {
                if (client != null && client.isOpen()) {
                    client.send("");
                } else {
                    reconnectWs();
                }
            }
            sendTime = System.currentTimeMillis();
            mHandlerHeart.postDelayed(heart, HEART_BEAT_RATE);
        }
    };
    /**
     * Index 0 is audio and index 1 is camera; onActivityResult reads them by these indices.
     */
    String[] mPermissionList = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * No-op when kicked off or already open. Query values are concatenated without URL encoding,
     * so a character URI.create rejects ends in the catch and shows the toast. connect starts the
     * handshake on the client's own thread, so the calling (main) thread does not wait for it.
     */
    public void initSocket() {
        if (isSocketLoginOut) {
            return;
        }
        if (client != null && client.isOpen()) {
            return;
        }
        try {
            // reconnect carries mReconnect: 0 on the first connection, 1 after setmReconnect.
            URI uri = URI.create("wss://ws.streamhost.example" + "?bh=" + bh + "&room=" + mFid + "&reconnect=" + mReconnect + "&device=1&platform=myxs&type=" + playShareLogway); // room =  直播id  type = 直播方式
            client = new JWebSocketClient(uri) {
                // Runs on the websocket thread, so every UI effect goes through toHandle to
                // mHandler. Each parsed frame first posts SOCKET_NUMBER, then by data.type: 2 is
                // chat, 1 is a join notice, 3 is a count (posted a second time), 8 is the anchor
                // and 9 the sign-in elsewhere. A frame without "data" throws and is dropped.
                @Override
                public void onMessage(String message) {
                    // 心跳 ping 消息直接忽略
                    if (TextUtils.equals(message, "{\"type\":\"ping\"}")) {
                        return;
                    }
                    try {
                        JSONObject res = new JSONObject(message);
                        JSONObject data = res.getJSONObject("data");
                        // Every frame updates the viewer count first. The SOCKET_NUMBER handler
                        // parses "count" on its own, so a frame without it only logs there, and
                        // the type dispatch below still runs.
                        toHandle(SOCKET_NUMBER, data.toString());
                        if (data.getInt("type") == 2) {//返回类型
                            JSONObject msg = data.getJSONObject("msg");
                            toHandle(SOCKET_SAVE, msg.toString());
                        } else if (data.getInt("type") == 1) {
                            toHandleLogin(data.toString());
                        } else if (data.getInt("type") == 3) {
                            toHandle(SOCKET_NUMBER, data.toString());
                        } else if (data.getInt("type") == 8) {
                            toHandle(SOCKET_ANCHOR, data.toString());
                        } else if (data.getInt("type") == 9) {
                            toHandle(SOCKET_LANDING, data.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    //异常关闭  websocket Error{ code:1006, reason:"", wasClean:false }
                    if (code == 1006) {
                        // Only code 1006 schedules SOCKET_RECONNECT. Any other close code triggers
                        // nothing here.
                        Log.e("JWebSocketClient", "onClose()");
                        toHandle(SOCKET_RECONNECT, "");
                    }
                }
            };
            client.connect();  //连接
        } catch (Exception e) {
            showToast("链接错误");  //直播提示
            e.printStackTrace();
        }
    }

    /**
     * Created during construction on the main thread, so every case runs there. Socket and
     * streamer callbacks reach the UI only by posting here. Every exit returns false.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SOCKET_TOAST:
                    Log.i("LiveDebug",(String)msg.obj);
                    showToast((String) msg.obj);
                    break;
                case SOCKET_SAVE: //直播间对话
                    // Gson fills a WsMessage from the msg object. Only imType "1" and "2" lines
                    // are shown, so "-1" exit notices and other types are dropped.
                    WsMessage ws = new Gson().fromJson((String) msg.obj, WsMessage.class);
                    if (TextUtils.equals(ws.getImType(), "1") || TextUtils.equals(ws.getImType(), "2")) { // 用户聊天 系统聊天
                        wsMessagelist.add(ws);
                        SetChangedAdap();            //滚动条到达指定位置
                    }
                    break;
                case SOCKET_LOGIN:
                    try {
                        // Every join frame updates the count. Type 1 also adds a line with imType
                        // "0", built from the user's connect, mc and tx fields.
                        JSONObject data = new JSONObject((String) msg.obj);
                        setRenshu(data.getInt("count"));
                        if (data.getInt("type") == 1) {
                            JSONObject user = data.getJSONObject("user");
                            WsMessage msga1 = new WsMessage();
                            msga1.setImType("0");
                            msga1.setImContent(user.getString("connect"));
                            msga1.setImUserName(user.getString("mc"));
                            msga1.setImUserHead(user.getString("tx"));
                            wsMessagelist.add(msga1);
                            SetChangedAdap();            //滚动条到达指定位置
                        } else {
                            data.getInt("type");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SOCKET_RECONNECT:// 断开重连
                    // Ignored while finishing. reconnectWs still applies its own network check and
                    // debounce.
                    if (isFinishing()) {
                        return false;
                    }
                    if (client != null && !client.isOpen()) {
                        reconnectWs();
                    }
                    break;
                case MSG_SET_ZOOM:
                    // Reads mCurrentZoom when the message is delivered, not when it was queued, so
                    // the latest gesture value within the 33 ms window is the one applied.
                    mMediaStreamingManager.setZoomValue(mCurrentZoom);
                    break;
                case SOCKET_ANCHOR:// 主播进入房间
                    try {
                        // Caches the anchor's name and avatar URL and shows them. Glide shows the
                        // placeholder icon while the avatar loads.
                        JSONObject data1 = new JSONObject((String) msg.obj);
                        setRenshu(data1.getInt("count"));
                        if (data1.getInt("type") == 8) {
                            JSONObject user = data1.getJSONObject("user");  //主播头像信息
                            anchor_mc = user.getString("mc");
                            anchor_tx = user.getString("tx");
                            tv_anchor_mc.setText(anchor_mc);
                            Glide.with(OnlinePlaySocketActivity.this).load(anchor_tx).placeholder(R.drawable.icon).into(anchor_img);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SOCKET_LANDING://顶号下线
                    try {
                        // Set before parsing, so the heartbeat and initSocket stop even if the
                        // rest of the frame fails to parse.
                        isSocketLoginOut = true;
                        JSONObject data2 = new JSONObject((String) msg.obj);
                        setRenshu(data2.getInt("count"));
                        if (data2.getInt("type") == 9) {
                            showToast("当前账户在其他设备上登陆");
                        }
                        if (isFinishing()) {
                            return false;
                        }
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SOCKET_NUMBER:// 直播间人数变化
                    try {
                        JSONObject data = new JSONObject((String) msg.obj);
                        setRenshu(data.getInt("count"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case START_PLAY:
                    if (!mMediaStreamingManager.isPictureStreaming()) {//没有推流则开始推流
                        showPlayDialog();
                        isPlay = true;
                        // startStreaming is called on a new thread so the main thread does not
                        // wait while it starts. isPlay is already true at this point.
                        new Thread() {
                            @Override
                            public void run() {
                                mMediaStreamingManager.startStreaming();
                            }
                        }.start();
                    } else {
                        if (playDialog != null) {
                            playDialog.cancel();
                        }
                    }
                    break;
                // Shown only while not finishing, and it cannot be dismissed by back or by an
                // outside touch. Confirm reports a start, clears every queued mHandler message
                // (including a pending zoom or camera switch) and queues START_PLAY after 100 ms.
                // Cancel sends an imType "-1" exit line and finishes.
                case MYTY_IOERROR:
                    if (playDialog != null) {
                        playDialog.cancel();
                    }
                    if (isFinishing()) {
                        return false;
                    }
                    Dialog dialog = new Dialog(OnlinePlaySocketActivity.this, R.style.dialog);
                    dialog.setContentView(R.layout.online_reconnection);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    Button confirm_bt = (Button) dialog.findViewById(R.id.confirm_bt_id); //确定按钮
                    Button cancel_bt = (Button) dialog.findViewById(R.id.cancel_bt_id);
                    confirm_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            sendMsgStartStop(1);
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(START_PLAY), 100);// 重新开始推流
                        }
                    });
                    cancel_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isUserClose = true;
                            ((MytyApplication) getApplicationContext()).isHome = false;
                            dialog.dismiss();
                            WsMessage im = getWsMessage("退出直播");
                            im.setImType("-1");
                            if (client != null && client.isOpen()) {
                                client.send(gson.toJson(im, WsMessage.class));
                            }
                            finish();
                        }
                    });
                    dialog.show();
                    break;
                // Reached 100 ms after STREAMING. A start report is sent here and also at the end
                // of the countdown.
                case MYTY_STATE_STREAMING:
                    if (playDialog != null) {
                        playDialog.cancel();
                    }
                    sendMsgStartStop(1);
                    break;
            }
            return false;
        }
    });

    /**
     * Sends only over an open socket. Otherwise it requests a reconnect, and the message is
     * dropped rather than queued.
     */
    public void IMMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (client == null || !client.isOpen()) {
            reconnectWs();
            return;
        } else if (client != null) {
            if (client != null && client.isOpen()) {
                client.send(msg);
            }
        }
    }

    /**
     * Called from the socket thread. Nothing is queued once the activity is finishing.
     */
    public void toHandle(int what, String obj) {
        if (!isFinishing()) {
            Message msg = mHandler.obtainMessage();   //更新ui
            msg.what = what;    //操作
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    //登陆信息返回
    public void toHandleLogin(String obj) {                     //ui变化
        // Same as toHandle, with the what code fixed to SOCKET_LOGIN.
        if (isFinishing()) {
            return;
        }
        Message msg = mHandler.obtainMessage();   //更新ui
        msg.what = SOCKET_LOGIN;    //返回用户信息
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Debounce for reconnectWs: a call within 5000 ms of the last accepted one is ignored.
     */
    long lastClickTime1 = 0;
    long MIN_CLICK_DELAY_TIME1 = 5000;

    /**
     * Example: with a call accepted at t = 0 ms, a call at 3000 returns and one at 5200 proceeds.
     * With no client, initSocket builds one. A client that never connected gets connect, and a
     * closing or closed one gets reconnect. An open client, or an exception here, goes to
     * setmReconnect.
     */
    public void reconnectWs() {
        if (isFinishing()) {
            return;
        }
        if (!MyzxUtil.isNetworkConnected(this)) {
            Toast.makeText(OnlinePlaySocketActivity.this, "当前网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        long currentTime1 = System.currentTimeMillis();
        if (currentTime1 - lastClickTime1 < MIN_CLICK_DELAY_TIME1) {
            return;
        }
        lastClickTime1 = currentTime1;
        if (client == null) {
            initSocket();
        } else {
            if (!client.isOpen()) {
                try {
                    // Neither waits for the handshake, so the calling (main) thread goes on.
                    if (client.getReadyState().equals(ReadyState.NOT_YET_CONNECTED)) {
                        try {
                            // Calling connect on a client that has already been started throws
                            // IllegalStateException, which is swallowed here.
                            client.connect();
                        } catch (IllegalStateException in) {

                        }
                    } else if (client.getReadyState().equals(ReadyState.CLOSING) || client.getReadyState().equals(ReadyState.CLOSED)) {
                        client.reconnect();
                    }
                } catch (Exception e) {
                    setmReconnect();
                    e.printStackTrace();
                }
            } else {
                setmReconnect();
            }
        }
    }

    public void setmReconnect() {
        //断开连接后，这打开自动连接
        if (mReconnect == 0) {
            // Runs once per activity. The old client is closed with code 1 unless it is already
            // closing, and initSocket then builds a new one with reconnect=1 in its URI.
            mReconnect = 1;
            if (client != null && !client.isClosing()) {
                client.close(1);
            }
            initSocket();
        }
    }


    /**
     * 断开连接
     */
    private void closeConnect() {
        // client is nulled in finally even when close throws, so later code finds no socket.
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }

    /**
     * Skips the toast once the activity is finishing.
     */
    public void showToast(final String text) {
        if (!isFinishing()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports stop, unregisters the receiver, releases the camera, removes the heart and the pending
     * countdown and drops the socket.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stop report goes out as a direct HTTP GET inside sendMsgStartStop, unlike the start
        // report, which goes out as a broadcast.
        sendMsgStartStop(0);
        isDestroy = true;
        unregisterReceiver(myVolumeReceiver);
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager.pause();
            mMediaStreamingManager.destroy();
        }
        // removeCallbacksAndMessages(null) on mHandler below also drops a first heartbeat still
        // queued there.
        mHandler.removeCallbacks(mSwitcher);
        mHandlerHeart.removeCallbacks(heart);
        downHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        closeConnect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_qiehuan: //切换摄像头
                if (isPlay) {
                    mHandler.removeCallbacks(mSwitcher);
                    // Removing first means taps within 100 ms of each other lead to a single
                    // switch.
                    mHandler.postDelayed(mSwitcher, 100);
                }
                break;
            case R.id.img_meiyan://美颜
                // Live mode 2 has no streaming manager for the sliders to drive.
                if (mMediaStreamingManager != null) {
                    showPopWindow(img_meiyan);
                }
                break;
            case R.id.button_torch: //灯
                if (isPlay) {
                    if (mMediaStreamingManager != null) {
                        // isTurnLigh records the last command sent. It is not read back from the
                        // camera.
                        if (isTurnLigh) {
                            mMediaStreamingManager.turnLightOff();
                            isTurnLigh = false;
                        } else {
                            mMediaStreamingManager.turnLightOn();
                            isTurnLigh = true;
                        }
                    }
                }
                break;
            case R.id.button_share:
                // The share text falls back to the built-in line when the share JSON gave none.
                // The image path, URL and callback fields may still be null.
                if (TextUtils.isEmpty(playShareContent)) {
                    playShareContent = "美悦在线直播平台";
                }
                UmengShareUtils share = new UmengShareUtils(this, imagePath, playShareContent, playShareContent, shareUrl, callBack, bodyJson);
                share.share();
                break;
            case R.id.close_online_play:
                showExitDialog();
                break;
        }
    }

    /**
     * Confirm closes the loading dialog, marks a user close, posts an imType "-1" exit line if the
     * socket is open, and finishes with a slide transition. Cancel only dismisses the dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.exit_play_dialog_layout);
        Button confirm_bt = (Button) dialog.findViewById(R.id.confirm_bt_id); //确定按钮
        Button cancel_bt = (Button) dialog.findViewById(R.id.cancel_bt_id);
        confirm_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playDialog != null) {
                    playDialog.dismiss();
                }
                dialog.dismiss();
                isUserClose = true;
                ((MytyApplication) getApplicationContext()).isHome = false;
                WsMessage im = getWsMessage("退出直播");
                im.setImType("-1");
                if (client != null && client.isOpen()) {
                    client.send(gson.toJson(im, WsMessage.class));
                }
                //切换动画后 finish
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                finish();
            }
        });
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 自定义 dns解析
     */
    public static DnsManager getMyDnsManager() {
        // Resolvers are passed in this order: the library's http resolver, the system resolver,
        // then one bound to a fixed literal address. r2 stays null if creating it throws.
        IResolver r0 = new DnspodFree();
        IResolver r1 = AndroidDnsServer.defaultResolver();
        IResolver r2 = null;
        try {
            r2 = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new DnsManager(NetworkInfo.normal, new IResolver[]{r0, r1, r2});
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are forwarded only after READY. Returning true marks the tap as consumed.
        if (mIsReady) {
            mMediaStreamingManager.doSingleTapUp((int) e.getX(), (int) e.getY());
            return true;
        }
        return false;
    }

    @Override
    public boolean onZoomValueChanged(float factor) {
        if (mIsReady && mMediaStreamingManager.isZoomSupported()) {
            // Example: with mMaxZoom 40, factor 0.5 gives 20. Results are clamped to 0..40, so
            // factors outside 0..1 hit the bounds.
            mCurrentZoom = (int) (mMaxZoom * factor);
            mCurrentZoom = Math.min(mCurrentZoom, mMaxZoom);
            mCurrentZoom = Math.max(0, mCurrentZoom);
            Log.d("LiveDebug", "zoom ongoing, scale: " + mCurrentZoom + ",factor:" + factor + ",maxZoom:" + mMaxZoom);
            // A message is queued only when none is pending, and true is returned only in that
            // case.
            if (!mHandler.hasMessages(MSG_SET_ZOOM)) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ZOOM), ZOOM_MINIMUM_WAIT_MILLIS);
                return true;
            }
        }
        return false;
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }

    @Override
    public int onPreviewFpsSelected(List<int[]> list) {
        return 0;
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object o) {
        // UI work goes through runOnUiThread or mHandler, so it runs on the main thread whatever
        // thread reports the state.
        switch (streamingState) {
            case PREPARING:
                break;
            case READY:
                //播放界面显示一个倒计时自动关闭这个显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With countDown at 4, the ticks land at 200, 1200, 2200, 3200 and 4200
                        // ms, and START_PLAY follows 100 ms after the last one, about 4.3 s after
                        // READY. On a later READY, countDown is already 0, so START_PLAY comes
                        // after about 300 ms.
                        downHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 200);
                    }
                });
                mIsReady = true;
                // Read once per READY. onZoomValueChanged scales gesture factors by this value.
                mMaxZoom = mMediaStreamingManager.getMaxZoom();
                break;
            case CONNECTING:
                break;
            case STREAMING://推流中
                // MYTY_STATE_STREAMING then closes the loading dialog and reports the start.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MYTY_STATE_STREAMING), 100);
                break;
            case SHUTDOWN:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playDialog != null) {
                            playDialog.cancel();
                        }
                        if (!isUserClose) {
                            isUserClose = false;
                        }
                    }
                });
                break;
            case IOERROR:
                // Clears all mHandler work and queues the reconnect dialog. There is no break, so
                // the OPEN_CAMERA_FAIL dialog cancel below also runs.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MYTY_IOERROR), 100);
            case OPEN_CAMERA_FAIL:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playDialog != null) {
                            playDialog.cancel();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public boolean onRestartStreamingHandled(int i) {
        // Clears mHandler and queues a fresh START_PLAY 100 ms later, the same path the reconnect
        // dialog's confirm uses.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(START_PLAY), 100);// 重新开始推流
        return false;
    }

    private void showPlayDialog() {
        // Each call builds a new dialog and stores it in playDialog. It ignores outside touches,
        // and it is not shown once onDestroy has run.
        playDialog = new Dialog(this, R.style.dialog);
        playDialog.setContentView(R.layout.load_dialog);
        playDialog.setCanceledOnTouchOutside(false);
        if (!isDestroy) {
            playDialog.show();
        }
    }

    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        return false;
    }

    /***
     * 直播开始/结束统计
     */

    private void sendMsgStartStop(final int type) {
        // An empty offset becomes "0" so the parseInt calls below do not throw on it.
        if (TextUtils.isEmpty(UriinvSecond)) {
            UriinvSecond = "0";
        }
        // The MD5 input is the upper-cased logway, bh, offset timestamp, fid and UserKeyId joined
        // with "_", for example "MRS_<bh>_<seconds>_<fid>_<key>". The query repeats the same
        // fields.
        String md5hash = MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase() + "_" + bh + "_"
                + MyzxUtil.getDateDd(Integer.parseInt(UriinvSecond)) + "_" + mFid + "_" + UserKeyId);
        String url;
        if (type == 1) {
            url = "https://api2.streamhost.example/myxsApi/zbMsg.php?ktype=start_zb&md5hash=" + md5hash + "&bh=" + bh
                    + "&UType=" + playShareLogway.toUpperCase() + "&KeyValue=" + mFid + "&TimeStamp=" + MyzxUtil.getDateDd(Integer.parseInt(UriinvSecond)) ;
        } else {
            url = "https://api2.streamhost.example/myxsApi/zbMsg.php?ktype=stop_zb&md5hash=" + md5hash + "&bh=" + bh
                    + "&UType=" + playShareLogway.toUpperCase() + "&KeyValue=" + mFid +"&TimeStamp=" + MyzxUtil.getDateDd(Integer.parseInt(UriinvSecond));
        }
        // The token goes after every other parameter, in both the start and the stop URL.
        url=url+"&token="+token;
        // For a start (type 1) the URL goes out in a broadcast limited to this package. Any other
        // type sends the GET here and only logs the response body.
        if (type == 1) {
            Intent intent = new Intent();
            intent.setAction("com.jalrator.com.closeVideo");
            intent.setPackage(getPackageName());
            intent.putExtra("url", url);
            sendBroadcast(intent);
        } else {
            MyHttpClient.toGet(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i("LiveDebug", "msgmmmm:" + response.body().string());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            int audioPermission = ContextCompat.checkSelfPermission(this, mPermissionList[0]);
            int CameraPermission = ContextCompat.checkSelfPermission(this, mPermissionList[1]);
            if ((audioPermission == PackageManager.PERMISSION_GRANTED) && (CameraPermission == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 设置人数
     */
    public void setRenshu(int renshu) {
        // Makes the count view visible on its first update, then shows the online_number string
        // followed directly by the number, for example the prefix plus "12".
        if (renShuTextView != null) {
            if (renShuTextView.getVisibility() == View.GONE) {
                renShuTextView.setVisibility(View.VISIBLE);
            }
            // The count is appended directly after the string, with nothing inserted between them.
            String string = OnlinePlaySocketActivity.this.getString(R.string.online_number);
            renShuTextView.setText(string + renshu);
        }
    }

    private void sendMsgWatchState(final int type) {
        if (TextUtils.isEmpty(mFid) || TextUtils.equals(mFid, "null")) {
            mFid = "0";
        }
        String jj = "";
        if (type == 1) {
            jj = "jia";
        } else {
            jj = "jian";
        }
        String md5hash = MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase() + "_" + bh + "_"
                + getDateDd(Integer.parseInt(UriinvSecond)) + "_" + mFid + "_" + UserKeyId);
        String url = "https://api2.streamhost.example/myxsApi/addLiveClick.php?ktype=zb_renshu&KeyValue=" + mFid +
                "&type=" + jj + "&name=" + name + "&bh=" + bh;
        MyHttpClient.toGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msgdata = response.body().string();
                Log.i("LiveDebug", "renshu:" + msgdata);
            }
        });
    }

    /**
     * 获取头像
     */

    public void httpIcon() {
        // The signature inputs differ only in which bh goes into the hash. The URL is the same in
        // both branches. On status 1, tx and mx from the response replace the chat identity that
        // getWsMessage uses. A failure keeps the guest defaults.
        if (isFinishing()) {
            return;
        }
        // An empty fid, or the literal "null", is sent as "0".
        if (TextUtils.isEmpty(mFid) || TextUtils.equals(mFid, "null")) {
            mFid = "0";
        }
        String md5hash;
        String url;
        // The comparison is case-insensitive: "MRS" or "mrs" uses playShareMrsbh, and any other
        // value uses playShareMryyhbh.
        if ("mrs".equals(playShareLogway.toLowerCase())) {
            md5hash = MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase() + "_" + playShareMrsbh + "_"
                    + getDateDd(Integer.parseInt(UriinvSecond)) + "_" + mFid + "_" + UserKeyId);
            url = "https://api2.streamhost.example/myxsApi/getMrs.php?ktype=get_tx&md5hash=" + md5hash + "&bh=" + bh
                    + "&UType=" + playShareLogway.toUpperCase() + "&KeyValue=" + mFid+"&TimeStamp="+getDateDd(Integer.parseInt(UriinvSecond));
        } else {
            md5hash = MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase() + "_" + playShareMryyhbh + "_"
                    + getDateDd(Integer.parseInt(UriinvSecond)) + "_" + mFid + "_" + UserKeyId);
            url = "https://api2.streamhost.example/myxsApi/getMrs.php?ktype=get_tx&md5hash=" + md5hash + "&bh=" + bh
                    + "&UType=" + playShareLogway.toUpperCase() + "&KeyValue=" + mFid+"&TimeStamp="+getDateDd(Integer.parseInt(UriinvSecond));
        }
        MyHttpClient.toGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String icondata = response.body().string();
                try {
                    JSONObject obj = new JSONObject(icondata);
                    if (obj.getInt("status") == 1) {
                        JSONObject users = obj.getJSONObject("data");
                        tx = users.getString("tx");
                        mx = users.getString("mx");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created on the main thread. Each tick above zero posts the next tick 1 s ahead, decrements
     * the counter and animates the new number.
     */
    private Handler downHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNT_DOWN:
                    // At zero it reports the start, clears mHandler, queues START_PLAY and hides
                    // the countdown text.
                    if (countDown <= 0) {
                        sendMsgStartStop(1);
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(START_PLAY), 100);// 开始推流
                        downTextView.setVisibility(View.GONE);
                        // The chat input appears only when the config enabled chat.
                        if (isLinkIM == 1) {
                            linear_edit.setVisibility(View.VISIBLE);
                        }
                    } else {
                        downHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                        countDown--;
                        downTextView.setText(countDown + "");
                        downAnimation.reset();
                        downTextView.startAnimation(downAnimation);
                    }
                    break;
            }
        }
    };

    /***
     * 获取系统当前时间   秒
     * @return
     */

    public long getDateDd(int Urisec) {
        // Epoch seconds plus the offset. For example, with the clock at 1,000,000,000,000 ms and
        // offset 30, it returns 1,000,000,030.
        Date d1 = new Date();
        return d1.getTime() / 1000 + Urisec;
    }

    /**
     * 点击非软键盘收起软键盘
     * @param ev
     * @return
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked on ACTION_DOWN only, and before normal dispatch, so the touch still reaches its
        // target after the keyboard hides.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Only a focused EditText matters. Any other focus, or none, leaves the keyboard as it is.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            // Bounds are in window coordinates to match the event's coordinates at this level. The
            // comparisons are strict, so a touch exactly on an edge counts as outside.
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     * @param token
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Chat identity used by getWsMessage until httpIcon replaces it.
     */
    public String tx = "https://api.streamhost.example/mykh/mykhPublic/kh_14931_20200415143930.png";
    public String mx = "游客1";
    /**
     * Slider progress values, each turned into a setting as progress × 0.1. The start value 5
     * gives 0.5, matching the FaceBeautySetting in initPlayView.
     */
    private int ruddy = 5;
    private int whitening = 5;
    private int grinding = 5;

    private void showPopWindow(View v) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.meibai_speed_popwindow, null);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int w = 0;
        // The popup width is the shorter screen side, so it fits in both orientations. Its height
        // is a fixed 400 px.
        if (height >= width) {
            w = width;
        } else {
            w = height;
        }
        // Built again on each open. The slider positions come from the fields, so they persist
        // between openings.
        mPop = new PopupWindow(contentView, w, 400, true);
        SeekBar mopi = (SeekBar) contentView.findViewById(R.id.seekbar_mopi);
        mopi.setProgress(grinding);
        SeekBar meibai = (SeekBar) contentView.findViewById(R.id.seekbar_meibai);
        meibai.setProgress(whitening);
        SeekBar hongrun = (SeekBar) contentView.findViewById(R.id.seekbar_hongrun);
        hongrun.setProgress(ruddy);
        mopi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each listener switches on the reporting id, so all three share the same logic.
                // Every change resends all three values: progress 8 on mopi with the others at 5
                // gives 0.8, 0.5 and 0.5.
                switch (seekBar.getId()) {
                    case R.id.seekbar_mopi:
                        grinding = progress;
                        mMediaStreamingManager.updateFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(grinding * 0.1f, whitening * 0.1f, ruddy * 0.1f));
                        break;
                    case R.id.seekbar_meibai:
                        whitening = progress;
                        mMediaStreamingManager.updateFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(grinding * 0.1f, whitening * 0.1f, ruddy * 0.1f));
                        break;
                    case R.id.seekbar_hongrun:
                        ruddy = progress;
                        mMediaStreamingManager.updateFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(grinding * 0.1f, whitening * 0.1f, ruddy * 0.1f));
                        break;
                 }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        meibai.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.seekbar_mopi:
                        grinding = progress;
                        mMediaStreamingManager.updateFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(grinding * 0.1f, whitening * 0.1f, ruddy * 0.1f));
                        break;
                    case R.id.seekbar_meibai:
                        whitening = progress;
                        mMediaStreamingManager.updateFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(grinding * 0.1f, whitening * 0.1f, ruddy * 0.1f));
                        break;
                    case R.id.seekbar_hongrun:
                        ruddy = progress;
                        mMediaStreamingManager.updateFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(grinding * 0.1f, whitening * 0.1f, ruddy * 0.1f));
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        hongrun.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.seekbar_mopi:
                        grinding = progress;mMediaStreamingManager.updateFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(grinding * 0.1f, whitening * 0.1f, ruddy * 0.1f));
                        break;
                    case R.id.seekbar_meibai:
                        whitening = progress;
                        mMediaStreamingManager.updateFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(grinding * 0.1f, whitening * 0.1f, ruddy * 0.1f));
                        break;
                    case R.id.seekbar_hongrun:
                        ruddy = progress;
                        mMediaStreamingManager.updateFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(grinding * 0.1f, whitening * 0.1f, ruddy * 0.1f));
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        if (!mPop.isShowing()) {
            mPop.showAsDropDown(v, 0, 0);
        }
    }
}
