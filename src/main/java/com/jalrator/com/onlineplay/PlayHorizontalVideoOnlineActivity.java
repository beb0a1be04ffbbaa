/*
 * Plays a live video stream on a portrait screen that can turn to landscape, with a tabbed pager
 * below it and an online head count taken from the server. Creation reads the stream and course
 * parameters from the launching intent, sets up the player and volume bar, registers a broadcast
 * receiver and asks a config endpoint whether chat is enabled. Only that async answer builds the
 * pager and starts a runnable that polls the head count every ten seconds through the shared
 * handler. Playback starts only when a status request, sent from onResume and on completion,
 * returns isOK "1" and the handler starts the player. A join notice (type 1) is sent on creation
 * and a leave notice (type 0) on destruction.
 */
package com.jalrator.com.onlineplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.jalrator.com.MediaController;
import com.jalrator.com.R;
import com.jalrator.com.VerticalSeekBar;
import com.jalrator.com.baifenbibuju.PercentLinearLayout;
import com.jalrator.com.client.MyHttpClient;
import com.jalrator.com.client.TaskCon;
import com.jalrator.com.fragment.InteractionFragment;
import com.jalrator.com.fragment.LiveDetailsFragment;
import com.jalrator.com.share.UmengShareUtils;
import com.jalrator.com.ui.adapter.DeedingAdapter;
import com.jalrator.com.util.MySharePreferences;
import com.jalrator.com.util.MyzxUtil;
import com.jalrator.com.util.ScreenSwitchUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.io.IOException;
import java.util.ArrayList;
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
 * Implementing View.OnClickListener lets the single onClick method serve every registered view,
 * with the view id choosing the action.
 */
public class PlayHorizontalVideoOnlineActivity extends FragmentActivity implements View.OnClickListener {

