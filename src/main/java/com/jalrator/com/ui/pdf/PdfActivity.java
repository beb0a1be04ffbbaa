/*
 * Shows a PDF whose URL arrives in the intent extra URLKEY, keeping a copy under the MeiYue folder
 * on external storage. onCreate sets the save folder, then getPdf asks for storage permissions by
 * API level. Once every permission is granted, inspectPDFFile checks the URL and renders a cached
 * copy if one exists; otherwise pdfFileDown fetches it on a background AsyncTask and calls
 * inspectPDFFile again on success. The download loop and onDestroy share interceptFlag and
 * asyncTask, so closing the screen stops an unfinished download and deletes its partial file.
 */
package com.jalrator.com.ui.pdf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.jalrator.com.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述     PDF 预览
 */
public class PdfActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Held so callbacks can show toasts; onDestroy sets it to null.
     */
    private Context mContext;
    private ImageView pdf_back_img;
    private TextView pdf_title_txt;
    private TextView pdf_content;
    private PDFView pdfview;


    /**
     * Written by both inspectPDFFile and the download task. It keeps the leading slash, so
     * savePath + PDFName + ".pdf" is a path inside the save folder.
     */
    private String PDFName;
    //解析地址
    private String PDFurl;
    //保存地址
    private String savePath;
    /**
     * Percent of the reported content length written so far, updated on the worker thread after
     * each read.
     */
    private int progress;
    public static final String URLKEY = "FileURl";
    public static final String URLTITLe = "FileTITLE";
    /**
     * Holds only the download task, so onDestroy can cancel it.
     */
    private AsyncTask asyncTask;
    /**
     * Set on the main thread in onDestroy and read by the download loop on the worker thread after
     * each chunk.
     */
    private boolean interceptFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // savePath must be set before getPdf, because the permission callback may reach
        // inspectPDFFile, which builds every path from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        mContext = this;
        initView();
        PDFurl = getIntent().getStringExtra(URLKEY);
        savePath = Environment.getExternalStorageDirectory().getPath() + "/MeiYue";
        getPdf(PDFurl);
    }

    private void getPdf(String url) {
        List<String> permissionList = new ArrayList<>();
        // API 33 and up asks for the three media permissions, 30 to 32 for all-files access, and
        // older versions for external read and write.
        if (Build.VERSION.SDK_INT >= 33) {
            permissionList.add("android.permission.READ_MEDIA_AUDIO");
            permissionList.add("android.permission.READ_MEDIA_VIDEO");
            permissionList.add("android.permission.READ_MEDIA_IMAGES");
        } else if (Build.VERSION.SDK_INT >= 30) {
            permissionList.add("android.permission.MANAGE_EXTERNAL_STORAGE");
        } else {
            permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
            permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        XXPermissions.with(this)
                .permission(permissionList)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is false when only some permissions were granted; nothing is loaded
                        // then.
                        if (all) {
                            inspectPDFFile(url);
                        } else {
                            Toast.makeText(mContext, "摄像头权限受限，部分权限未正常授予", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never is true when the library reports the denial as permanent, so the
                        // user must grant it in system settings.
                        if (never) {
                            Toast.makeText(mContext, "摄像头拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "获取权限失败，无法获得相机和文件读取权限，", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 判断url是否是pdf格式
     *
     * @param url
     */
    public void inspectPDFFile(String url) {
        // An empty URL, a URL with no slash, or one with no ".pdf"/".PDF" anywhere returns
        // silently, with no message and no download.
        if (TextUtils.isEmpty(url) || url.lastIndexOf("/") == -1) {
            return;
        } else if (url.lastIndexOf(".pdf") == -1 && url.lastIndexOf(".PDF") == -1) {//判断是否是PDF文档
            return;
        } else {
            // For a URL ending in /docs/report.pdf, this takes the text from the last slash up to
            // the last dot, "/report", so the file becomes savePath + "/report.pdf".
            PDFName = url.substring(url.lastIndexOf("/"), url.lastIndexOf("."));
        }
        File fileJia = new File(savePath);
        if (!fileJia.exists()) {
            // mkdir creates only the last folder level; its parent is the external storage root.
            fileJia.mkdir();
        }
        File file = new File(savePath + PDFName + ".pdf");
        // A cached file is rendered at once. Otherwise the download task runs and comes back here
        // through onPostExecute.
        if (file.exists()) {
            // Also reached from onPostExecute after a download, when the activity may already be
            // closing.
            if (isFinishing()) {
                return;
            }
            pdfview.setVisibility(View.VISIBLE);
            pdfview.fromFile(file)
                    .enableAnnotationRendering(true)
                    .swipeHorizontal(false)
                    .spacing(10)
                    .enableAntialiasing(true)
                    .onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            Toast.makeText(mContext, page + " / " + pageCount, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            Toast.makeText(mContext, "PDF显示出现异常", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .load();
        } else {
            pdfFileDown(url);
        }
    }

    public void pdfFileDown(String urlpdf) {
        // doInBackground writes the body to the file on a worker thread. onPostExecute then runs
        // on the main thread, but only if the task was not cancelled.
        asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                File fileJia = new File(savePath);
                if (!fileJia.exists()) {
                    fileJia.mkdir();
                }
                // Same name derivation as in inspectPDFFile, so both build the same file path.
                PDFName = urlpdf.substring(urlpdf.lastIndexOf("/"), urlpdf.lastIndexOf("."));
                File file = new File(savePath + PDFName + ".pdf");
                InputStream inputStream = null;
                FileOutputStream output = null;
                // Set once the whole body is written; a file left short is removed below, so a
                // later open downloads it again.
                boolean complete = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(urlpdf).openConnection();
                    connection.connect();
                    // Returns -1 when the server sends no length.
                    int fileLength = connection.getContentLength();
                    inputStream = connection.getInputStream();
                    output = new FileOutputStream(file);
                    byte[] data = new byte[1024];
                    int count;
                    int total = 0;
                    // 写入当前块后再检查是否中断下载
                    do {
                        // read returns -1 at the end of the stream. That ends the loop and marks
                        // the download complete.
                        count = inputStream.read(data);
                        total += count;
                        progress = (int) ((total / (float) fileLength) * 100);
                        if (count <= 0) {
                            complete = true;
                            break;
                        }
                        output.write(data, 0, count);
                    } while (!interceptFlag);
                } catch (FileNotFoundException | MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Covers both a thrown exception and a loop stopped by interceptFlag.
                    if (!complete) {
                        file.delete();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A failed download leaves no file, and the check would only start it again.
                if (!new File(savePath + PDFName + ".pdf").exists()) {
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
                // Re-enters the check, which now finds the file and renders it.
                inspectPDFFile(urlpdf);
            }
        }.execute();
    }


    /**
     * @description:给定一个url 从服务端下载一个文件
     */
    public void downPDF(String urlpdf) {
        final InputStream[] inputStream = new InputStream[1];
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(urlpdf).openConnection();
                    connection.connect();
                    connection.getContentLength();
                    inputStream[0] = connection.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (isFinishing()) {
                    return;
                }
                pdfview.fromStream(inputStream[0])
                        .enableAnnotationRendering(true)
                        .load();

            }
        }.execute();
    }

    /**
     * 点击事件数据
     */
    @Override
    public void onClick(View view) {
        // Only the back image has this listener, so it is the only case handled.
        switch (view.getId()) {
            case R.id.pdf_back_img:
                finish();
                break;
        }
    }

    //数据加载提示
    public void Loading() {

    }

    /**
     * 初始化控件
     */
    public void initView() {
        pdf_back_img = findViewById(R.id.pdf_back_img);
        pdf_title_txt = findViewById(R.id.pdf_title_txt);
        pdf_content = findViewById(R.id.pdf_content);
        pdfview = findViewById(R.id.pdfview);
        pdf_back_img.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so the loop stops after its current chunk. cancel(true) also
        // interrupts the worker thread, and a cancelled task skips onPostExecute.
        interceptFlag = true;
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }
        super.onDestroy();
        // Cleared after super.onDestroy. A callback still pending after this point would get a
        // null context.
        mContext = null;

    }
}
