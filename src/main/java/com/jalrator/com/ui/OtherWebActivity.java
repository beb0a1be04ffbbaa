/*
 * Hosts a web page in an embedded WebView and bridges it to native features: location, photo
 * picking and cropping, sharing, dialing, PDF viewing and back navigation. onCreate reads the
 * address from the intent, and webInit configures the WebView, loads the page and installs the
 * clients that route links and downloads. Page scripts call into JsInterface under the name
 * "JsInterface". Image requests there check permissions, show a bottom popup, and pass camera or
 * gallery results through onActivityResult into UCrop, whose output file is Base64-encoded and
 * handed back to a page function chosen by isJournal. Location flows through XXlocation and
 * locationAddress, which store results in static fields of MytyApplication and push them to the
 * page with javascript: URLs.
 */
package com.jalrator.com.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.jalrator.com.R;
import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.dialog.ConfimDialog;
import com.jalrator.com.share.UmengShareUtils;
import com.jalrator.com.ui.pdf.PdfActivity;
import com.jalrator.com.util.BaseUtil;
import com.jalrator.com.util.CameraUtils;
import com.jalrator.com.util.Common;
import com.jalrator.com.util.LocationManagerUtils;
import com.jalrator.com.util.MyWebSettings;
import com.jalrator.com.util.TakePhotoConfig;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity around one WebView; its fields carry state between a bridge call, the popup, the crop
 * screen and onActivityResult, so they are written before the next step reads them.
 */
public class OtherWebActivity extends FragmentActivity {

	/**
	 * Bound by ButterKnife in onCreate and set to null in onDestroy; onResume and myBack check for
	 * null before using it.
	 */
	@BindView(R.id.webView)
	public WebView web;
	/**
	 * Intent extra key for the page address; onCreate reads it, and webInit decides from its
	 * content how to load it.
	 */
	public static final String WebURL = "WebURL";
	private String url;
	private WebSettings webSettings;
	/**
	 * When true, onRestart reloads the page once and clears the flag.
	 */
	private boolean isRefresh = false;
	/**
	 * Chooses the page function that receives the image and the UCrop size limits; getJournalImg
	 * sets it true, the gethponeImg bridge methods set it false.
	 */
	private boolean isJournal=false;
	private String fid;
	/**
	 * Passed to UCrop as the circular dimmed layer; the bridge methods set it false only when the
	 * page sends the token "false".
	 */
	public boolean crop = true;
	/**
	 * Tag sent by the page and echoed back as the second argument with the image; if it is empty,
	 * the popup is not shown even when all permissions are granted.
	 */
	private String camera;
	public static final int REQUESTCODE_PICK = 2;        // 相册选图标记
	public static final int REQUESTCODE_CUTTING = 4;     // 图片裁切标记
	/**
	 * Photo target returned by CameraUtils.takePhoto for request code 6; onActivityResult crops
	 * from it when the camera returns.
	 */
	public Uri uriPhoto;
	/**
	 * Path of the file the crop writes: a timestamped .png from startPhotoUCrop or a fixed name
	 * from startPhotoZoom. After a UCrop result it is decoded, sent to the page and deleted.
	 */
	public String outPath;
	/**
	 * File-chooser callbacks stored by the WebChromeClient below.
	 */
	private ValueCallback<Uri> mUploadMsg;
	private ValueCallback<Uri[]> mUploadCallbackAboveL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ButterKnife.bind(this);
		Common.setStatusBar(this);
		// Either extra may be absent; with a null url, webInit configures the WebView but loads
		// nothing.
		url = getIntent().getStringExtra(WebURL);
		fid = getIntent().getStringExtra("fid");
		webInit();
		// Location is requested at start only when no address is cached in the app-wide static
		// field; otherwise onPageFinished pushes the cached values.
		if (MytyApplication.address == null) {
			XXlocation();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isRefresh) {
			isRefresh = false;
			web.reload();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes JavaScript timers; the null check matters because onDestroy clears the field.
		if (web != null)
			web.resumeTimers();
	}