    //播放状态
    private static final int PLAYING_NO = 0;
    /**
     * Message codes handled by the one switch in handler; they must stay distinct from
     * LOGIN_HX_SUCCESS and LOAD_DATA_THREAD_TIME, which go through the same switch. PLAYING_OK and
     * PLAYING_NO come from the status response, PLAYING_NET_ERROR from its failure, and
     * PLAYING_SQUEEZED expects its text in msg.obj.
     */
    private static final int PLAYING_SQUEEZED = 100;
    private static final int PLAYING_NET_ERROR = 4;// 网络不给力
    private static final int PLAYING_OK = 200;
    private PLVideoTextureView mVideoView;
    private ImageButton mImageButton,fullButton,clsoeImageButton,shareButton;
    private ImageView mImageView;
    private LinearLayout loadingLayout,titleLayout,backLayout;
    /**
     * These start as empty strings, but initView overwrites each one with getStringExtra, which
     * gives null for a missing extra; only playShareLogway is reset to "" afterwards.
     */
    private String videoUrl = "",courseDescription="",UriinvSecond="",playShareDZ,playShareLogway="",playShareMrsbh,playShareMryyhbh,playShareImage="",playShareContent="",name="",bh="",UserKeyId="";
    private TextView tv_1,tv_2;
    private MediaController mMediaController;
    private PercentLinearLayout PLVideoViewLayout;
    private VerticalSeekBar sb;
    private boolean mSetAdapter = true;
    public String mFid;
    /**
     * Static, so every instance shares one value, and each new screen overwrites it from its own
     * intent.
     */
    public static String mChatRoomId;
    private ListView mHorizontialListView;
    private TextView renShuTextView;
    private FrameLayout percentframelayout;
    private LinearLayout playvideo_bottom;
    private RelativeLayout computer_online_top,computer_online_bottom;
    /**
     * ygren holds the latest count parsed in getTotalNumber, and ggren is derived from it as ygren
     * minus hxren; for example 30 and 4 give 26.
     */
    public int ygren,hxren,ggren,percenHeight;
    /**
     * Tracks the orientation last requested by the full-screen button or by barckFinish, and so
     * decides which orientation and icon the next tap applies.
     */
    private boolean isPortrait = true;
    private ViewPager viewpager;
    private InteractionFragment interactionFragment;
    private LiveDetailsFragment liveDetailsFragment;
    private ScreenSwitchUtils instance;
    private String mHxUserName=null,MYTYLiveExitCode="is",mCallBack=null,mJsonBody=null;
    private static final int LOGIN_HX_SUCCESS = 20;//登录环信成功
    private static final int LOAD_DATA_THREAD_TIME = 22;//获取周期时间
    private boolean isHome = true;
    /**
     * Pages given to the pager adapter; their order sets the tab indices used by tv_1, tv_2 and
     * pagerSelected.
     */
    private List<Fragment> list = new ArrayList<>();
    /**
     * Starts true because both control bars are visible at first, so the first tap on the video
     * area hides them.
     */
    private boolean isDisplayComputer = true;
    private View view;
    /**
     * Stays 0 until imConfig's response is parsed; only the value 1 adds the chat page.
     */
    private int isLinkIM=0;
    public boolean addRoom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry, and the screen is locked to portrait until the
        // full-screen button asks for landscape.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_play_horizontal_video_online);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        // Must run after initView, because the request reads mFid, bh, name, UserKeyId and
        // UriinvSecond, which initView fills from the intent.
        sendMsgWatchState(1);//添加到课堂人数
    }

    private void initView() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videourl");
        Log.i("caohai","videoUrl:"+videoUrl);
        UserKeyId = intent.getStringExtra("UserKeyId");
        mFid = intent.getStringExtra("fid");
        playShareDZ = intent.getStringExtra("playShareDZ");
        playShareLogway = intent.getStringExtra("playShareLogway");
        playShareMrsbh=intent.getStringExtra("playShareMrsbh");
        playShareMryyhbh=intent.getStringExtra("playShareMryyhbh");
        playShareImage = intent.getStringExtra("playShareImage");
        playShareContent = intent.getStringExtra("playShareContent");
        name = intent.getStringExtra("name");
        mHxUserName=intent.getStringExtra("hxUserName");//环信 名
        mChatRoomId=intent.getStringExtra("chatRoomId");//环信 聊天室
        mCallBack=intent.getStringExtra("callBack");
        mJsonBody=intent.getStringExtra("jsonBody");
        courseDescription=intent.getStringExtra("courseDescription");
        UriinvSecond = intent.getStringExtra("UriinvSecond");
        bh=intent.getStringExtra("bh");
        playShareLogway=intent.getStringExtra("playShareLogway");
        if (playShareLogway == null) {
            playShareLogway = "";//没有该参数时保持空串，与playStart的判断一致
        }
        MYTYLiveExitCode=intent.getStringExtra("MYTYLiveExitCode");

        Log.i("caohai","mChatRoomId:"+mChatRoomId);
        mHorizontialListView = (ListView) findViewById(R.id.list_view_member);
        mHorizontialListView.setVerticalScrollBarEnabled(false);
        renShuTextView=(TextView)findViewById(R.id.text_number);
        loadingLayout = (LinearLayout) findViewById(R.id.loadView_id);
        titleLayout = (LinearLayout) findViewById(R.id.title_id);
        mVideoView = (PLVideoTextureView) findViewById(R.id.PLVideoView);
        PLVideoViewLayout= (PercentLinearLayout) findViewById(R.id.PLVideoViewLayout);
        PLVideoViewLayout.setOnClickListener(this);//点击显示隐藏
        sb = (VerticalSeekBar) findViewById(R.id.volume_seekbar);
        mImageView = (ImageView) findViewById(R.id.volume_image);
        playvideo_bottom=(LinearLayout)findViewById(R.id.playvideo_bottom);
        computer_online_top=(RelativeLayout)findViewById(R.id.computer_online_top);
        computer_online_bottom=(RelativeLayout)findViewById(R.id.computer_online_bottom);
        percentframelayout=(FrameLayout)findViewById(R.id.percentframelayout);
        view=findViewById(R.id.view);
        viewpager=(ViewPager)findViewById(R.id.viewpager);
        mImageButton = (ImageButton) findViewById(R.id.back_imagebutton);
        mImageButton.setOnClickListener(this);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        clsoeImageButton = (ImageButton) findViewById(R.id.close_imagebutton);
        clsoeImageButton.setOnClickListener(this);
        shareButton = (ImageButton) findViewById(R.id.share_imagebutton);
        shareButton.setOnClickListener(this);
        // Declared final so the anonymous seek bar listener below can capture it.
        final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The bar's range matches the music stream's own 0..max range, so progress is the volume
        // index itself; with max 15 and current 7 the thumb sits near the middle.
        sb.setMax(maxVolume);
        sb.setProgress(currentVolume);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flag 0 changes the volume without showing the system volume panel. Progress set
                // by the receiver also passes through here and writes back the value the stream
                // already has.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        mMediaController = new MediaController(this);
        // The player shows loadingLayout while it buffers and hides it again when buffering ends.
        mVideoView.setBufferingIndicator(loadingLayout);
        mVideoView.setDisplayAspectRatio(3);
        AVOptions options = new AVOptions();
