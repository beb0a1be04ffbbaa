/*
 * Splash screen that, 1800 ms after it opens, either shows the privacy agreement dialog or moves
 * on to MainActivity, depending on the "num" value in the "myty" preferences. A WebView added in
 * code shows agreement pages chosen from the dialog. After each page load a script routes
 * window.history.back to a marker URL, which shouldOverrideUrlLoading catches to step through the
 * WebView history or, when it can't, to call back(). Agreeing stores "num" as "1" plus a hashed
 * timestamp and opens GuideActivity.
 */
package com.jalrator.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrator.com.R;
import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.dialog.AgreementDialog;
import com.jalrator.com.dialog.ConfimDialog;
import com.jalrator.com.util.MyWebSettings;
import com.jalrator.com.util.MyzxUtil;

public class InitActivity extends Activity {
	private Handler hander;

	public ImageView init_img;
	public LinearLayout ll_webview;
	public WebView init_webview;
	/**
	 * Marker path for the rerouted history.back; a "#" and the step count the page passed follow
	 * it.
	 */
	private static final String CONSTANTS_GO_BACK = "/CONSTANTS_GO_BACK#" ;
	SharedPreferences sharePre;
	ConfimDialog dialog;
	AgreementDialog agreementDialog;
	String num;
	String only;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.initing);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init_img = (ImageView) findViewById(R.id.init_img);

		ll_webview = (LinearLayout)findViewById(R.id.ll_webview);

		// Built from the application context and added to ll_webview in code, so back() can
		// destroy it and put a fresh one in the same place.
		init_webview = new WebView(getApplicationContext());
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		init_webview.setLayoutParams(mParams);
		ll_webview.addView(init_webview);
		initWeb();
		sharePre = getSharedPreferences("myty", Activity.MODE_PRIVATE);
		num = sharePre.getString("num", "0");
		agreementDialog = new AgreementDialog(InitActivity.this);
		dialog = new ConfimDialog(InitActivity.this, "您需要同意隐私政策才可以继续使用示例应用,若您不同意隐私权政策，很遗憾我们将无法为您提供服务");
		dialog.leftClick("【仍不同意】",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.rightClick("【查看协议】", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				agreementDialog.show();
			}
		});

		hander = new Handler();
		// runable runs once after 1800 ms. onDestroy removes it, so it does not fire after the
		// screen closes early.
		hander.postDelayed(runable, 1800);
	}
	public void setToBh(){
		// Calls the page's settobh function; it only takes effect if the loaded page defines one.
		init_webview.loadUrl("javascript:settobh()");
	}
	public void initWeb() {
		WebSettings webSettings = init_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		MyWebSettings.MainInitWebSettings(init_webview);
		init_webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				InitActivity.this.onPageFinished(url);
				super.onPageFinished(view, url);

			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				InitActivity.this.shouldOverrideUrlLoading(url);
				// the go-back URL is handled above and not loaded
				return (!TextUtils.isEmpty(url) && url.contains(CONSTANTS_GO_BACK)) || super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});



	}
	public void onPageFinished(String url){
		// Injected after every finished page, because each new page has its own
		// window.history.back. For example, history.back(-1) then navigates to
		// "/CONSTANTS_GO_BACK#-1".
		init_webview.loadUrl("javascript:(function(){window.history.back = " +
				"function(index){window.location.href='"+CONSTANTS_GO_BACK+"'+index;" +
				"}})()");
	}
	public void shouldOverrideUrlLoading(String url){

		// js回退
		if (!TextUtils.isEmpty(url) &&
				url.contains(CONSTANTS_GO_BACK)) {

			int index = -1 ;
			try {
				// For ".../CONSTANTS_GO_BACK#-1", split("#")[1] is "-1". With no number after the
				// "#", parsing fails and index stays -1.
				index = Integer.parseInt(url.split("#")[1]) ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// When the WebView can't move by index steps, for example on its first page, back()
			// handles it instead.
			if (init_webview.canGoBackOrForward(index)) {
				init_webview.goBackOrForward(index);

			} else {
				back();
			}
		}
	}

	Runnable runable = new Runnable() {
		@Override
		public void run() {

			Log.i("InitActivity-num", num+";");
			// num was read in onCreate. A user who has agreed has "1" stored there, which leads to
			// the MainActivity branch.
			if(num=="0"||num==""){
				showAgreementDialog();
			}else{
				Intent intent = new Intent(InitActivity.this,
						com.jalrator.com.ui.MainActivity.class);
				// The jp_url and jp_http extras are passed on to MainActivity unchanged.
				intent.putExtra("jp_url",getIntent().getStringExtra("jp_url"));
				intent.putExtra("jp_http",getIntent().getStringExtra("jp_http"));
				// Brand, device and model are joined with no separator.
				MytyApplication.device_info =MytyApplication.getDeviceBrand()+  MytyApplication.getDeviceDevice()
									+MytyApplication.getDeviceModel();
				startActivity(intent);
				InitActivity.this.finish();
			}

		}
	};

	public void back(){
		// init_img is GONE only while an agreement page shows. The WebView is then swapped for a
		// new one, which drops that page's history, and the image and the agreement dialog come
		// back. Otherwise the screen closes.
		if(init_img.getVisibility()== View.GONE){
			ll_webview.removeAllViews();
			init_webview.destroy();
			init_webview = null;
			init_webview = new WebView(getApplicationContext());
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			init_webview.setLayoutParams(mParams);
			ll_webview.addView(init_webview);
			initWeb();
			init_img.setVisibility(View.VISIBLE);
			agreementDialog.show();
		}else{
			InitActivity.this.finish();
		}
	}
	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, goes to back(), and returning false reports the key as not
		// handled.
		back();
		return false;
	}

	@Override
	protected void onDestroy() {
		hander.removeCallbacks(runable);
		ll_webview.removeAllViews();
		init_webview.destroy();
		super.onDestroy();
	}
	public void showAgreementDialog(){

		agreementDialog.onTextListener(new AgreementDialog.OnContentListener() {
			@Override
			public void onClick(String url) {

				// Tapping a link in the agreement text hides the splash image and opens that URL
				// in the WebView.
				init_img.setVisibility(View.GONE);
				init_webview.loadUrl(url);
				agreementDialog.dismiss();
			}
		});
		agreementDialog.leftClick("暂不使用", new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Declining switches to the confirm dialog; its left button closes the app and its
                // right button reopens the agreement.
                dialog.show();
				agreementDialog.dismiss();
            }
        }).rightClick("同意",new View.OnClickListener(){
			@Override
			public void onClick(View view) {

				// The current time in milliseconds, as a string, goes through
				// MyzxUtil.EncoderByMd5, and the result is stored under "only".
				String str=System.currentTimeMillis()+"";
				String sign= MyzxUtil.EncoderByMd5(str);
				SharedPreferences.Editor editor = sharePre.edit();
				editor.putString("only",sign);
				editor.putString("num", "1");
				// commit writes at once, so "num" is saved as "1" before GuideActivity starts and
				// this screen finishes.
				editor.commit();
				Intent intent = new Intent(InitActivity.this,
						com.jalrator.com.ui.GuideActivity.class);
				startActivity(intent);
				InitActivity.this.finish();
				agreementDialog.dismiss();
			}
		}).show();
	}



}
