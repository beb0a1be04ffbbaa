/*
 * Hosts a chat panel: a ListView that InteractionAdapter draws from wsMessageList, and a text box
 * whose Enter key or send button calls click_send. initData must run before httpIcon. httpIcon
 * records whether sending is allowed in addRoom and, for a logged-in user, makes a GET request
 * signed with a hash from MyzxUtil.EncoderByMd5. On status 1 it stores tx and mx from the reply.
 * Callers that change wsMessageList then call SetChangedAdap, which refreshes the list on the UI
 * thread and keeps it at the bottom when the user was already there.
 */
package com.jalrator.com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrator.com.R;
import com.jalrator.com.client.MyHttpClient;
import com.jalrator.com.im.WsMessage;
import com.jalrator.com.ui.adapter.InteractionAdapter;
import com.jalrator.com.util.MyzxUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat panel: a list of WsMessage rows backed by wsMessageList, and a send box that accepts at most 30
 * characters.
 */
public class InteractionFragment extends Fragment implements View.OnClickListener {

    private View interactionView;

    private ListView listview;
    /**
     * Public so other code can add rows. The adapter holds this same instance, so the list must be
     * changed in place, not replaced. It is cleared each time the view is created.
     */
    public List<WsMessage> wsMessageList = new ArrayList<WsMessage>();

    public InteractionAdapter adapter;
    private Activity activity;
    private Button btn_send;

    private EditText et_sendmessage;
    /**
     * initData keeps this in lower case. httpIcon compares it to "mrs" to pick the user number and
     * sends its upper-case form as UType.
     */
    private String playShareLogway;
    /**
     * httpIcon needs this field or playShareMryyhbh to be non-empty; with both empty it posts a
     * login prompt instead of a request.
     */
    private String playShareMrsbh;
    private String playShareMryyhbh;
    private String UserKeyId;
    /**
     * httpIcon replaces an empty value or the text "null" with "0" before use.
     */
    private String mFid;
    /**
     * Seconds added to the current time to build the request timestamp. It is parsed as an int,
     * and httpIcon turns an empty value into "0".
     */
    private String UriinvSecond;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        interactionView = inflater.inflate(R.layout.fragment_interaction, null);
        initView(interactionView);
        // Any rows added before the view existed, or kept from an earlier view, are dropped here.
        wsMessageList.clear();
        // Used for runOnUiThread and Toast in the callbacks; it stays null until the view is first
        // created.
        activity = getActivity();

        // The adapter wraps this same wsMessageList instance; changes to wsMessageList appear only after
        // SetChangedAdap notifies it.
        adapter = new InteractionAdapter(activity, wsMessageList);
        listview.setAdapter(adapter);

