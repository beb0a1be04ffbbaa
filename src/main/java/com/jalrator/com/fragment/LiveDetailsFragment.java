/*
 * Shows an HTML detail string in two ways: loaded into a WebView, and converted to styled text
 * with remote images in a TextView. initData must be called before the view is created, because
 * initView reads detail once and renders nothing when it is empty. The TextView path parses the
 * HTML on a new thread, downloading and enlarging each image there. It then hands the Spanned
 * result to handler with what 18, and the callback sets it only if the fragment is still attached.
 */
package com.jalrator.com.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrator.com.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class LiveDetailsFragment extends Fragment {

    private WebView webview;

    private TextView txt_detail;
    private String detail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_details, null);
        initView(view);
        return view;
    }

    public void initView(View view) {
        webview = view.findViewById(R.id.webview);
        txt_detail = view.findViewById(R.id.txt_detail);
        if (!TextUtils.isEmpty(detail)) {
            htmlWebPic(detail);
            loadWab(detail);
        }
    }

    public void initData(String detail) {
        this.detail = detail;
    }


    public void loadWab(String Htmlcontent) {
        if (!isAdded()) return;
        // With a null base URL, relative links and image paths in the HTML have no page to resolve
        // against.
        webview.loadDataWithBaseURL(null, Htmlcontent, "text/html", "utf-8", null);
        WebSettings webSettings = webview.getSettings();
        // SINGLE_COLUMN lays the content out to fit the view width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webview.requestFocus();
    }

    public void htmlWebPic(String webDetail) {
        final String htmlContent = webDetail; // html内容
        new Thread(new Runnable() {
            // Obtained on the calling thread when the Runnable is built; it is filled and sent
            // once, after parsing ends.
            Message msg = handler.obtainMessage();

            @Override
            public void run() {
                // fromHtml calls this synchronously for each img tag, so all downloads happen on
                // this worker thread, one after another.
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
                            // Width below 200 px scales ×4, 200–599 px ×2, otherwise ×1. Example:
                            // 150×100 becomes 600×400, and 400×300 becomes 800×600.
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
                        // After a malformed URL or an IO error, drawable is still null here and is
                        // treated like a non-image.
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

    /**
     * 　用于智能显示图片
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The result is dropped if the fragment detached while the images loaded.
            if (!isAdded()) return false;

            if (msg.what == 18) {
                txt_detail.setText((Spanned) msg.obj);
            }
            return false;
        }
    };

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment, so
     * handleMessage and the TextView update run there.
     */
    private Handler handler = new Handler(callback);
}
