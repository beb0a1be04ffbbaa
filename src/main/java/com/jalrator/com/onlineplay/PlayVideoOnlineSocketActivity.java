/*
 * Plays a live video stream whose URL comes from the launching intent, then fetches a chat
 * configuration from the server and builds a pager below the video with a chat page and a details
 * page. Playback errors, playback completion and every onResume call getPlayVideoState, which asks
 * the server whether the live is still on. The reply comes back through the handler, which either
 * restarts the stream and the chat connection or closes the activity. The reconnRunn runnable and
 * the shared Reconnect counter limit automatic retries, and after that a dialog lets the user
 * retry or leave. onStart and onDestroy report viewing to the server, and a receiver keeps the
 * volume bar in step with the media volume.
 */
package com.jalrator.com.onlineplay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.jalrator.com.R;
import com.jalrator.com.VerticalSeekBar;
import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.client.MyHttpClient;
import com.jalrator.com.client.TaskCon;
import com.jalrator.com.fragment.PhoneOnlineHideFragment;
import com.jalrator.com.fragment.PhoneOnlineSocketIMFrament;
import com.jalrator.com.ui.adapter.DeedingAdapter;
import com.jalrator.com.util.FixMemLeak;
import com.jalrator.com.util.MySharePreferences;
import com.jalrator.com.util.MyzxUtil;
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线播放的直播类
 */
public class PlayVideoOnlineSocketActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Static, so it keeps the value written by the most recent initView even after this instance
	 * is gone.
	 */
	public static String mChatRoomId;//聊天室id
	/**
	 * The message codes must stay distinct because they share the handler's switch;
	 * getPlayVideoState chooses between PLAYING_OK and PLAYING_NO.
	 */
	private static final int PLAYING_SQUEEZED = 100;// 被挤掉
	private static final int PLAYING_NET_ERROR = 4;// 没网
	private static final int PLAYING_NO = 0;// 直播结束
	private static final int PLAYING_OK = 200;// 直播中
	private static final int LOAD_DATA_SUCCESS=21;
	private static final int LOGIN_HX_SUCCESS=20;
	private static final int IS_Finishing=22;
	private String videoUrl;// 视频播放地址
	private PLVideoTextureView mVideoView;//视频播放控件
	private ImageButton mImageButton;// 返回按钮
	private LinearLayout backLayout;//退出按钮的父布局
	private LinearLayout loadingLayout;// 加载提示的父布局
	private LinearLayout titleLayout;// 标题
	private boolean titleIsShow = true;// 标题是否显示
	private VerticalSeekBar sb;// 声音控制的seekbar
	private ImageView mImageView;// 声音控制的改变图标
	private MyVolumeReceiver myVolumeReceiver;// 声音改变的广播
	private ImageButton fullButton;//全屏按钮
	private String playShareDZ, playShareImage, playShareContent,playShareText;// 分享请求的新闻，图片等地址
	private ViewPager viewpager;//fragment的viewpager父类
	private PhoneOnlineSocketIMFrament imFrament;//聊天fragment
	private PhoneOnlineHideFragment hideFragment;//直播详情fragment
	public String courseDescription;//直播详情
	/**
	 * Set from the imConfig reply; only the value 1 puts the chat fragment into the pager, and any
	 * other value leaves just the details page.
	 */
	private  int  isLinkIM = 0; 
	private boolean setAdapter=true;
	private boolean isPortrait=true;
	private String mHxUserName=null;
	private String name;
	public  String playShareLogway;
	public  String playShareMrsbh;
	public String playShareMryyhbh;
	public String bh;//直播唯一码
	public  String UserKeyId;//yuid
	/**
	 * initView overwrites this default with the intent extra, which is null if the extra is
	 * missing.
	 */
	private String MYTYLiveExitCode = "is";
	private boolean isIm = true;
	private String mCallBack=null;
	private String mJsonBody=null;
	public  String mFid;//直播id
	private boolean isHome=false;//是否按了home键
	/**
	 * A string number of seconds added to the device's Unix time to form request timestamps. It
	 * goes through Integer.parseInt, so it must be numeric; empty is replaced by "0" before use.
	 */
	public String UriinvSecond = "0";//网络延时
	private Dialog dialog;//提示对话框
	private List<Fragment> list = new ArrayList<Fragment>();
	/**
	 * Remaining automatic retries. onPrepared resets it to 1, and reconnRunn and the completion
	 * listener use it up. Once it is 0, reconnRunn shows the dialog instead of retrying, and the
	 * counter never goes below 0.
	 */
	int Reconnect = 1;//剩余重连次数

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLAYING_NO:
				Toast.makeText(PlayVideoOnlineSocketActivity.this,
						R.string.live_has_been_end, Toast.LENGTH_LONG).show();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				finish();
				break;
			// Lets reconnRunn end the activity through a message once it finds the activity
			// finishing.
			case IS_Finishing:
				finish();
				break;
			// Does not close the screen; the failure callback that sends this code also schedules
			// a retry when none are left.
			case PLAYING_NET_ERROR:
				Toast.makeText(PlayVideoOnlineSocketActivity.this,
						R.string.network_is_not_available, Toast.LENGTH_SHORT)
						.show();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			// Needs msg.obj to hold the text to show; a null obj would throw in toString.
			case PLAYING_SQUEEZED:
				Toast.makeText(PlayVideoOnlineSocketActivity.this,
						msg.obj.toString() , Toast.LENGTH_LONG)
						.show();
				break;
			case PLAYING_OK:
				// Cancels any pending retry so a confirmed live is not followed by another status
				// request 2 s later. The path is then set again so playback reopens the stream,
				// and chat reconnects only if imConfig has already created the fragment.
				handler.removeCallbacks(reconnRunn);
				mVideoView.setVideoPath(videoUrl);
				mVideoView.start();
				if (imFrament != null && !isFinishing()) {
					imFrament.reconnectWs();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Each run with retries left uses one, requests the status and reposts itself 2 s later.
	 * Example: after prepare Reconnect is 1; an error posts this runnable; 2 s later it drops to 0
	 * and asks the server; 2 s after that it finds 0 and shows the dialog, unless a PLAYING_OK
	 * reply removed the pending run first.
	 */
	Runnable reconnRunn = new Runnable() {
		public void run() {
			 // Checked first so that a finishing activity sends no requests and shows no dialog.
			 if (isFinishing()) {
					Message message=handler.obtainMessage();
					message.what=IS_Finishing;
					handler.sendMessage(message);
					return;
				}
			if (Reconnect > 0) {
				Reconnect--;
				getPlayVideoState();//请求后台当前直播状态
				mVideoView.setBufferingIndicator(loadingLayout);// 加载提示
				handler.postDelayed(reconnRunn, 2000);
			} else if (Reconnect == 0) {
				loadingLayout.setVisibility(View.GONE);
				// The dialog is built once and reused. When it is already showing, the run returns
				// without reposting, so retries stop until the user presses a button.
				if (dialog != null) {
					if (dialog.isShowing()) {
						return;
					} else {
						if (!isFinishing()) {
							dialog.show();
						}
					}
				} else {
					dialog = new Dialog(PlayVideoOnlineSocketActivity.this,
							R.style.dialog);
					dialog.setContentView(R.layout.online_reconnection);
					dialog.setCanceledOnTouchOutside(false);// Touch屏幕,窗体不会dismiss
					// Blocks the back key as well, so the user must press one of the two buttons.
					dialog.setCancelable(false);
					Button confirmBtn = (Button) dialog
							.findViewById(R.id.confirm_bt_id);
					Button cancelBtn = (Button) dialog
							.findViewById(R.id.cancel_bt_id);
					confirmBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reconnect is still 0 here, so the reposted run brings the dialog
							// back 2 s later unless a PLAYING_OK reply cancels it first.
							handler.postDelayed(reconnRunn, 2000);
							dialog.dismiss();
							if (mVideoView != null) {
								mVideoView.start();
							}
							getPlayVideoState();//请求后台当前直播状态
						}
					});
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
					// Shown only while the activity is alive; showing a dialog for a finishing
					// activity can fail because its window is going away.
					if (!isFinishing()) {
						dialog.show();
					}
				}
			}
		};

	};
	//配置页面
	public void  initPager(){

		// Called only from the imConfig success callback, after isLinkIM and is_login have been
		// set from the reply.
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		imFrament = new PhoneOnlineSocketIMFrament();
		// Reads MytyApplication.is_login at this moment, which is why imConfig assigns it before
		// calling initPager.
		imFrament.initData(mFid,playShareLogway,playShareMrsbh,playShareMryyhbh,UserKeyId,UriinvSecond,MytyApplication.is_login);
		imFrament
				.initShare(playShareDZ, playShareImage,playShareContent, playShareText, mJsonBody);
		hideFragment = new PhoneOnlineHideFragment();
		hideFragment.initShare(playShareDZ, playShareImage,playShareContent, mJsonBody);
		// The chat page is added first, so page 0 is chat when it is enabled and the details page
		// otherwise.
		if(isLinkIM == 1){
			list.add(imFrament);
		}
		list.add(hideFragment);
		initViewPager();
	}

	public void initViewPager() {
		DeedingAdapter adapter = new DeedingAdapter(list,
				getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// With at most two pages, a limit of 1 keeps both fragments alive.
		viewpager.setOffscreenPageLimit(1);
		viewpager.setCurrentItem(0);
		viewpager.addOnPageChangeListener(new MyOnPageChangeListener());
	}


	// 当ViewPage切换监听事件
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_play_video_socket_online);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// initView runs straight after this without waiting for the permission result.
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.CALL_PHONE,
						Manifest.permission.READ_LOGS,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.SET_DEBUG_APP,
						Manifest.permission.SYSTEM_ALERT_WINDOW}, 100);
		initView();
	}

	/**
	 * Reads every extra first (a missing one is null), then sets up the views. initData must come
	 * after fullButton, sb and mVideoView are assigned, and imConfig comes last because its reply
	 * builds the pager on the inflated layout.
	 */
	private void initView() {
		Intent intent = getIntent();
		videoUrl = intent.getStringExtra("videourl");
		//获取视频地址
		Log.i("caohai","videoUrl:"+videoUrl);
		mFid = intent.getStringExtra("fid");
		//获取直播课程id
		playShareDZ = intent.getStringExtra("playShareDZ");
		//返回的url地址
		playShareLogway = intent.getStringExtra("playShareLogway");
		//第三方还是正常登陆过来的
		playShareMrsbh = intent.getStringExtra("playShareMrsbh");
		//mysql索引，从课程列表页获取的直播dom
		playShareMryyhbh = intent.getStringExtra("playShareMryyhbh");
		//登录人的yhbh
		playShareImage = intent.getStringExtra("playShareImage");
		//图片
		playShareContent = intent.getStringExtra("playShareContent");
		//直播详情描述
		playShareText = intent.getStringExtra("playShareText");
		//课程标题
		mHxUserName= intent.getStringExtra("hxUserName");
		//环信用户名
		mChatRoomId=intent.getStringExtra("chatRoomId");
		//环信room id
		mCallBack = intent.getStringExtra("callBack");
		mJsonBody = intent.getStringExtra("jsonBody");
		//请求包体
		courseDescription = intent.getStringExtra("courseDescription");
		name = intent.getStringExtra("name");
		UserKeyId = intent.getStringExtra("UserKeyId");
		UriinvSecond=intent.getStringExtra("UriinvSecond");
		MYTYLiveExitCode = intent.getStringExtra("MYTYLiveExitCode");
		bh = intent.getStringExtra("bh");


		AVOptions options = new AVOptions();
		// The options are applied to the view before the path is set, so the stream opens with
		// them.
		options.setInteger("live-streaming", 1);
		options.setInteger("get-av-frame-timeout", 8000);
		loadingLayout = (LinearLayout) this.findViewById(R.id.loadView_id);
		titleLayout = (LinearLayout) this.findViewById(R.id.title_id);
		mVideoView = (PLVideoTextureView) findViewById(R.id.PLVideoView);
		sb = (VerticalSeekBar) this.findViewById(R.id.volume_seekbar);
		mImageView = (ImageView) this.findViewById(R.id.volume_image);
		mVideoView
				.setBufferingIndicator(loadingLayout);// 加载提示
		mVideoView.setDisplayAspectRatio(1);// 适应父布局
		mVideoView.setAVOptions(options);
		mVideoView.setVideoPath(videoUrl);
		mImageButton = (ImageButton) this.findViewById(R.id.back_imagebutton);
		mImageButton.setOnClickListener(this);
		backLayout = (LinearLayout) this.findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		myVolumeReceiver = new MyVolumeReceiver();
		IntentFilter filter = new IntentFilter();
		// 媒体音量改变才接收广播
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		// The same receiver also gets the chat-login broadcast, which it only logs.
		filter.addAction("com.hx.login.success");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API 26 and up the overload with flags is used, and the receiver is registered as
			// exported so that broadcasts from other processes reach it.
			registerReceiver(myVolumeReceiver, filter, RECEIVER_EXPORTED);
		} else {
			registerReceiver(myVolumeReceiver, filter);
		}

		fullButton = (ImageButton) this.findViewById(R.id.full_screen_bt);

		initData();

		imConfig();
	}


	/**
	 * 到后台请求聊天配置
	 */

	public void imConfig(){
		// The reply must carry an integer isLinkIM. A JSON error is only printed and a failure
		// only shows a toast, and in both cases no pager is built.
		Map<String,String> map = new HashMap<String,String>();
		map.put("iphone","android");
		TaskCon taskCon = new TaskCon("", "https://api.live-cn.example/mykh/imConfig.php", map, new TaskCon.TaskHttpUrlCallback() {
			@SuppressLint("NewApi")
			@Override
			public void Success(String response) {
				try {
					JSONObject result = new JSONObject(response);
					isLinkIM = result.getInt("isLinkIM");
					// is_login is read only when the key appears in the text; a reply without it
					// counts as logged in, for example {"isLinkIM":1} gives true.
					if(response.indexOf("is_login") > 0){
						MytyApplication.is_login = result.getBoolean("is_login");
					}else{
						MytyApplication.is_login = true;
					}
					initPager();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			}

			@Override
			public void fail(String result) {
				Toast.makeText(PlayVideoOnlineSocketActivity.this,result,Toast.LENGTH_SHORT).show();
			}
		});
		taskCon.execute();
	}
	/**
	 * 初始化设置，只能控制视频的音量
	 */
	public void initData() {
		// 拖动seekbar
		final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 控制的是系统的音量
		// 获取系统的最大音量
		int maxVol = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final int currentVol = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值
		// The bar's range equals the stream's volume steps, so one unit of progress is one volume
		// step.
		sb.setMax(maxVol);
		sb.setProgress(currentVol);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Also fires when the receiver calls setProgress, which writes back the volume that
			// was just read.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 第一个参数：控制谁的音量，AudioManager.STREAM_MUSIC控制多媒体
				// 第二个参数：滚动条的音量值
				// 第三个参数：是否显示控制阶梯
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		});
		// 监听错误回调
		mVideoView.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
			// Every error code shows a message and schedules reconnRunn; returning true marks the
			// error as handled by this listener.
			public boolean onError(PLMediaPlayer mp, int errorCode) {
				switch (errorCode) {
				// 网络连接超时
				case -110:
					Toast.makeText(PlayVideoOnlineSocketActivity.this,
							R.string.connection_timed_out, Toast.LENGTH_SHORT)
							.show();
					break;
				// 网络异常
				case -5:
					Toast.makeText(PlayVideoOnlineSocketActivity.this,
							R.string.network_anomaly, Toast.LENGTH_SHORT).show();
					break;
				// 未知错误
				case -1:
					Toast.makeText(PlayVideoOnlineSocketActivity.this,
							R.string.unknown_error, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(PlayVideoOnlineSocketActivity.this,
							R.string.reconnect, Toast.LENGTH_SHORT).show();
					break;
				}
				// 播放时，两秒后重连
				handler.postDelayed(reconnRunn, 2000);
				return true;
			}
		});
		// 准备完成，重置重连次数
		mVideoView
				.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
					public void onPrepared(PLMediaPlayer mp) {
						// Each successful open restores exactly one automatic retry.
						Reconnect = 1;// 重连一次

					}
				});
		// 播放结束
		mVideoView
				.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
					public void onCompletion(PLMediaPlayer mp) {
						// Asks for the status at once and, if a retry is left, uses it and posts
						// reconnRunn. Example: with Reconnect at 1 it becomes 0, so the run 2 s
						// later goes straight to the dialog unless PLAYING_OK removes it first.
						getPlayVideoState();
						if (Reconnect > 0) {
							Reconnect--;
							handler.postDelayed(reconnRunn, 2000);// 播放结束两秒后重连
						}
					}
				});
		// 全屏
		fullButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPortrait mirrors the orientation last requested, starting as portrait to match
				// onCreate.
				if (isPortrait) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					isPortrait=false;
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					isPortrait=true;
				}
			}
		});
	}

	public static final int MIN_CLICK_DELAY_TIME = 1000;// 限制点击时间
	private long lastClickTime = 0;// 上次点击时间

	@Override
	public void onClick(View v) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// Debounce: a click less than 1000 ms after the last accepted click is ignored, for
		// example one 400 ms later. Because lastClickTime starts at 0, the first click always
		// passes.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			switch (v.getId()) {
			// All three buttons leave the same way; the transition is set after finish so that it
			// applies to the exit.
			case R.id.back_imagebutton:
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.back_layout:
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.close_imagebutton:
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			}
		}
	}

	// 屏幕触摸事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only a touch-down is checked, and the event always goes on to super, so hiding the
		// keyboard never consumes the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isShouldHideKeyboard(view, event)) {
				hideKeyboard(view.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Returns false only when the focus is an EditText and the touch lies strictly between its top
	 * and bottom in the window. The x coordinate is ignored, so a tap beside the field in the same
	 * band keeps the keyboard open.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {

		if ((v != null) && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();

			if (event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		// Any focus other than an EditText asks for the keyboard to be hidden; no focus has no
		// window token to hide it with.
		return v != null;
	}

	public void hideKeyboard(IBinder token) {
		// With a null token nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Reads the stream volume again on each volume broadcast, so hardware keys and the bar stay in
	 * step.
	 */
	private class MyVolumeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("caohai","guangbolaile");
			// 如果调节声音
			String action = intent.getAction();
			if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// 获取声音
				int currentVol = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值
				sb.setProgress(currentVol);
			}else if(action.equals("com.hx.login.success")){
				Log.i("caohai","kaishijiaruliaotianshi");
			}
		}

	}

    /**
     * 观看人数改变
     * @param type 1是加，其他是减
     */
	//提交点击率，每次观看时加减播放人数
	private void sendMsgWatchState(int type) {  //判断点击参数值
		// The string "null" is treated like an empty id, and both become "0" before the request.
		if(TextUtils.isEmpty(mFid) || "null".equals(mFid)){
			mFid  = "0";
		}
        String statue="jia";
		// Type 1 sends "jia"; any other value sends "jian".
		if(type==1){
			statue="jia";
		}else{
			statue="jian";
		}
		if(TextUtils.isEmpty(UriinvSecond)){
			UriinvSecond="0";
		}
		// UriinvSecond must parse as an int here, or the call throws before any request.
		String clientCyjTimeStamp=getDateDd(Integer.parseInt(UriinvSecond))+"";//客户端时间戳
		String md5hash = MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase()+"_"+bh+"_"+clientCyjTimeStamp+"_"+mFid+"_"+UserKeyId);
		MyHttpClient.toGet("https://api.live.example/myxsApi/addLiveClick.php?ktype=zb_renshu&KeyValue=" + mFid + "&type=" + statue + "&name=" + name + "&bh=" + bh, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.i("caohai", "renshu:" + response.body().string());
			}
		});
	}
	//提交开启
	public void playStart(){
		// Sends nothing unless the login way and fid are present and fid is not the literal
		// "undefined".
		if(!TextUtils.isEmpty(playShareLogway) && !TextUtils.isEmpty(mFid) && !TextUtils.equals("undefined",mFid)){
			String clientCyjTimeStamp=""+MyzxUtil.getDateDd(1000);
			String sysCyjTimeStamp=""+MyzxUtil.getDateDd(1000);
			// The hash uses the key stored in preferences, not the UserKeyId field taken from the
			// intent.
			String userKeyid= MySharePreferences.getString(this,"UserKeyId");
			String md5hash = MyzxUtil.getMd5((playShareLogway.toUpperCase()+"_"+bh+"_"+clientCyjTimeStamp+"_"+mFid+"_"+userKeyid).getBytes());
			MyHttpClient.toGet("https://api.live.example/myxsApi2019/get_power20190305.php?ktype=get_course_power&name=" + name + "&rtype=直播&UType=" + playShareLogway.toUpperCase() + "&bh=" + bh + "&TimeStamp=" + clientCyjTimeStamp + "&md5hash=" + md5hash + "&KeyValue=" + mFid + "&SysTimeStamp=" + sysCyjTimeStamp, new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					Log.i("caohai", "renshu:" + response.body().string());
				}
			});
		}
	}

	//处理请求视频的状态
	private void getPlayVideoState(){
		if(TextUtils.isEmpty(UriinvSecond)){
			UriinvSecond="0";
		}
		// playShareLogway has no null check before toUpperCase, so it must come from the intent.
		// The hash signs the same TimeStamp that is sent.
		String clientCyjTimeStamp=MyzxUtil.getDateDd(Integer.parseInt(UriinvSecond))+"";
		String md5hash = MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase()+"_"+playShareMrsbh+"_"+clientCyjTimeStamp+"_"+mFid+"_"+UserKeyId);

		// Here the bh parameter is filled from playShareMrsbh, the same value used in the hash.
		MyHttpClient.toGet("https://api.live.example/myxsApi/zbMsg.php?ktype=get_zb_isOK&md5hash=" + md5hash + "&bh=" + playShareMrsbh + "&UType=" + playShareLogway.toUpperCase() + "&KeyValue=" + mFid + "&TimeStamp=" + clientCyjTimeStamp, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message message=new Message();
				message.what = PLAYING_NET_ERROR;
				handler.sendMessage(message);
				// A retry is scheduled here only once no retries are left, and that sends
				// reconnRunn to its dialog path.
				if (Reconnect == 0) {
					handler.postDelayed(reconnRunn, 2000);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result=response.body().string();
				try {
					JSONObject object = new JSONObject(result);
					// Expects data to hold a JSON object (or its text), which is parsed a second
					// time to read isOK.
					String data = object.getString("data").toString();
					JSONObject object2 = new JSONObject(data);
					String isOk = object2.getString("isOK");//是否正在直播
					if (isFinishing()) {
						return;
					}
					Message message=new Message();
					// Only "1" counts as live; any other value sends PLAYING_NO, which closes the
					// activity. A parse error sends nothing, so any pending retry still runs.
					if(isOk.equals("1")){
						message.what = PLAYING_OK;
					}else{
						message.what = PLAYING_NO;
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(isHome){
			isHome=false;
		}
		// Runs on every onStart, including a return from the background.
		playStart();

	}
	//提交播放时间,sendMsgWatchState这个方法和playTime这个方法区别:提交的形参不一样，下一个是减（1是加）
	public  void playTime() {
		// Uses the same fid and offset defaults as sendMsgWatchState, but the URL always carries
		// type "jian".
		if(TextUtils.isEmpty(mFid) || "null".equals(mFid)){
			mFid  = "0";
		}
		if(TextUtils.isEmpty(UriinvSecond)){
			UriinvSecond="0";
		}
		String clientCyjTimeStamp=getDateDd(Integer.parseInt(UriinvSecond))+"";//客户端时间戳
		String md5hash = MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase()+"_"+bh+"_"+clientCyjTimeStamp+"_"+mFid+"_"+UserKeyId);
		String url = "https://api.live.example/myxsApi/addLiveClick.php?ktype=zb_renshu&KeyValue=" + mFid + "&type=" + "jian" + "&name=" + name + "&bh=" + bh;
		Intent intent = new Intent();
		intent.setAction("com.jalrator.com.closeVideo");
		// setPackage limits delivery to receivers in this app. The request itself is left to
		// whichever receiver handles com.jalrator.com.closeVideo.
		intent.setPackage(getPackageName());
		// 与接收器对应的动作
		intent.putExtra("url", url);
		sendBroadcast(intent);

	}

	@Override
	protected void onDestroy() {
		// Called before anything is released, while the fields are still set. Unregistering
		// matches the registration that initView always makes during onCreate.
		playTime();
		setResult(RESULT_OK);
		unregisterReceiver(myVolumeReceiver);
		if (mVideoView!=null) {
			mVideoView.stopPlayback();
		}
		FixMemLeak.fixInputMethodManagerLeak(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView!=null) {
			// onResume does not resume playback directly; it asks for the status, and a PLAYING_OK
			// reply restarts the stream.
			mVideoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView!=null) {
				// Also runs on the first resume after onCreate, so a live that has already ended
				// closes the screen at startup.
				getPlayVideoState();//请求后台当前直播状态
		}


	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Unix time in seconds plus the offset; for example, 1,000,000,000 ms with an offset of 5
	 * gives 1,000,005.
	 */
	public long getDateDd(int miSecond) {
		return new Date().getTime() / 1000 + miSecond;
	}
}