        return interactionView;

    }

    public void initView(View view) {
        listview = view.findViewById(R.id.listview);
        btn_send = view.findViewById(R.id.btn_send);
        et_sendmessage = view.findViewById(R.id.et_sendmessage);

        btn_send.setOnClickListener(this);
        //添加监听事件
        et_sendmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Keys are ignored once the fragment is detached, since click_send uses the views
                // and the activity.
                if (!isAdded()) return false;
                // A null event comes from IME actions that carry no key event; returning false
                // leaves those to default handling.
                if (event == null)
                    return false;
                // Acting only on ACTION_DOWN sends once per Enter press; the matching ACTION_UP
                // falls through and returns false.
                if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //处理事件
                    click_send();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Stores the identity values httpIcon needs, so call it first. playShareLogway must be
     * non-null because it is lowercased here.
     */
    public void initData(String mFid,String playShareLogway,String playShareMrsbh,String playShareMryyhbh,String UserKeyId,String UriinvSecond) {
        this.mFid=mFid;
        this.playShareLogway=playShareLogway.toLowerCase();
        this.playShareMrsbh=playShareMrsbh;
        this.playShareMryyhbh=playShareMryyhbh;
        this.UserKeyId=UserKeyId;
        this.UriinvSecond=UriinvSecond;
    }


    /**
     * May be called from a background thread, since the refresh is posted with runOnUiThread.
     * Returns without acting when the fragment is detached or the view has not been created.
     */
    public void SetChangedAdap() {
        if (!isAdded()) {
            return;
        }
        if (adapter != null && listview != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Measured before notifyDataSetChanged, so it reflects the position before new
                    // rows arrive. Example: with 10 rows and row 8 as the last visible, 8 == 10 −
                    // 2, so atEnd is true and the list jumps to the new last row.
                    boolean atEnd = (listview.getLastVisiblePosition() == (listview.getCount() - 1)) || (listview.getLastVisiblePosition() == (listview.getCount() - 2));
                    adapter.notifyDataSetChanged(); // 调用这个方法才,更新页面
                    // isMysend forces one scroll to the bottom even when the user had scrolled up.
                    // It is reset so the next refresh follows the atEnd rule again.
                    if (atEnd || isMysend) {
                        isMysend = false;
                        listview.setSelection(adapter.getCount() - 1);
                    }

                }
            });

        }
    }


    /**
     * Returns early when detached or when message is empty. In this file status notices pass UType
     * "1" and typed messages pass "0".
     */
    public void send(String message, String UType) {
        if (!isAdded()) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }

    }

    /**
     * When true, the next SetChangedAdap scrolls to the last row and clears it.
     */
    boolean isMysend = false;

    private String mx;

    /**
     * Stores mx and clears tx, then applies the same checks as the two-argument form.
     */
    public void mySendMag(String mx, String message, String UType) {
        this.mx = mx;
        tx = null;
        mySendMag(message, UType);

    }

    public void mySendMag(String message, String UType) {
        if (!isAdded()) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
    }

    /**
     * httpIcon sets this before any check, so click_send follows the caller's flag even when no
     * request is sent or the request fails.
     */
    private boolean addRoom;

    /**
     * Both requests complete on OkHttp worker threads, so UI work in the callbacks, such as the
     * toast, goes through runOnUiThread.
     */
    public void httpIcon(boolean addRoom) {
        this.addRoom = addRoom;
        // With neither user number set, the user is told to log in and no request is made.
        if (TextUtils.isEmpty(playShareMryyhbh) && TextUtils.isEmpty(playShareMrsbh)) {
            mySendMag("请先登录示例应用", "1");
            return;
        }
        if (TextUtils.isEmpty(mFid) || "null".equals(mFid)) {
            mFid = "0";
        }
        if (TextUtils.isEmpty(UriinvSecond)) {
            UriinvSecond = "0";
        }
        String bh=null;
        // Whole seconds now plus the offset. Example: 12,345,678 ms now and offset 30 gives 12,345
        // + 30 = 12,375. A non-numeric UriinvSecond throws NumberFormatException here.
        long timeStamp=getDateDd(Integer.parseInt(UriinvSecond));
        // The two branches differ only in the user number used for the hash and the bh parameter:
        // playShareMrsbh for "mrs", playShareMryyhbh for any other value.
        if("mrs".equals(playShareLogway.toLowerCase())){
            // The hash input joins the upper-case logway, user number, timestamp, mFid and
            // UserKeyId with underscores. The same timestamp, user number and mFid also go into
            // the query.
            bh=MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase()+"_"+playShareMrsbh+"_"+timeStamp+"_"+mFid+"_"+UserKeyId);
            MyHttpClient.toGet("https://api.service.example/api/getMrs.php?ktype=get_tx&md5hash=" + bh+ "&bh=" + playShareMrsbh+ "&UType=" + playShareLogway.toUpperCase() +"&KeyValue=" + mFid + "&TimeStamp=" +  timeStamp, new Callback() {
                // A network failure only shows a toast; tx, mx and addRoom stay as they were.
                @Override
                public void onFailure(Call call, IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on an OkHttp worker thread; the body is read once as a string.
                    String string = response.body().string();
                    try {
                        JSONObject jsonObject1 = new JSONObject(string);
                        int status = jsonObject1.getInt("status");
                        // Status 1 replaces tx and mx with data.tx and data.mx and passes a join
                        // notice to send. Any other status reports a profile-load failure.
                        // Malformed JSON or missing keys are only logged.
                        if (status == 1) {
                            JSONObject data = jsonObject1.getJSONObject("data");
                            tx = data.getString("tx");
                            mx = data.getString("mx");
                            send("加入聊天室成功", "1");

                        } else {
                            mySendMag("个人信息加载失败", "1");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });



        }else{
            // Same steps as the mrs branch, but hashed and sent with playShareMryyhbh.
            bh=MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase()+"_"+playShareMryyhbh+"_"+timeStamp+"_"+mFid+"_"+UserKeyId);
            MyHttpClient.toGet("https://api.service.example/api/getMrs.php?ktype=get_tx&md5hash=" + bh+ "&bh=" + playShareMryyhbh+ "&UType=" + playShareLogway.toUpperCase() +"&KeyValue=" + mFid + "&TimeStamp=" +  timeStamp, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String string = response.body().string();
                    try {
                        JSONObject jsonObject1 = new JSONObject(string);
                        int status = jsonObject1.getInt("status");
                        if (status == 1) {
                            JSONObject data = jsonObject1.getJSONObject("data");
                            tx = data.getString("tx");
                            mx = data.getString("mx");
                            send("加入聊天室成功", "1");
                        } else {
                            mySendMag("个人信息加载失败", "1");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });



        }







    }

    private String tx;

    /**
     * Milliseconds are divided by 1000 and truncated, then Apart seconds are added; a negative
     * Apart moves the time back.
     */
    public long getDateDd(int Apart)
    {
        Date dd=new Date();
        return dd.getTime()/1000+Apart;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                click_send();
                break;

        }
    }

    /**
     * Does nothing until httpIcon has set addRoom. Example: a 34-character message is not sent,
     * the toast reports 34 − 30 = 4 characters over, and the box keeps the text.
     */
    public void click_send() {
        if (addRoom) {
            String message = et_sendmessage.getText().toString();
            if (message.length() <= 30) {
                // Typed messages go out with UType "0", and the box is cleared only after that
                // call.
                send(message, 0 + "");
                et_sendmessage.setText("");
            } else {
                Toast.makeText(activity, "发送信息不能超过30字，已超过" + (message.length()-30) + "字", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public String mChatRoomId;

}
