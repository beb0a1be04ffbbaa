/*
 * Plays a list of audio items parsed from JSON in the launching intent, showing the current item's
 * title, HTML description and artwork, plus a seek bar and time labels. onCreate parses the list,
 * picks the item whose fid matches the requested one, asks a server for a permission id, then
 * builds the views and an AudioMediaPlayer whose prepared callback starts playback. A Handler
 * message loop refreshes the seek bar about once per second of played audio; pausing, dragging,
 * changing track and completion stop it. The previous and next buttons and the completion callback
 * choose the next item by play mode (list, single, random), and the speed button cycles 1x, 1.5x
 * and 2x. On stop, a broadcast carries a report URL signed with the permission id.
 */
package com.jalrator.com.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalrator.com.R;
import com.jalrator.com.client.TaskCon;
import com.jalrator.com.dialog.AudioAlertDialog;
import com.jalrator.com.pojo.AudioPojo;
import com.jalrator.com.share.UmengShareUtils;
import com.jalrator.com.util.MySharePreferences;
import com.jalrator.com.util.MyzxUtil;
import com.jalrator.com.view.AudioMediaPlayer;
import com.jalrator.com.view.RotateImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A single onClick serves every button on the screen, behind one shared debounce.
 */
public class AudioActivity extends Activity implements View.OnClickListener {


    private ImageView audio_back;
    private ImageView audio_pause;//暂停
    private ImageView you;//下一个
    private ImageView zuo;//上一个
    private SeekBar aduio_seekbar;
    private TextView current_time;
    /**
     * Duration in milliseconds last read by setProgress; the pick-up report sends it as whole
     * seconds.
     */
    int duration;
    private TextView duration_time;
    /**
     * The only message code the progress Handler handles; removing it stops the refresh loop.
     */
    private static final int SHOW_PROGRESS = 2;
    private ImageView play_bounce;
    private RotateImageView audio_avatar;//头像
    private WebView course_description_tv;
    private ImageView audio_avatar_iv;
    /**
     * Taken from the last list item, and only when a fid was requested; otherwise it stays null
     * and the avatar shows its placeholder.
     */
    String group_avatar;
    String group_name;
    private TextView audio_name;
    private TextView title_group_name;
    private TextView audio_sequence;
    private TextView audio_speed;
    private TextView audio_share;
    private TextView title_type_name;

    /**
     * Comes from the intent extra "khbh" or from saved state, and goes into every server request
     * and hash.
     */
    private String bh;

    private AudioMediaPlayer mMediaPlayer;
    /**
     * Position in milliseconds saved by mMediaPlayerPause; a value above zero makes onResume
     * restart playback from there, and the start consumes it.
     */
    int mSeekPosition = 0;

    List<AudioPojo> audioList = new ArrayList<>();


    /**
     * Index of mAudiopojo in audioList; list mode can push it one step out of range before
     * CycleCalculation wraps it back.
     */
    private int mAudioListPosition = 0;
    /**
     * Shared index into speedArray (icons) and speedFloat (rates), so both arrays must keep the
     * same length and order.
     */
    private int speedIndex = 0;
    private int allow_forward = 0;
    private int speedArray[]={R.drawable.audio_multiple10,R.drawable.audio_multiple15,R.drawable.audio_multiple20};
    private float speedFloat[]={1f,1.5f,2f};
    private AudioPojo mAudiopojo;
    /**
     * fid of the item asked for, used to choose the starting item and passed to playTime on stop.
     */
    private String data_fid;
    /**
     * Key sent as KeyValue to the permission request: the last item's group fid, or its own fid
     * when that is empty.
     */
    private String kv;
    private String UserKeyId;
    private String name;
    /**
     * User type from preferences, upper-cased wherever it enters an md5 hash or report URL.
     */
    private String Logway;
    /**权限fid*/
    private String powerid;

    AudioAlertDialog dialog=null;

