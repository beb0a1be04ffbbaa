/*
 * Shows the host activity's course description as styled text with remote images. The host must be
 * a PlayVideoSmallSocketActivity, because onCreateView casts getActivity() to it and setDetail
 * reads its courseDescription. htmlWebPic parses that HTML on a new thread, downloading and
 * scaling each image there. It posts the Spanned result to handler with what 18, and the callback
 * sets it on the TextView only while the fragment is attached.
 */
package com.jalrator.com.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalrator.com.R;
import com.jalrator.com.onlineplay.PlayVideoSmallSocketActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class SmallSocketDetailsFragment extends Fragment implements View.OnClickListener {
    private PlayVideoSmallSocketActivity activity;
    private TextView small_socket_details_tv;
    private Context mContext;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (PlayVideoSmallSocketActivity) getActivity();
        mContext = getContext();
        // 实例化布局
        View view = inflater.inflate(R.layout.fragment_small_socket_details, null);
        small_socket_details_web = (WebView) view.findViewById(R.id.small_socket_details_web);
        small_socket_details_tv = (TextView) view.findViewById(R.id.small_socket_details_tv);
        // Runs each time the view is created, so every recreation starts a new parse and new image
        // downloads.
        setDetail();
        return view;
    }

    /***
     * 课程详情
     * **/
    public void setDetail() {
        // courseDescription is read at this moment; later changes on the activity show only after
        // the view is recreated.
        htmlWebPic(activity.courseDescription);


    }

    private WebView small_socket_details_web;

    Gson gson = new Gson();

    /**
     * 页面创建好后调用
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    public void init(View view) {
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * 　用于智能显示图片
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The result is dropped if the fragment detached during the downloads.
            if (!isAdded()) return false;

            if (msg.what == 18) {
                small_socket_details_tv.setText((Spanned) msg.obj);
            }
            return false;
        }
    };

    /**
     * Handler(Callback) uses the Looper of the thread that constructs the fragment, so the
     * TextView is updated on that thread.
     */
    private Handler handler = new Handler(callback);

    public void htmlWebPic(String webDetail) {
        final String htmlContent = webDetail; // html内容
        new Thread(new Runnable() {
            // Obtained on the calling thread when the Runnable is constructed; it is filled and
            // sent once, after parsing.
            Message msg = handler.obtainMessage();

            @Override
            public void run() {
                // fromHtml calls this synchronously for each image tag, so downloads run one after
                // another on this worker thread.
                Html.ImageGetter imgGetter = new Html.ImageGetter() {
                    public Drawable getDrawable(final String source) {
                        Drawable drawable = null;
                        try {
                            URL url = new URL(source);
                            try (InputStream stream = url.openStream()) {
                                drawable = Drawable.createFromStream(stream, null);
                            }
                            // Content that is no image decodes to null; fromHtml shows a placeholder then.
                            if (drawable == null) {
                                return null;
                            }
                            // 根据Drawable实际宽高进行拉伸
                            int proportion = 1;
                            // Width below 200 px scales ×4, below 600 px ×2, otherwise ×1.
                            // Example: 599×300 becomes 1198×600, while 600×300 stays 600×300.
                            if (drawable.getIntrinsicWidth() < 200) {
                                proportion = 4;
                            } else if (drawable.getIntrinsicWidth() < 600) {
                                proportion = 2;
                            }
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * proportion,
                                    drawable.getIntrinsicHeight() *
                                            proportion);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // drawable is still null here after a malformed URL or a read failure;
                        // both are only logged.
                        return drawable;
                    }
                };
                Spanned spanned = Html.fromHtml(htmlContent, imgGetter, null);
                msg.what = 18;
                msg.obj = spanned;
                handler.sendMessage(msg);
            }
        }).start();
    }


    public void showToast(final String message) {
        // The toast is skipped while the host activity is finishing.
        if (!getActivity().isFinishing()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Whole seconds now, truncated from milliseconds, plus Apart. Example: 12,345,999 ms with
     * Apart −5 gives 12,345 − 5 = 12,340.
     */
    public long getDateDd(int Apart) {
        Date dd = new Date();
        return dd.getTime() / 1000 + Apart;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static long lastClickTime;

    @Override
    public void onStop() {
        super.onStop();
    }

    private final static int MIN_CLICK_DELAY_TIME = 1500;

}
