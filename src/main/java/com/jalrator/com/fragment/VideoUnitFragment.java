/*
 * Holds one web page in a WebView and, after each page load, calls its canshu function with the
 * seven values stored by initData. It matches VideoComprehensiveFragment except for its layout and
 * view ids. The fields are read only when loading finishes, so initData may come before or after
 * onCreateView as long as it comes before the page completes.
 */
package com.jalrator.com.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.jalrator.com.R;

import org.json.JSONObject;

public class VideoUnitFragment extends Fragment implements View.OnClickListener {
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
    private WebView web_unit;
    private WebSettings webSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        videoUnit = inflater.inflate(R.layout.fragment_video_unit, null);
        //初始化findViewById
        initView(videoUnit);
        return videoUnit;
    }


    @Override
    public void onClick(View v) {

    }

    // 转成安全的JS字符串字面量
    private static String jsString(String value) {
        // null becomes the quoted text "null", and embedded quotes or backslashes are escaped so
        // each argument stays a single JS string.
        return JSONObject.quote(String.valueOf(value));
    }

    private void initView(View videoUnit) {
        web_unit = videoUnit.findViewById(R.id.web_unit);
        web_unit.loadUrl("https://api.video.example/videoApi/vd/spmain_phone.html");
        webSettings = web_unit.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // Images from the network are blocked, while JavaScript, DOM storage and script-opened
        // windows are enabled.
        webSettings.setBlockNetworkImage(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        web_unit.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The arguments are passed in the same order as initData's parameters, which is
                // the order canshu expects.
                web_unit.loadUrl("javascript:canshu(" + jsString(mytyzh) + "," + jsString(lx) + "," + jsString(fid) + "," + jsString(logway) + "," + jsString(bh) + "," + jsString(URLInvSecond) + "," + jsString(UserKeyID) + ");");
                super.onPageFinished(view, url);
            }
        });
    }
}