	private PopupWindow mPop;

	/**
	 * Full-width popup, 400 px high, focusable so taps outside dismiss it, anchored to the bottom
	 * of the WebView. Each option dismisses it after starting its activity.
	 */
	private void showPopWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.take_round_photo_pop_window, null);
		int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		mPop = new PopupWindow(contentView, width, 400, true);
		TextView take_round_photo_pop_window_camera = contentView.findViewById(R.id.take_round_photo_pop_window_camera);
		TextView take_round_photo_pop_window_albums = contentView.findViewById(R.id.take_round_photo_pop_window_albums);
		TextView take_round_photo_pop_window_cancel = contentView.findViewById(R.id.take_round_photo_pop_window_cancel);

		take_round_photo_pop_window_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 6 is the case in onActivityResult that crops uriPhoto.
				uriPhoto = CameraUtils.takePhoto(OtherWebActivity.this, 6);
				mPop.dismiss();
			}
		});
		take_round_photo_pop_window_albums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked image's content URI returns in data under REQUESTCODE_PICK.
				Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intentPick, REQUESTCODE_PICK);
				mPop.dismiss();
			}
		});
		take_round_photo_pop_window_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
		mPop.showAtLocation(web, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Only RESULT_OK results are handled. A normal round trip is code 6 or REQUESTCODE_PICK, then
	 * startPhotoUCrop, then UCrop.REQUEST_CROP, which decodes outPath, Base64-encodes it and calls
	 * the page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// The Base64 text sits inside single quotes in the javascript: URL. If the file
				// fails to decode, the page gets nothing and the file is left in place; it is
				// deleted only after a successful send.
				case UCrop.REQUEST_CROP:
					String base64=null;
					if (!TextUtils.isEmpty(outPath)) {
						Bitmap bitmap = BitmapFactory.decodeFile(outPath);
						if (bitmap != null) {
							base64= BaseUtil.bitmapToBase64(bitmap);
							if(isJournal){
								web.loadUrl("javascript:app.get_imgurl('"+base64+"','"+camera+"')");
							}else {
								web.loadUrl("javascript:setphoneImg('" + base64 +"','"+ camera+"')");
							}
							if (!TextUtils.isEmpty(outPath)) {
								File file=new File(outPath);
								if(file.exists()){
									file.delete();
								}
							}
						}
					}
					break;
				// Result of the system crop started by startPhotoZoom; delivered the same way, but
				// its fixed-name output file is kept and overwritten next time.
				case REQUESTCODE_CUTTING:
					if (!TextUtils.isEmpty(outPath)) {
						Bitmap bitmap = BitmapFactory.decodeFile(outPath);
						if (bitmap != null) {
							String base642 = null;
							base642 = BaseUtil.bitmapToBase64(bitmap);
							if(isJournal){
								web.loadUrl("javascript:app.get_imgurl('"+base642+"','"+camera+"')");
							}else {
								web.loadUrl("javascript:setphoneImg('" + base642 +"','"+ camera+"')");
							}
						}
					}
					break;
				case REQUESTCODE_PICK:
					// The picker returned no URI, so nothing is cropped or sent.
					if (null == data || data.getData() == null) {
						return;
					}
					startPhotoUCrop(data.getData());
					break;
				// Matches the request code passed to CameraUtils.takePhoto in showPopWindow.
				case 6:
					if (uriPhoto == null ) {
						return;
					}
					startPhotoUCrop(uriPhoto);
					break;
				case UCrop.RESULT_ERROR:
					Toast.makeText(this,"剪切异常",Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Must run after ButterKnife.bind, since it dereferences web immediately.
	 */
	public void webInit() {
		webSettings = web.getSettings();
		// Registered before any load so the first page can already reach the bridge.
		web.addJavascriptInterface(new JsInterface(), "JsInterface");
		MyWebSettings.MainInitWebSettings(web);
		if (!TextUtils.isEmpty(url)) {
			if (url.indexOf("http") > -1 || url.indexOf("www.") > -1) {
				web.loadUrl(url);
			} else {
				if (url.indexOf("file:///android_asset/") > -1) {
					web.loadUrl(url);
				} else {
					web.loadUrl("file:///android_asset/www/" + url);
				}
			}
		}
		// Cache mode is chosen once here. Online uses normal HTTP caching; offline serves only
		// cached content, so pages never cached fail to load.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isAvailable();
		if (isConnected) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}

		// Remote debugging follows the app's debuggable flag; this static call applies to every
		// WebView in the process.
		WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		// 不允许混合内容加载
		webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath() + "/webviewCache.db";
		Log.i("caohai", "appCachePath:" + appCachePath);
		// The app cache path is set only below API 28.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			File apppath = getDatabasePath(appCachePath);
			webSettings.setAppCachePath(apppath.getPath());
		}
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (OtherWebUrl.isOwn(request.getUrl().toString(), url)) {
					web.loadUrl(request.getUrl().toString());
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
					} catch (Exception e) {
					}
				}
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(web.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				web.loadUrl("javascript:getParam('" + MytyApplication.jd + "','" + MytyApplication.wd + "')");
				web.loadUrl("javascript:getaddress('" + MytyApplication.address + "')");
				web.loadUrl("javascript:getDeviceInfo('" + MytyApplication.device_info + "')");
				// indexOf > 0 requires the name past position 0, which holds for any full URL.
				// Reaching the named login or list page closes this activity, and the kb index
				// page asks for location again.
				if (url.indexOf("myxs.html") > 0 || url.indexOf("MytyLogin.html") > 0) {
					finish();
				}else if (url.indexOf("H5_myzg_kbindex.html") > 0){
					XXlocation();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

		});
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Third-party cookies are accepted for this WebView.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptThirdPartyCookies(web, true);
		//        用于点击下载链接
		web.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// The download URL is handed to whichever app handles ACTION_VIEW; the mime type
				// and size are not used.
				Uri webUrl = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, webUrl);
				startActivity(intent);
			}
		});
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				mUploadCallbackAboveL = filePathCallback;
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			// Each openFileChooser overload stores the single-URI callback in mUploadMsg.
			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
				mUploadMsg = valueCallback;
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				mUploadMsg = valueCallback;
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				mUploadMsg = valueCallback;
			}
		});
	}
	public class JsInterface {
		long lastClickTime1 = 0;
		long MIN_CLICK_DELAY_TIME1 = 5000;
		@JavascriptInterface
		public void ToPayActivity(String url) {
		}

		@JavascriptInterface
		public void pageBack() {
			finish();
		}

		/**
		 * Steps back in WebView history when possible, otherwise closes the activity; the null
		 * check covers calls after onDestroy.
		 */
		@JavascriptInterface
		public void myBack() {
			if (web == null) return;
			web.post(new Runnable() {
				@Override
				public void run() {
					if (web.canGoBack()) {
						web.goBack();
					} else {
						finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void newShare(String ShareTitle, String ImgSrc, String penStr, String code, String shareData) {
			new UmengShareUtils(OtherWebActivity.this, code, penStr, shareData, ImgSrc, ShareTitle).share();
		}

		@JavascriptInterface
		public void Sharelearn(String weixin, String ImgSrc, String clickCode, String penStr, String shareData) {
			new UmengShareUtils(OtherWebActivity.this, shareData, penStr, clickCode, ImgSrc).sharepPlatform(weixin);
		}

		@JavascriptInterface
		public void share_zx(String authorName, String imgSrc, String penStr, String code, String shareData, String shareTitle, String ld_num, String source_id, String ld_title, String ImgSrc) {
			new UmengShareUtils(OtherWebActivity.this, authorName, imgSrc, penStr, code, shareData, shareTitle, ld_title, ImgSrc).share();
		}

		/**
		 * Returns the package name to the caller at once and also pushes it to the page's
		 * setBackName on the UI thread.
		 */
		@JavascriptInterface
		public String getBackName() {
			try {
				web.post(new Runnable() {
					@Override
					public void run() {
						web.loadUrl("javascript:setBackName('" + getPackageName() + "')");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getPackageName();
		}

		/**
		 * Moves the permission request to the UI thread because it may show system dialogs; the
		 * argument is not read.
		 */
		@JavascriptInterface
		public void reqAddress(String data) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					XXlocation();
				}
			});
		}

		/**
		 * An empty or null source shows a toast instead of opening PdfActivity.
		 */
		@JavascriptInterface
		public void showPDF(String showPDF_src) {
			if (TextUtils.isEmpty(showPDF_src)) {
				showToast("PDF地址异常");
			} else {
				Intent intent = new Intent(OtherWebActivity.this, PdfActivity.class);
				intent.putExtra("FileURl", showPDF_src);
				OtherWebActivity.this.startActivity(intent);
			}

		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(OtherWebActivity.this, toast, Toast.LENGTH_LONG).show();
		}

		/**
		 * ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
		 * call permission is needed.
		 */
		@JavascriptInterface
		public void callPhone(final String phone) {
			ConfimDialog dialog = new ConfimDialog(OtherWebActivity.this, "是否确定呼叫手机号：" + phone);
			dialog.leftClick("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.rightClick("呼叫", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + phone));
					OtherWebActivity.this.startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		/**
		 * Passes the four page strings as extras to AttendanceActivity.
		 */
		@JavascriptInterface
		public void getSignDaKai(String emp_keyId, String sign_ip, String device_info, String url_port) {
			Intent intent = new Intent(OtherWebActivity.this, AttendanceActivity.class);
			intent.putExtra("emp_keyid", emp_keyId);
			intent.putExtra("sign_ip", sign_ip);
			intent.putExtra("device_info", device_info);
			intent.putExtra("url_port", url_port);
			OtherWebActivity.this.startActivity(intent);
		}


		/**
		 * The token "false" turns cropping off; any other value, null included, turns it on.
		 * camera and isJournal are set first because the popup and onActivityResult read them
		 * later.
		 */
		@JavascriptInterface
		public void getJournalImg(String camera, String token) {
			if (TextUtils.equals(token, "false")) {
				crop=false;
			} else {
				crop=true;
			}
			OtherWebActivity.this.camera=camera;
			isJournal=true;
			gethponeImg();
		}

		/**
		 * Same as getJournalImg, but the image goes to setphoneImg with the 1:1, 400 px crop.
		 */
		@JavascriptInterface
		public void gethponeImg(String camera,String token) {
			if (TextUtils.equals(token, "false")) {
				crop=false;
			} else {
				crop=true;
			}
			OtherWebActivity.this.camera=camera;
			isJournal=false;
			gethponeImg();
		}

		/**
		 * toHome and to_home behave the same; the isFinishing check avoids a second finish.
		 */
		@JavascriptInterface
		public void toHome() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!isFinishing()){
						finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void to_home() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!isFinishing()){
						finish();
					}
				}
			});
		}


		/**
		 * Shows a toast, then closes the activity unless it is already finishing.
		 */
		@JavascriptInterface
		public void toFinish() {
			showToast("ssefe");
			if(!isFinishing()){
				finish();
			}
		}

		/**
		 * The one-argument form always enables the crop flag.
		 */
		@JavascriptInterface
		public void gethponeImg(String camera) {
			crop=true;
			OtherWebActivity.this.camera=camera;
			isJournal=false;
			gethponeImg();
		}

		/**
		 * Not annotated, so page scripts cannot call it; the bridge methods use it after setting
		 * camera.
		 */
		public void gethponeImg() {
			List<String> permissions = new ArrayList<>();
			permissions.add(Manifest.permission.CAMERA);
			// API 33 and up: camera plus three READ_MEDIA permissions. API 30–32: camera plus read
			// storage. Below that: camera plus read and write storage.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//Android13.0
				permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
				permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
				permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//Android11
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			} else {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			XXPermissions.with(OtherWebActivity.this)
					.permission(permissions)
					.request(new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions, boolean all) {
							// The popup appears only when every permission is granted and camera
							// is non-empty; a partial grant just shows a toast.
							if (all) {
								if (TextUtils.isEmpty(camera)) return;
								showPopWindow();
							} else {
								Toast.makeText(OtherWebActivity.this, "摄像头权限受限，部分权限未正常授予", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onDenied(List<String> permissions, boolean never) {
							// never means the user has blocked the request for good, so a dialog
							// offers the app's permission settings.
							if (never) {
								Toast.makeText(OtherWebActivity.this, "摄像头拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
								ConfimDialogT("摄像头权限受限，是否跳转到应用权限设置", permissions);
							} else {
								Toast.makeText(OtherWebActivity.this, "获取权限失败，无法获得相机和文件读取权限，", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}

		/**
		 * Lets the page close the soft keyboard.
		 */
		@JavascriptInterface
		public void hideFromWind() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(web.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Starts the system crop intent with a fixed output name in the external cache, a 1:1 aspect
	 * and 300 x 300 output; the result returns as REQUESTCODE_CUTTING.
	 */
	public void startPhotoZoom(Uri uri) {
		outPath = TakePhotoConfig.getExternalCacheDir(getApplicationContext()) + TakePhotoConfig.photoSaveName;
		Intent intent = new Intent("com.android.camera.action.CROP");
		File file = new File(outPath);
		// Creates the cache folder so the crop can write its output file.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Uri outUri = null;
		outUri = Uri.fromFile(new File(outPath));
		intent.putExtra("noFaceDetection", false); // no face detection 为false
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "false");
		intent.putExtra("circleCrop", "false");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}


	/**
	 * Writes each crop to a new file named by the current milliseconds plus ".png", e.g.
	 * "<millis>.png" in the external cache, so repeated picks never reuse a file.
	 */
	public void startPhotoUCrop(Uri uri) {
		outPath = TakePhotoConfig.getExternalCacheDir(getApplicationContext()) +String.valueOf(System.currentTimeMillis())+".png";
		Uri outUri = null;
		outUri = Uri.fromFile(new File(outPath));
		UCrop.Options options = new UCrop.Options();
		options.setAllowedGestures(UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);
		options.setToolbarTitle("移动和缩放");
		options.setCropGridStrokeWidth(1);//网格线
		options.setCropFrameStrokeWidth(2);
		options.setMaxScaleMultiplier(4);
        options.setHideBottomControls(false);
		options.setShowCropGrid(false);
		options.setShowCropFrame(false);
        // The crop flag from the page only switches the circular overlay on or off.
        options.setCircleDimmedLayer(crop);
        options.setMaxBitmapSize(300);
		options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
		options.setDimmedLayerColor(Color.parseColor("#AA000000"));
		options.setToolbarColor(Color.parseColor("#000000"));
		options.setStatusBarColor(Color.parseColor("#000000"));
		options.setCropGridColor(Color.parseColor("#ffffff"));
		options.setCropFrameColor(Color.parseColor("#ffffff"));
		// Journal mode allows any aspect, with results up to 1000 x 1000. Otherwise the crop is
		// fixed to 1:1 and capped at 400 x 400.
		if(isJournal){
			UCrop.of(uri, outUri)
					.withMaxResultSize(1000,1000)//宽高
					.withOptions(options)
					.start(this);
		}else {
			UCrop.of(uri, outUri)
					.withAspectRatio(1, 1)
					.withMaxResultSize(400,400)
					.withOptions(options)
					.start(this);
		}
	}

	/**
	 * Two-button prompt; confirming opens the app's permission settings for the given permissions.
	 */
	public void ConfimDialogT(String message, List<String> permissions) {
		ConfimDialog confim = new ConfimDialog(this, message);
		confim.leftClick("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confim.dismiss();
			}
		}).rightClick("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// XXPermissions opens the settings page for exactly the permissions that were
				// denied.
				XXPermissions.startPermissionActivity(OtherWebActivity.this, permissions);
				confim.dismiss();
			}
		}).show();
	}

	/**
	 * Back key handling. With history: the three named account pages step back, an original URL
	 * containing MytyLogin.html closes the activity, and anything else steps back. Without history
	 * it closes. For example, with history on a MytyLogin.html original URL that is none of the
	 * three pages, the activity finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//如果返回键按下
			String url = web.getOriginalUrl();
			Log.i("caohai", "url:" + url);
			String web_url = web.getUrl();
			// web_url and url can be null before any page has loaded.
			if (web.canGoBack()) {
				if (web_url.indexOf("conceal.html") != -1 || web_url.indexOf("register.html") != -1 || web_url.indexOf("mrsgetpass.html") != -1) {
					web.goBack();
				} else if (url.indexOf("MytyLogin.html") != -1) {
					finish();
				} else {
					web.goBack();
				}
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Requests fine and coarse location together.
	 */
	public void XXlocation() {
		List<String> permissions = new ArrayList<>();
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		XXPermissions.with(OtherWebActivity.this)
				.permission(permissions)
				.request(new OnPermissionCallback() {
					@Override
					public void onGranted(List<String> permissions, boolean all) {
						// Only a full grant starts locationAddress; a partial grant just shows a
						// toast.
						if (all) {
							locationAddress();
						} else {
							Toast.makeText(OtherWebActivity.this, "获取权限成功，部分权限未正常授予", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onDenied(List<String> permissions, boolean never) {
						if (never) {
							Toast.makeText(OtherWebActivity.this, "定位、被拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(OtherWebActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
						}
						// Any denial, permanent or not, also opens the system location settings.
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
	}

	/**
	 * Registers callbacks on the LocationManagerUtils singleton; each result is stored in
	 * MytyApplication statics and pushed to the page.
	 */
	public void locationAddress() {
		LocationManagerUtils.getInstance(OtherWebActivity.this).setAddressCallback(new LocationManagerUtils.AddressCallback() {
			@Override
			public void onGetAddress(Address address) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MytyApplication.city = address.getLocality();
							// getAddressLine returns null past the last line, which ends the loop.
							// Each line is sent to the page in turn, so with lines "A" and "B" the
							// page gets A then B, and B stays cached.
							for (int i = 0; address.getAddressLine (i) != null; i++) {
								MytyApplication.address=address.getAddressLine(i);
								web.loadUrl("javascript:getaddress('" + MytyApplication.address + "')");
							}
					}
				});
			}

			@Override
			public void onGetLocation(double jd, double wd) {
				MytyApplication.jd = jd;
				MytyApplication.wd = wd;
				web.loadUrl("javascript:getParam('" + MytyApplication.jd + "','" + MytyApplication.wd + "')");
			}

			@Override
			public void onSatellites(String satellites) {

			}
		});
	}

    /**
     * Tells the page to run logoutClear, detaches and destroys the WebView, and clears the field
     * before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (web != null) {
            web.loadUrl("javascript:logoutClear()");
            removeSelfFromParent(web);
            if (web.getParent() != null)
                ((ViewGroup) web.getParent()).removeView(web);
            web.removeAllViews();
            web.destroy();
            web = null;
        }
        super.onDestroy();
    }
    /**
     * Removes a view from its ViewGroup parent; does nothing for null or a parent that is not a
     * ViewGroup.
     */
    public static void removeSelfFromParent(View child) {
        if (child != null) {
            ViewParent parent = child.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(child);
            }
        }
    }
}
