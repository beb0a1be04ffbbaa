package com.jalrator.com.client;

import android.content.Context;
import android.os.Handler;

import com.jalrator.com.ui.video.FloatVideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches a file into the app's download folder off the main thread and tells the handler how it went. */
public class DownLoadFile {
    private static final OkHttpClient client = new OkHttpClient();

    /** The download folder, ending in "/". */
    public static String getDataPath(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "download");
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    /**
     * Saves url as name in the download folder, then sends DOWNLOADFILE_SUCCESS with the file's
     * path, or DOWNLOADFILE_ERROR.
     */
    public static void downLoad(Context context, final String url, final String name, final Handler handler) {
        final File file = new File(getDataPath(context), name);
        new Thread(() -> {
            File part = new File(file.getPath() + ".part");
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot save " + file);
                }
                handler.obtainMessage(FloatVideoActivity.DOWNLOADFILE_SUCCESS, file.getPath()).sendToTarget();
            } catch (IOException | RuntimeException e) {
                part.delete();
                handler.obtainMessage(FloatVideoActivity.DOWNLOADFILE_ERROR).sendToTarget();
            }
        }).start();
    }
}
