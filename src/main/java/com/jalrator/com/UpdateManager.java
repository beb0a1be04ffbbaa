/*
 * Shows the server's update notice and, if the user accepts, downloads the APK on a worker thread
 * and hands the saved file to the system installer. checkUpdateInfo builds the dialog from the
 * constructor's fields. Its positive button calls download, whose main-looper handler waits for
 * DownLoadFile's result message and then either calls install or reports the failure.
 */
package com.jalrator.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.client.DownLoadFile;
import com.jalrator.com.ui.video.FloatVideoActivity;

import java.io.File;

/**
 * The update dialog: shows the new version's info; "update" downloads the APK and opens the
 * installer. A forced update ("1") leaves no way to skip it: after a failed download it shows again.
 */
public class UpdateManager {
    private static final String APK_NAME = "update.apk";
    private final Activity activity;
    private final String apkUrl;
    private final boolean force;
    private final String info;

    public UpdateManager(Activity activity, String apkUrl, String isforce, String info) {
        this.activity = activity;
        this.apkUrl = apkUrl;
        // Any value other than exactly "1", null included, makes the update optional.
        this.force = "1".equals(isforce);
        this.info = info;
    }

    public void checkUpdateInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(info)
                .setCancelable(!force)
                .setPositiveButton(R.string.update_now, (dialog, which) -> download());
        // A forced notice can't be cancelled by back or an outside touch and gets no "later"
        // button, so "update" is its only exit.
        if (!force) {
            builder.setNegativeButton(R.string.update_later, (dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

    private void download() {
        // The handler is bound to the main looper because DownLoadFile sends its message from its
        // own worker thread; it consumes any other message code and ignores it.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == FloatVideoActivity.DOWNLOADFILE_SUCCESS) {
                // Rebuilds the path the download was saved to: getDataPath ends in "/", so adding
                // APK_NAME names the same file as downLoad's (folder, name) pair.
                install(new File(DownLoadFile.getDataPath(activity) + APK_NAME));
            } else if (msg.what == FloatVideoActivity.DOWNLOADFILE_ERROR) {
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                if (force) {
                    checkUpdateInfo();
                }
            }
            return true;
        });
        DownLoadFile.downLoad(activity, apkUrl, APK_NAME, handler);
    }

    private void install(File apk) {
        Uri uri = FileProvider.getUriForFile(activity, MytyApplication.FileProviderStr, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the FileProvider content URI;
        // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
