package com.jalrator.com.client;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts its params as a form to url off the main thread and hands the answer to the callback on
 * the main thread: Success with the body of a 2xx answer, fail with the body of any other answer
 * or with the error's message.
 */
public class TaskCon extends AsyncTask<Integer, Void, String> {

    public interface TaskHttpUrlCallback {
        void Success(String body);

        void fail(String msg);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private final String tag;
    private final String url;
    private final Map<String, String> params;
    private final TaskHttpUrlCallback callback;
    private boolean ok;

    public TaskCon(String tag, String url, Map<String, String> params, TaskHttpUrlCallback callback) {
        this.tag = tag;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Integer... integers) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        Request request = new Request.Builder().url(url).tag(tag).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            ok = response.isSuccessful();
            return response.body() == null ? "" : response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            ok = false;
            return String.valueOf(e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback == null) {
            return;
        }
        if (ok) {
            callback.Success(result);
        } else {
            callback.fail(result);
        }
    }
}
