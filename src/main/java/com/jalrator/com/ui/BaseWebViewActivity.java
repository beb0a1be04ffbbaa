/*
 * Shows one web page under a title bar with a back button, both taken from the "title" and "url"
 * intent extras. initView wires the button, sets the WebView's zoom, layout and cache options,
 * loads the URL, and then adds the user agent suffix, the clients and the JavaScript and storage
 * settings. onDestroy tears the WebView down.
 */
package com.jalrator.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrator.com.R;

public class BaseWebViewActivity extends Activity implements View.OnClickListener{
	private WebView web;
	private ImageButton backBT;
	private TextView titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_webview_activity);
		initView();
	}
	
	private void initView(){
		backBT = (ImageButton) findViewById(R.id.base_webview_back);
		titleText = (TextView) findViewById(R.id.title_base_webview);
		backBT.setOnClickListener(this);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		titleText.setText(title);
		web = (WebView) findViewById(R.id.base_webview);
		WebSettings webSeting = web.getSettings();
		webSeting.setSupportZoom(false);
		webSeting.setBuiltInZoomControls(false);
		webSeting.setDisplayZoomControls(false);
		webSeting.setLoadsImagesAutomatically(true);
		webSeting.setJavaScriptCanOpenWindowsAutomatically(true);
		// LOAD_NO_CACHE makes every load go to the network instead of reading the WebView cache.
		webSeting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSeting.setUseWideViewPort(true);
		webSeting.setLoadWithOverviewMode(true);

		webSeting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		web.loadUrl(url);
		// Appends ";myty_android" to the WebView's default user agent string.
		web.getSettings().setUserAgentString(web.getSettings().getUserAgentString() + ";myty_android");
		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("jdoe", "finished");
			}
		});
		webSeting.setJavaScriptEnabled(true);
		webSeting.setDomStorageEnabled(true);
		webSeting.setAllowFileAccess(false);
		// Third-party cookies are turned on only for this WebView, which is passed to the call.
		CookieManager.getInstance().setAcceptThirdPartyCookies(web,true);
		web.setWebChromeClient(new WebChromeClient() {
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		// Only the back button is handled; any other id falls through with no action.
		case R.id.base_webview_back:
			finish();
			break;
		}
		
	}
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// web is null only if onDestroy runs before initView has assigned it. removeAllViews runs
		// first, then destroy frees the WebView.
		if(web!=null) {
			web.removeAllViews();
			web.destroy();
		}

	}

}
