/*
 * Shows a web page in a WebView and, each time a page finishes loading, calls the page's canshu
 * JavaScript function with seven values given through initData. The values are read when the load
 * finishes, not when the view is built. Calling initData before the page is done therefore still
 * delivers them, and a value left unset arrives as the string "null".
 */
package com.jalrator.com.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrator.com.R;

import org.json.JSONObject;

public class VideoComprehensiveFragment extends Fragment implements View.OnClickListener {
    private View videocomrehensive;
    private WebView web_comprehensive;
    private WebSettings webSettings;
    private TextView topic_name;
    private String mytyzh;
    private String lx;
    private String fid;
    private String logway;
    private String bh;
    private String URLInvSecond;
    private String UserKeyID;

    public void initData(String mytyzh, String lx, String fid, String logway, String bh, String URLInvSecond, String UserKeyID) {
        this.mytyzh = mytyzh;
        this.lx = lx;
        this.fid = fid;
        this.logway = logway;
        this.bh = bh;
        this.URLInvSecond = URLInvSecond;
        this.UserKeyID = UserKeyID;
    }

    private View videoUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        videocomrehensive = inflater.inflate(R.layout.fragment_video_comprehensive, null);
        //初始化findViewById
        initView(videocomrehensive);
        return videocomrehensive;
    }


    @Override
    public void onClick(View v) {

    }

    // 转成安全的JS字符串字面量
    private static String jsString(String value) {
        // String.valueOf turns null into "null". JSONObject.quote then wraps the text in double
        // quotes and escapes quotes and backslashes, so ab"c becomes "ab\"c" and cannot end the
        // literal early.
        return JSONObject.quote(String.valueOf(value));
    }

    private void initView(View videocomrehensive) {
        web_comprehensive = videocomrehensive.findViewById(R.id.web_comprehensive);
        web_comprehensive.loadUrl("https://api.video.example/videoApi/vd/spmain_phone.html");
        webSettings = web_comprehensive.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // Network images are not loaded, while the page's own scripts, DOM storage and
        // script-opened windows are allowed.
        webSettings.setBlockNetworkImage(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        web_comprehensive.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The seven arguments are joined in a fixed order, and the page's canshu function
                // must take them in that same order.
                web_comprehensive.loadUrl("javascript:canshu(" + jsString(mytyzh) + "," + jsString(lx) + "," + jsString(fid) + "," + jsString(logway) + "," + jsString(bh) + "," + jsString(URLInvSecond) + "," + jsString(UserKeyID) + ");");
                super.onPageFinished(view, url);
            }
        });
    }
}