// the unit of timeout is ms
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, 1);
        options.setInteger(AVOptions.KEY_GET_AV_FRAME_TIMEOUT, 5 * 1000);

        mVideoView.setAVOptions(options);


        // Sets only the source here; start is called from the handler once the status request
        // answers PLAYING_OK.
        mVideoView.setVideoPath(videoUrl);
        mVideoView.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
                // Each of the three listed codes picks its own toast text, and any other code
                // shows the reconnect text; every case then falls through to the same retry.
                switch(errorCode){
                    case -110:
                        Toast.makeText(PlayHorizontalVideoOnlineActivity.this, R.string.connection_timed_out, Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        Toast.makeText(PlayHorizontalVideoOnlineActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
                        break;
                    case -5:
                        Toast.makeText(PlayHorizontalVideoOnlineActivity.this, R.string.network_anomaly, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(PlayHorizontalVideoOnlineActivity.this,R.string.reconnect, Toast.LENGTH_LONG).show();
                        break;
                }
                // Reloads the same URL and restarts it; returning true tells the player the error
                // is handled, so its default error handling is skipped.
                mVideoView.setVideoPath(videoUrl);
                mVideoView.start();
                return true;//true：错误已处理
            }
        });
        mVideoView.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(PLMediaPlayer plMediaPlayer) {
                // Closes the screen first and then sends the status request; that request's answer
                // still reaches the handler.
                finish();
                getPlayVideoState();
            }
        });
        myVolumeReceiver = new MyVolumeReceiver();
        IntentFilter filter = new IntentFilter();
        // Volume changes keep the seek bar in step, the chat login action is only logged, and the
        // close-system-dialogs action sets isHome.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("com.hx.login.success");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // On API 26 and above the three-argument overload with an export flag is used; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 26){
            registerReceiver(myVolumeReceiver, filter, RECEIVER_EXPORTED);
        }else{
            registerReceiver(myVolumeReceiver, filter);
        }

        fullButton=(ImageButton)findViewById(R.id.full_screen_bt);
        fullButton.setOnClickListener(this);
        // Runs last so that every view the response callback touches has already been found.
        imConfig();
    }
    //初始化数据
    public void initPager(){
        // Reached only from imConfig's success callback. The fragments receive their data before
        // they are given to the adapter.
        interactionFragment=new InteractionFragment();
        liveDetailsFragment=new LiveDetailsFragment();
        liveDetailsFragment.initData(courseDescription);
        interactionFragment.initData(mFid,playShareLogway,playShareMrsbh,playShareMryyhbh,UserKeyId,UriinvSecond);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        // Clearing first means a repeated call rebuilds the page list instead of appending
        // duplicate fragments.
        list.clear();
        //启用聊天状态
            if(isLinkIM==1){
                list.add(interactionFragment);
            }
        list.add(liveDetailsFragment);
        initViewPager();
    }
    public void initViewPager(){
        // The adapter receives the list built by initPager. The page listener keeps the tab colors
        // and the sliding indicator in step, and the first head-count run is posted one second
        // later.
        DeedingAdapter adapter = new DeedingAdapter(list,getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
        viewpager.addOnPageChangeListener(new MyOnPageChangeListener());
        handler.postDelayed(runnable,1000);//设置获取直播间内人数
    }

    /**
     * 调用Im接口 true走聊天
     */
    public void imConfig(){
        // Sends only the platform parameter. The response must be JSON with an integer isLinkIM;
        // bad JSON or a missing key raises JSONException, which is only printed, so the pager is
        // never built and polling never starts.
        Map<String,String> parm=new HashMap<>();
        parm.put("iphone","android");
        new TaskCon("", "https://api-cn.academy.example/mykh/imConfig.php",
                parm, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String str) {
                try {
                    JSONObject jsonObject=new JSONObject(str);
                    isLinkIM=jsonObject.getInt("isLinkIM");
                    initPager();
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void fail(String str) {
                // On failure only the text passed in is shown; the pager stays empty.
                Toast.makeText(PlayHorizontalVideoOnlineActivity.this,str,Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * 点击
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_1:
                viewpager.setCurrentItem(0);
                break;
            case R.id.tv_2:
                // When only the details page exists, ViewPager clamps index 1 to the last page, so
                // the pager stays on details.
                viewpager.setCurrentItem(1);
                break;
            case R.id.PLVideoViewLayout:
                showComputer();
                break;
            case R.id.close_imagebutton:
                //返回
                barckFinish();
                break;
            case R.id.full_screen_bt:
                //全屏切换
                if (isPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isPortrait = false;
                    fullButton.setImageResource(R.drawable.uvv_star_zoom_in);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isPortrait = true;
                    fullButton.setImageResource(R.drawable.uvv_player_scale_btn);
                }
                break;
            case R.id.share_imagebutton:
                //分享
                new UmengShareUtils(PlayHorizontalVideoOnlineActivity.this,playShareImage,playShareContent,"示例学堂直播平台",playShareDZ,mJsonBody).share();
                break;
            default:
                break;
        }
    }

    /**
     * 显示或隐藏上下控制栏
     */
    public void showComputer(){
        // The top bar slides 150 px up over 300 ms, or back down when shown again, while the
        // bottom bar uses the exit and enter animation resources; both visibilities change at once
        // and the flag records the new state.
        if(isDisplayComputer){
            computer_online_top.setVisibility(View.GONE);
            TranslateAnimation ta = new TranslateAnimation(0f, 0f, 0f, -150f);
            ta.setDuration(300);
            computer_online_top.setAnimation(ta);
            Animation anim_exit_from_bottom = AnimationUtils.loadAnimation(this,  R.anim.anim_exit_from_bottom);
            computer_online_bottom.startAnimation(anim_exit_from_bottom );
            computer_online_bottom.setVisibility(View.GONE);
            isDisplayComputer=false;
        }else{
            computer_online_top.setVisibility(View.VISIBLE);
            TranslateAnimation ta = new TranslateAnimation (0f, 0f, -150f,0f);
            ta.setDuration(300);
            computer_online_top.setAnimation(ta);
            Animation anim_enter_from_bottom = AnimationUtils.loadAnimation(this,  R.anim.anim_enter_from_bottom);
            computer_online_bottom.startAnimation(anim_enter_from_bottom );
            computer_online_bottom.setVisibility(View.VISIBLE);
            isDisplayComputer=true;
        }

    }

    /**
     * Portrait height of the video frame, saved when landscape begins so that portrait can restore
     * it.
     */
    private int cachedHeight;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //当横屏时底部的那个视图消失
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playvideo_bottom.setVisibility(View.GONE);
            // Has to be read before the params are overwritten with FILL_PARENT below, or the
            // portrait height would be lost.
            cachedHeight = percentframelayout.getLayoutParams().height;//记下竖屏时的高度
            ViewGroup.LayoutParams params = percentframelayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = ViewGroup.LayoutParams.FILL_PARENT;
            percentframelayout.setLayoutParams(params);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏时把视图高度设置回来
            playvideo_bottom.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = percentframelayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            // Restores the saved height; a 600 px portrait frame goes to full screen in landscape
            // and back to 600 px in portrait.
            params.height = cachedHeight;
            percentframelayout.setLayoutParams(params);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * 点击输入框外部时隐藏键盘
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event goes to the views first, and its result is returned unchanged; the keyboard
        // check runs only on ACTION_DOWN.
        boolean ret = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // True only when the focused view is an EditText and the touch falls outside its
            // vertical band.
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return ret;
    }
    private void hideKeyboard(IBinder token) {
        // A null token, such as from a view not attached to a window, hides nothing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Forces the keyboard open for the given view; a null view is ignored.
     */
    public static void ShowKeyboard(View v){
        if(v!=null){
            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(INPUT_METHOD_SERVICE);
           imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
    }
    /**
     * Only reports whether the input method is active and changes nothing.
     */
    public static boolean KeyBoard(EditText txtSearchKey){
        InputMethodManager imm=(InputMethodManager) txtSearchKey.getContext().getSystemService(INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {

        // Only the touch's Y is compared, against a band from the field's top to 20 px below its
        // bottom. With top 300 and height 80 the band is 300–400 exclusive, so a tap at y 350
        // keeps the keyboard and one at 450 hides it. Horizontal position does not matter.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight() + 20,
                    right = left + v.getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                KeyBoard((EditText) v);
                return false;
            } else {

                return true;}
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
    /**
     * Current Unix time in whole seconds plus mRttime; at 1000 s with an offset of 30 it returns
     * 1030.
     */
    public  long getDateDd(int mRttime) {
        Date date = new Date();// 获取当前时间
        long timestemp = date.getTime() / 1000;
        return (timestemp + mRttime);
    }

    /**
     * 发送进入直播间的消息
     */
    private void sendMsgWatchState(int type){//观看
        // Empty fields or the literal text "null" become "0". These writes change the fields
        // themselves, so every later request also sees the normalized values.
        if(TextUtils.isEmpty(mFid)||"null".equals(mFid)){
            mFid="0";
        }
        String typeName="";
        // Type 1 (sent from onCreate) selects one type value, and every other type (0 from
        // onDestroy) selects the other.
        if(type==1){
            typeName="jia";
        }else {
            typeName="jian";
        }
        if(TextUtils.isEmpty(UriinvSecond)){
            UriinvSecond="0";
        }
        // The hash input is UType_bh_timestamp_fid_UserKeyId, where UType is the upper-cased
        // logway and the timestamp is now plus UriinvSecond seconds; the same UType, bh, KeyValue
        // and TimeStamp also go into the query. The response is only logged and failures are
        // ignored.
        MyHttpClient.toGet("https://api.academy.example/myxsApi/zbMsg.php?ktype=zb_renshu&md5hash="+MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase()+"_"+bh+"_"+getDateDd(Integer.parseInt(UriinvSecond))+"_"+mFid+"_"+UserKeyId)+"&name="+name+"&type="+typeName+"&bh="+bh+"&UType="+playShareLogway.toUpperCase()+"&KeyValue="+mFid+"&TimeStamp="+getDateDd(Integer.parseInt(UriinvSecond)), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();//人数接口返回
                Log.i("renshu","renshu:"+result);
            }
        });
    }

    /**
     * 直播点击量 接口 每隔视频播放时调用一次
     */
    public void playStart(){
        // Runs from onStart, so the request is sent each time the screen comes to the foreground.
        // Nothing is sent without a logway, with an empty fid, or with the literal fid
        // "undefined".
        if(!TextUtils.isEmpty(playShareLogway)&&!TextUtils.isEmpty(mFid)&&!TextUtils.equals("undefined",mFid)){
            String timeStamp, sysTimeStamp;
            timeStamp = ""+ MyzxUtil.getDateDd(1000);
            sysTimeStamp = "" +  MyzxUtil.getDateDd(1000);
            // This hash uses the user key stored in preferences rather than the UserKeyId extra
            // used by the other requests.
            String mid=MySharePreferences.getString(this,"UserKeyId");
            // The field order, UType_bh_timestamp_fid_user, matches the UType, bh, TimeStamp and
            // KeyValue values sent in the URL.
            String hashMd5 = ( playShareLogway.toUpperCase()+ "_" +bh+"_" + timeStamp + "_"+mFid+"_"+mid).toString();
            hashMd5 = MyzxUtil.getMd5(hashMd5.getBytes());
            // 获取课程的观看权限
            String pUrl = "https://api.academy.example/myxsApi2019/get_power20190305.php?ktype=get_course_power&name=" + name
                    + "&rtype=直播&UType="+playShareLogway.toUpperCase()+"&bh="+ bh + "&TimeStamp=" + timeStamp + "&md5hash=" + hashMd5
                    + "&KeyValue=" + mFid+ "&SysTimeStamp=" + sysTimeStamp;
            // 课程功能的请求
            MyHttpClient.toGet(pUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();//点击量接口返回
                        Log.i("caohai","renshu:"+result);
                }
            });
        }
    }

    private void getPlayVideoState() {
        if(TextUtils.isEmpty(UriinvSecond)){
            UriinvSecond="0";
        }
        // This hash puts playShareMrsbh in the second field, while the query's bh parameter
        // carries bh.
        MyHttpClient.toGet("https://api.academy.example/myxsApi/zbMsg.php?ktype=get_zb_isOK&md5hash="+MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase()+"_"+playShareMrsbh+"_"+MyzxUtil.getDateDd(Integer.parseInt(UriinvSecond))+"_"+mFid+"_"+UserKeyId)+"&bh="+bh+"&UType="+playShareLogway.toUpperCase()+"&KeyValue="+mFid+"&TimeStamp="+MyzxUtil.getDateDd(Integer.parseInt(UriinvSecond)), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                    // Network failure becomes PLAYING_NET_ERROR; the handler shows a toast and
                    // closes the screen on the thread that created it.
                    Message msg = new Message();
                    msg.what = PLAYING_NET_ERROR;
                    handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();//播放视频状态
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Reading data as a string and parsing it again accepts both a nested object
                    // and a JSON-encoded string, because getString turns an object into its JSON
                    // text.
                    String data = jsonObject.getString("data").toString();
                    JSONObject jsonObject2 = new JSONObject(data);
                    String isOK = jsonObject2.getString("isOK");
                    Message msg = new Message();
                    // Only "1" starts playback; any other value closes the screen with the
                    // live-ended message. Parse errors are only printed, so in that case no
                    // message is sent and the player stays stopped.
                    if (isOK.equals("1")) {
                        msg.what = PLAYING_OK;
                    } else {
                        msg.what = PLAYING_NO;
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reads the current music volume into the seek bar before showing it, so the bar starts where
     * the system volume is; the title slides down 150 px over 300 ms.
     */
    private void setTitleVisible() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mImageView.setVisibility(View.VISIBLE);
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        sb.setProgress(current);
        sb.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        TranslateAnimation ta = new TranslateAnimation(0f, 0f, -150f, 0f);
        ta.setDuration(300);
        titleLayout.setAnimation(ta);
    }

    /**
     * The reverse of setTitleVisible: clears the flag, hides the volume controls and slides the
     * title up 150 px.
     */
    private void setTitleGone() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mImageView.setVisibility(View.GONE);
        sb.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        TranslateAnimation ta = new TranslateAnimation(0f, 0f, 0f, -150f);
        ta.setDuration(300);
        titleLayout.setAnimation(ta);
    }

    /**
     * Back in landscape only returns to portrait and resets the icon; a second back press in
     * portrait closes the screen.
     */
    public void barckFinish() {
        int mOritatn = getResources().getConfiguration().orientation;
        if (mOritatn == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortrait = true;
            fullButton.setImageResource(R.drawable.uvv_player_scale_btn);
        } else if (mOritatn == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to barckFinish; the method returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            barckFinish();
        }
        return false;
    }




    /**
     * Built during field initialization on the main thread, so background callbacks post here
     * before toasting, finishing or touching the player.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PLAYING_NET_ERROR:
                    Toast.makeText(PlayHorizontalVideoOnlineActivity.this, R.string.network_is_not_available, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case PLAYING_NO:
                    Toast.makeText(PlayHorizontalVideoOnlineActivity.this,R.string.live_has_been_end, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case PLAYING_SQUEEZED:
                    // Shows whatever text the sender put in msg.obj, then closes.
                    Toast.makeText(PlayHorizontalVideoOnlineActivity.this,msg.obj.toString(), Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case PLAYING_OK:
                    // The only place playback starts. Setting the path again before start reloads
                    // the stream each time the status check passes, for example after every
                    // onResume.
                    mVideoView.setVideoPath(videoUrl);
                    mVideoView.start();
                    break;
                case LOAD_DATA_THREAD_TIME:
                    // Triggered by runnable every ten seconds while the screen is not finishing.
                    getTotalNumber();//获取在线人数
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Pauses while covered and clears the keep-screen-on flag; onResume's status check is
            // what restarts playback.
            mVideoView.pause();//暂停播放
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(mVideoView!=null){
            // Asks the server again on each resume; only an answer of PLAYING_OK restarts the
            // stream.
            getPlayVideoState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on every start; the receiver sets it back to true when the close-system-dialogs
        // broadcast arrives.
        if (isHome) {
            isHome = false;
        }
        playStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Pauses again when the screen is no longer visible, in addition to the pause in onPause.
        mVideoView.pause();//暂停播放
    }


    private MyVolumeReceiver myVolumeReceiver;

    @Override
    protected void onDestroy() {
        // RESULT_OK is set here, so the caller receives it whichever way the screen closed.
        setResult(RESULT_OK);
        // Leave notice, paired with the join notice sent from onCreate.
        sendMsgWatchState(0);//离开直播间，减人数
        // Without this the runnable would keep posting itself every ten seconds.
        handler.removeCallbacks(runnable);
        // Paired with the registration in initView.
        unregisterReceiver(myVolumeReceiver);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }

        super.onDestroy();
    }

    //广播的实现类
    private class MyVolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("caohai", "guangbolaile");
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Keeps the on-screen bar in step when the volume is changed by hardware keys or
                // elsewhere.
                sb.setProgress(current);
            }else if (action.equals("com.hx.login.success")) {
                Log.i("caohai", "kaishijiaruliaotianshi");
            } else if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                isHome = true;
            }
        }
    }

    /**
     * First run comes one second after initViewPager; each run sends LOAD_DATA_THREAD_TIME and
     * posts itself again ten seconds later, and it stops once isFinishing is true or onDestroy
     * removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                //每十秒执行一次
                Message msg = handler.obtainMessage();
                msg.what = LOAD_DATA_THREAD_TIME;
                handler.sendMessage(msg);
                handler.postDelayed(this, 10*1000);
            }
        }
    };

    private void getTotalNumber() {
        // The count request carries only the course key, with no hash or timestamp.
        String url = "https://api.academy.example/myxsApi/addLiveClick.php?ktype=get_renshu&KeyValue=" + mFid;
        MyHttpClient.toGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("caohai", "e:" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int status = jsonObject.getInt("status");
                    // Status 1 with data {"renshu":"42"} sets ygren to 42 and shows the
                    // online-number text followed by 42; any other status shows the server's msg
                    // in a toast.
                    if (status == 1) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        ygren = Integer.parseInt(jsonObject2.getString("renshu"));
                        ggren = ygren - hxren;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // View changes go through runOnUiThread because this response
                                // callback can run off the main thread.
                                renShuTextView.setText(getString(R.string.online_number)+ygren);
                            }
                        });
                    } else {
                        Log.i("PlayHorizontal","getTotalNumber:"+jsonObject.getString("msg"));
                        final String msg = jsonObject.getString("msg");
                        runOnUiThread(() -> Toast.makeText(PlayHorizontalVideoOnlineActivity.this, msg, Toast.LENGTH_SHORT).show());
                    }
                } catch (Exception e) {
                    Log.i("PlayHorizontal", "getTotalNumber:" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }


        /**
         * Position 0 highlights tv_1 and position 1 highlights tv_2 in the app color, with the
         * other tab in black; other positions change nothing.
         */
        public void pagerSelected(int pos) {
            switch (pos) {
                case 0:
                    tv_1.setTextColor(getResources().getColor(R.color.app_myxs));
                    tv_2.setTextColor(getResources().getColor(R.color.black));
                    break;
                case 1:
                    tv_1.setTextColor(getResources().getColor(R.color.black));
                    tv_2.setTextColor(getResources().getColor(R.color.app_myxs));
                    break;
                default:
                    break;
            }
        }
    /**
     * Added in initViewPager; it moves the indicator while swiping and recolors the tabs when a
     * page settles.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Indicator x is the offset times the indicator's own width plus the position times
            // tv_1's width; at position 0, offset 0.5, a 100 px indicator and a 200 px tab, x is
            // 50.
            view.setX(positionOffset * view.getWidth() + position * tv_1.getWidth());
        }

        @Override
        public void onPageSelected(int position) {
            // Delegates to pagerSelected so that a swipe and a tap on a tab recolor the tabs the
            // same way.
            pagerSelected(position);
        }

    }

    public void removeHX() {
    }
}