    /**
     * Direction of a skip; only list mode reads it, while random and single modes ignore it.
     */
    public enum AudioNext {
        audio_naxt_zuo, audio_naxt_you
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    /**
     * Whatever orientation is requested, portrait is what gets applied.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//PORTRAIT竖屏
    }

    /**保存*/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys must match the ones read back in onCreate and onRestoreInstanceState;
        // the list itself is not saved but parsed again from the intent.
        outState.putString("bh",bh);
        outState.putInt("mAudioListPosition", mAudioListPosition);
        outState.putString("data_fid", this.data_fid);
    }

    /**恢复*/
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            bh = savedInstanceState.getString("bh");
            mAudioListPosition = savedInstanceState.getInt("mAudioListPosition");
            data_fid = savedInstanceState.getString("data_fid");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is visible, so playback is not interrupted by
        // the screen dimming.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//禁止屏幕休眠

        setContentView(R.layout.activity_audio);
        // Preference values are read before getCoursePower runs, because its hash is built from
        // them.
        UserKeyId = MySharePreferences.getString(this, "UserKeyId");
        name = MySharePreferences.getString(this, "name");
        Logway = MySharePreferences.getString(this, "playShareLogway");
        audioList.clear();

        // Saved state takes precedence over the intent, so a recreated screen returns to the item
        // it was showing, not the one first launched.
        if (savedInstanceState != null) {
            bh = savedInstanceState.getString("bh");
            data_fid = savedInstanceState.getString("data_fid");
            mAudioListPosition = savedInstanceState.getInt("mAudioListPosition");
        } else {
            bh = getIntent().getStringExtra("khbh");
            data_fid = getIntent().getStringExtra("data_fid");
        }
        // group_data is preferred over data; both are full server responses with a status and a
        // data field.
        String group_data = getIntent().getStringExtra("group_data");
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(group_data)) {
            initData(group_data);
        } else if (!TextUtils.isEmpty(data)) {
            initData(data);
        }

        // Without any item there is nothing to play or show, so the screen closes.
        if (audioList.isEmpty()) {
            showToast("数据异常");
            finish();
            return;
        }
        // With no fid the first item is used, and group name, avatar and kv are left unset in this
        // branch.
        if (TextUtils.isEmpty(data_fid)) {
            showToast("数据异常");
            if (audioList.size() > 0) {
                data_fid = audioList.get(0).getFid();
                mAudioListPosition = 0;
                mAudiopojo = audioList.get(0);
            }
        } else {
            // Every item is scanned, so if fids repeat the last match wins; with no match
            // mAudiopojo stays null and initView falls back to item 0.
            for (int i = 0; i < audioList.size(); i++) {
                if (TextUtils.equals(audioList.get(i).getFid(), data_fid)) {
                    mAudioListPosition = i;
                    mAudiopojo = audioList.get(i);
                }
            }
            // Group title, avatar and permission key are all read from the last list item.
            group_name = audioList.get(audioList.size() - 1).getComeFromName();
            group_avatar = audioList.get(audioList.size() - 1).getCourseImg();
            if (!TextUtils.isEmpty(audioList.get(audioList.size() - 1).getGfid())) {
                kv = audioList.get(audioList.size() - 1).getGfid();
            } else {
                kv = audioList.get(audioList.size() - 1).getFid();
            }
        }

        // The permission request is asynchronous; powerid is only set when its response arrives,
        // and until then playTime sends nothing.
        getCoursePower();
        initView();
        // Title fallback order: group name from the list, then the item's group name, then its
        // course name.
        if (!TextUtils.isEmpty(group_name)) {
            title_group_name.setText(group_name);
        } else if(!TextUtils.isEmpty(mAudiopojo.getGroupName())) {
            title_group_name.setText(mAudiopojo.getGroupName());
        }else {
            title_group_name.setText(mAudiopojo.getCourseName());
        }
        initData();
        initListener();
    }

    Gson gson = new Gson();

    /**初始化数据*/
    public void initData(String json) {
        // Expects an object with an int "status"; status 1 means "data" holds either an array of
        // items or a single item, each turned into an AudioPojo by Gson and appended. Any other
        // status shows the server's "msg". A JSONException is logged and leaves whatever was
        // appended so far, which can be an empty list.
        try {
            JSONObject jbo = new JSONObject(json);
            int status = jbo.getInt("status");
            if (status == 1) {
                // getString returns nested JSON as text, so tokenizing it again accepts data given
                // either as embedded JSON or as a quoted JSON string.
                Object nextValue = new JSONTokener(jbo.getString("data")).nextValue();
                if (nextValue instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) nextValue;
                    // 遍历
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // 构造对象
                        AudioPojo obj = gson.fromJson(object.toString(), AudioPojo.class);
                        audioList.add(obj);
                    }
                } else if (nextValue instanceof JSONObject) {
                    JSONObject object = (JSONObject) nextValue;
                    // 构造对象
                    AudioPojo obj = gson.fromJson(object.toString(), AudioPojo.class);
                    audioList.add(obj);
                }
            } else {
                showToast(jbo.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**初始化View*/
    private void initView() {

        audio_back = (ImageView) findViewById(R.id.audio_back);
        audio_back.setOnClickListener(this);
        audio_pause = (ImageView) findViewById(R.id.audio_pause);
        you = (ImageView) findViewById(R.id.you);
        zuo = (ImageView) findViewById(R.id.zuo);
        audio_pause.setOnClickListener(this);
        you.setOnClickListener(this);
        zuo.setOnClickListener(this);

        play_bounce = (ImageView) findViewById(R.id.play_bounce);
        audio_avatar = (RotateImageView) findViewById(R.id.audio_avatar);
        // Glide shows the default avatar placeholder until group_avatar loads, and keeps it when
        // the address is null.
        Glide.with(this).load(group_avatar).placeholder(R.drawable.umeng_socialize_default_avatar).into(audio_avatar);
        course_description_tv = (WebView) findViewById(R.id.course_description_tv);
        title_group_name = (TextView) findViewById(R.id.title_group_name);
        audio_name = (TextView) findViewById(R.id.audio_name);
        audio_sequence = (TextView) findViewById(R.id.audio_sequence);
        audio_speed = (TextView) findViewById(R.id.audio_speed);
        audio_share = (TextView) findViewById(R.id.audio_share);
        title_type_name = (TextView) findViewById(R.id.title_type_name);
        audio_sequence.setOnClickListener(this);
        audio_speed.setOnClickListener(this);
        audio_share.setOnClickListener(this);

        current_time = (TextView) findViewById(R.id.current_time);
        duration_time = (TextView) findViewById(R.id.duration_time);
        aduio_seekbar = (SeekBar) findViewById(R.id.aduio_seekbar);
        // Progress is kept in thousandths of the duration, which setProgress and the seek listener
        // both assume.
        aduio_seekbar.setMax(1000);
        //设置播放audio源
        if (mAudiopojo == null) {
            if (audioList.size() < 1) {
                return;
            }
            // A fid that matches no item plays the first one, which is then the item shown.
            mAudiopojo = audioList.get(0);
            // mAudiopojo is set here as well, so later code can rely on it being non-null once the
            // list has items.
            mMediaPlayer = new AudioMediaPlayer(this, audioList.get(0).getAudioAddress());
        } else {
            mMediaPlayer = new AudioMediaPlayer(this, mAudiopojo.getAudioAddress());
        }
        // Looping is only turned off here; when forward seeking is allowed, the player's own
        // looping default is left as it is.
        if (mAudiopojo.getAllow_forward() != 1) {
            //设置是否循环播放
            mMediaPlayer.setLooping(false);
        }
        // Completion and prepared listeners are attached right after the player is built, so the
        // first prepare already starts playback.
        initMediaPlayer();

        // The formatter that stringForTime writes into; it is ready before any progress message
        // can run, since those start only from mMediaPlayerStart.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }


    /**
     * 初始化数据内容
     */
    public void initData() {
        // Refreshes the header, description and name for mAudiopojo; the click and completion
        // handlers call it after each track change.
        if (mAudiopojo == null) {
            return;
        }
        title_type_name.setText(mAudiopojo.getCourseManage());
        if (!TextUtils.isEmpty(mAudiopojo.getCourseDescription())) {
            // The description is HTML rendered with no base URL; when it is empty, the course name
            // is shown as the page content instead.
            course_description_tv.loadDataWithBaseURL(null, mAudiopojo.getCourseDescription(), "text/html", "utf-8", null);
        } else {
            course_description_tv.loadDataWithBaseURL(null, mAudiopojo.getCourseName(), "text/html", "utf-8", null);
        }
        audio_name.setText(mAudiopojo.getCourseName());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first start comes from the prepared callback; here playback resumes only when an
        // earlier pause left a position behind.
        if (mSeekPosition > 0) {
            mMediaPlayerStart();
        }
    }

    /**开始播放(初始化)*/
    public void mMediaPlayerStart() {
        if (this.mMediaPlayer != null) {
            if (this.mSeekPosition > 0) {
                this.mMediaPlayer.seekTo(mSeekPosition);
                // Used once: a later return to the screen must not seek back here.
                this.mSeekPosition = 0;
            }
            this.mMediaPlayer.start();
            // The rate is applied after start so the chosen speed survives every restart.
            this.mMediaPlayer.setPlaybackParams(speedFloat[speedIndex]);
        }
        if (this.audio_avatar != null) {
            this.audio_avatar.roatateStart();
        }
        audio_pause.setImageResource(R.drawable.audio_start);
        // Broadcasts the music-service command action with "pause" so other players stop while
        // this one plays; pausing sends the same action with "start".
        Intent aduio_it = new Intent();
        aduio_it.setAction("com.android.music.musicservicecommand.pause");
        aduio_it.putExtra("command", "pause");
        sendBroadcast(aduio_it);
        // Starts the progress refresh loop; the Handler then keeps rescheduling itself.
        this.mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**暂停*/
    public void mMediaPlayerPause() {

        if (this.mMediaPlayer != null) {
            // The position is kept so a later resume can seek back to it.
            this.mSeekPosition = this.mMediaPlayer.getCurrentPositionM();
            this.mMediaPlayer.pause();
            audio_pause.setImageResource(R.drawable.audio_pause);
            this.mHandler.removeMessages(SHOW_PROGRESS);
        }
        if (this.audio_avatar != null) {
            this.audio_avatar.roatatePause();
        }
        Intent aduio_it = new Intent();
        aduio_it.setAction("com.android.music.musicservicecommand.pause");
        aduio_it.putExtra("command", "start");
        sendBroadcast(aduio_it);
        this.mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Each SHOW_PROGRESS refreshes the views and schedules the next refresh for the next whole
     * second of media time, scaled by speed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    int pos = setProgress();
                    msg = mHandler.obtainMessage(SHOW_PROGRESS);
                    // Example: at 2300 ms and 1.5x the wait is (1000 - 300) / 1.5 = 466.67, cast
                    // to 466 ms, which lands near media time 3000 ms.
                    AudioActivity.this.mHandler.sendMessageDelayed(msg, (long) ((1000 - (pos % 1000)) / speedFloat[speedIndex]));
                    break;
            }
            return true;
        }
    });



    /**防止快速点击*/
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between two accepted clicks, counted across all buttons
     * together.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * 监听事件
     */
    @Override
    public void onClick(View view) {
        // A click within 1000 ms of the last accepted one is dropped, whichever view it came from.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = currentTime;
        switch (view.getId()) {
            case R.id.audio_back:
                finish();
                break;
            case R.id.audio_pause:
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayerPause();
                } else {
                    // Playback is started only after the player has reported some buffering.
                    if (mMediaPlayer.getCurrentBufferPercentage() > 0) {
                        mMediaPlayerStart();
                    }
                }
                break;
            case R.id.you:
                // Clears the saved position, resets rotation and stops the refresh loop before
                // loading the next path; in single-loop mode the path passed on is null, because
                // getAudioNextPath restarts the current item itself.
                mSeekPosition = 0;
                audio_avatar.resetRoatate();
                mHandler.removeMessages(SHOW_PROGRESS);
                mMediaPlayer.setPath(getAudioNextPath(AudioNext.audio_naxt_you));
                initData();
                break;
            case R.id.zuo:
                mSeekPosition = 0;
                mHandler.removeMessages(SHOW_PROGRESS);
                audio_avatar.resetRoatate();
                mMediaPlayer.setPath(getAudioNextPath(AudioNext.audio_naxt_zuo));
                initData();
                break;
            case R.id.audio_sequence:
                //切换播放模式
                PatternIndex = ((PatternIndex + 1) % (PatternArray.length));
                if (PatternIndex == 1) {
                    // Single-loop turns on player looping only for items that allow forward
                    // seeking.
                    if (mAudiopojo.getAllow_forward() == 1) {
                        mMediaPlayer.setLooping(true);
                    }
                    audio_sequence.setText("单曲循环");
                } else if (PatternIndex == 0) {
                    mMediaPlayer.setLooping(false);
                    audio_sequence.setText("列表循环");
                } else if (PatternIndex == 2) {
                    audio_sequence.setText("随机播放");
                    mMediaPlayer.setLooping(false);
                }
                Drawable drawable_sequence = getResources().getDrawable(PatternArray[PatternIndex ]);
                audio_sequence.setCompoundDrawablesWithIntrinsicBounds(null, drawable_sequence, null, null);
                break;
            case R.id.audio_speed:
                //控制播放倍数
                speedIndex = ((speedIndex + 1) % (speedArray.length));
                Drawable drawable_speed = getResources().getDrawable(speedArray[speedIndex]);
                audio_speed.setCompoundDrawablesWithIntrinsicBounds(null, drawable_speed, null, null);

                if (!mMediaPlayer.mDataState) {
                    return;
                }
                mMediaPlayer.setPlaybackParams(speedFloat[speedIndex]);
                mMediaPlayer.start();
                mSeekPosition = 0;

                audio_pause.setImageResource(R.drawable.audio_start);
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                if (audio_avatar != null) {
                    audio_avatar.roatateStart();
                }
                break;
            case R.id.audio_share:
                //分享
                String title = title_group_name.getText().toString();
                String ComeFromName = mAudiopojo.getComeFromName();
                String path = "http://share.example/myxs/fxweb_myxs.html?rsid=" + mAudiopojo.getFid() + "&vod=" + mAudiopojo.getAudioAddress() + "&name=" + title + "&CourseType=2";
                if (!TextUtils.isEmpty(mAudiopojo.getShareImg())) {
                    new UmengShareUtils(this, mAudiopojo.getShareImg(), title, ComeFromName, path, "").share();
                }
                break;
        }
    }

    /**播放进度*/
    public int setProgress() {

        if (mMediaPlayer == null) {
            return 0;
        }
        duration = mMediaPlayer.getDurationM();
        int position = mMediaPlayer.getCurrentPositionM();
        if (aduio_seekbar != null) {
            if (duration > 0) {
                // Example: 45000 ms of 180000 ms gives 250. The long math matters because 1000 *
                // position passes the int limit after 2147483 ms, about 35.8 minutes.
                long pos = 1000L * position / duration;
                aduio_seekbar.setProgress((int) pos);
            }
            int percent = mMediaPlayer.getCurrentBufferPercentage();
            // Buffer percent is multiplied by 10 to match the 0 to 1000 scale: 40 percent becomes
            // 400.
            aduio_seekbar.setSecondaryProgress(percent * 10);
        }

        if (duration_time != null) {
            duration_time.setText(stringForTime(duration));
        }
        if (current_time != null) {
            current_time.setText(stringForTime(position));
        }
        return position;
    }

    /**播放模式图标替换*/
    private int  PatternIndex = 0;
    private int PatternArray[]={R.drawable.audio_pattern_list,R.drawable.audio_pattern_single,R.drawable.audio_pattern_random};

    /**上下一首*/
    public String getAudioNextPath(AudioNext audioNext) {
        String audioPath = null;
        switch (PatternIndex) {
            case 2:
                //随机播放
                if (audioList.size() < 3) {
                    mAudioListPosition = CycleCalculation();
                    mAudiopojo = audioList.get(mAudioListPosition);
                    audioPath = mAudiopojo.getAudioAddress();
                } else {
                    Random random = new Random();
                    // The set starts with the current index, so drawing repeats until a different
                    // index appears; the random pick is never the item just played.
                    Set set = new HashSet();//防止重复算法
                    set.clear();
                    set.add(mAudioListPosition);
                    while (set.size() < 2) {
                        mAudioListPosition = random.nextInt(audioList.size());
                        set.add(mAudioListPosition);
                    }
                    if (set.size() >= 2) {
                        mAudiopojo = audioList.get(mAudioListPosition);
                        audioPath = mAudiopojo.getAudioAddress();
                    } else {
                        mAudiopojo = audioList.get(mAudioListPosition);
                        audioPath = mAudiopojo.getAudioAddress();
                    }
                }
                break;
            case 0:
                //列表循环
                if (audioNext == AudioNext.audio_naxt_zuo) {
                    // Decrement, then wrap: at index 0 of 5 items this gives -1, which
                    // CycleCalculation turns into 4.
                    mAudioListPosition--;
                    mAudiopojo = audioList.get(CycleCalculation());
                    audioPath = mAudiopojo.getAudioAddress();
                } else{
                    mAudioListPosition++;
                    mAudiopojo = audioList.get(CycleCalculation());
                    audioPath = mAudiopojo.getAudioAddress();
                }
                break;
            case 1:
                //单个循环
                mHandler.removeMessages(SHOW_PROGRESS);
                // Restarts the current item from the beginning; progress resumes only if the
                // player is still playing.
                mMediaPlayer.seekTo(0);
                if (mMediaPlayer.isPlaying()) {
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                }
                return null;
        }
        return audioPath;
    }

    /**
     * Wraps an index that is one step past either end, -1 to the last index and size to 0, and
     * stores it back in mAudioListPosition.
     */
    public int CycleCalculation() {
        if (mAudioListPosition < 0) {
            mAudioListPosition = audioList.size() - 1;
        } else if ((audioList.size() - 1) < mAudioListPosition) {
            mAudioListPosition = 0;
        }
        return mAudioListPosition;
    }

    /**播放完成*/
    public void initMediaPlayer() {
        if (mMediaPlayer != null) {
            // On completion: reset rotation, stop the refresh loop and send the pick-up report;
            // then advance by play mode when forward seeking is allowed, else pause and show a
            // dialog with the course name and duration.
            this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audio_avatar.resetRoatate();
                    mHandler.removeMessages(SHOW_PROGRESS);
                    getCoursePickUp();
                    if (mAudiopojo.getAllow_forward() == 1){
                        //可拖动
                        mMediaPlayer.setPath(getAudioNextPath(AudioNext.audio_naxt_you));
                        mMediaPlayer.setPlaybackParams(speedFloat[speedIndex]);
                        initData();
                    }else {
                        //不可拖动
                        mMediaPlayer.setLooping(false);
                        mMediaPlayerPause();
                        mSeekPosition = 0;
                        // The dialog is skipped when no duration has been shown yet or the
                        // activity is finishing, so it is never shown on a closing window.
                        if (TextUtils.isEmpty(duration_time.getText().toString()) || isFinishing()) {

                        } else {
                            dialog = new AudioAlertDialog(AudioActivity.this, mAudiopojo.getCourseName(), duration_time.getText().toString());
                            dialog.okClick("关闭", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            });
        }
        // Whenever the player reports prepared, playback starts with the current speed and any
        // saved position.
        this.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 实现播放
                mMediaPlayerStart();
            }
        });
    }

    /**监听进度条*/
    public void initListener() {
        // Dragging stops the refresh loop; releasing seeks only for items that allow forward
        // seeking, and restarts the loop either way.
        aduio_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int newPosition = 0;
            boolean change;

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser) {
                if (mMediaPlayer == null) {
                    return;
                }
                // Progress is turned back into milliseconds: 500 of a 240000 ms item gives 120000
                // ms, computed in long to avoid overflow.
                newPosition = (int) ((((long) mMediaPlayer.getDurationM()) * progress) / 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                change = true;
                mHandler.removeMessages(SHOW_PROGRESS);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                if (change) {
                    change = false;
                    if (mAudiopojo.getAllow_forward() == 1){
                        mMediaPlayer.seekTo(newPosition);
                    }
                }
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
        });
    }

    //重置显示
    public void reset() {
        current_time.setText("00:00/");
        duration_time.setText("00:00");
        aduio_seekbar.setProgress(0);
    }

    /**
     * StringBuilder格式化时间
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;

    /**
     * Formats milliseconds with the shared builder, cleared first; 125000 gives "02:05" and
     * 3725000 gives "1:02:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop, so the stop report is broadcast each time the screen leaves
        // view.
        playTime(data_fid);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pauses, stops rotation, releases the player and drops pending progress messages, so no
        // refresh runs against a released player.
        super.onDestroy();
        if (this.mMediaPlayer != null
                && this.mMediaPlayer.isPlaying()) {
            mMediaPlayerPause();
        }

        if (this.audio_avatar != null) {
            this.audio_avatar.roatatePause();
        }

        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.release();
        }
        dialog = null;
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**退出时广播停止播放的记录地址*/
    public void playTime(String fid) {
        if (TextUtils.isEmpty(Logway) || TextUtils.isEmpty(powerid)) {
            return;
        }
        String tim = MyzxUtil.getDateDd(100) + "";
        String url = "https://api.example/myxsApi/courseMsg.php?ktype=resource_stop&md5hash=" + MyzxUtil.EncoderByMd5(Logway.toUpperCase() + "_" + bh + "_" + tim + "_" + powerid + "_" + UserKeyId)
                + "&bh=" + bh + "&UType=" + Logway.toUpperCase() + "&KeyValue=" + powerid + "&TimeStamp=" + tim + "&code=2";
        Intent intent = new Intent();
        intent.setAction("com.jalrator.com.closeVideo");
        intent.putExtra("url", url);
        sendBroadcast(intent);
    }



    /**pick_up */
    public void getCoursePickUp() {
        String tim = MyzxUtil.getDateDd(0) + "";
        if (mAudiopojo == null) {
            // Falls back to the item at the current index when none is selected.
            mAudiopojo = audioList.get(mAudioListPosition);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("ktype", "pick_up");
        map.put("name", name);
        map.put("course_fid", mAudiopojo.getFid());
        map.put("UType", Logway);
        map.put("bh", bh);
        map.put("pick_up_time", tim);
        // Whole seconds by integer division: 185400 ms is sent as "185".
        map.put("learn_length", duration / 1000 + "");
        new TaskCon("name", "https://api.example/myxsApi2019/getCoursePickUp.php", map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String s) {
                Log.i("devlog", "msghaohaoa:" + s);
                try {
                    JSONObject jbo = new JSONObject(s);
                    String status = jbo.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String s) {
                showToast("请求失败");
            }
        }).execute();
    }

    /**get_course_power */
    public void getCoursePower() {
        // The hash joins user type, bh, timestamp, kv and user key with underscores, the same
        // order the server is sent them in separate fields.
        String tim = MyzxUtil.getDateDd(100) + "";
        String flag = MyzxUtil.EncoderByMd5(Logway.toUpperCase() + "_" + bh + "_" + tim + "_" + kv + "_" + UserKeyId);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ktype", "get_course_power");
        map.put("name", name);
        map.put("UType", Logway);
        map.put("bh", bh);
        map.put("KeyValue", kv);
        map.put("md5hash", flag);
        map.put("TimeStamp", tim);
        map.put("SysTimeStamp", UserKeyId);
        new TaskCon("name", "https://api.example/myxsApi2019/get_power20190305.php", map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String s) {
                Log.i("devlog", "msghaohaoa:" + s);
                try {
                    JSONObject jbo = new JSONObject(s);
                    String datas = jbo.getString("data").toString();
                    JSONObject jb = new JSONObject(datas);
                    // Sets powerid from data.fid; a parse error is logged and leaves powerid as it
                    // was, so stop reports stay off.
                    powerid = jb.getString("fid");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String s) {
                showToast("请求失败");
            }
        }).execute();
    }

    /**
     * Toast提示
     */
    public void showToast(String msg) {
        // Long-duration toast used for data and request errors.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

}
