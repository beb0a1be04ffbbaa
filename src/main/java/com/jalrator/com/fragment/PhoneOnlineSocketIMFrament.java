/*
 * Runs the chat panel of a live-video room over a WebSocket. initData fetches the user's avatar
 * and name over HTTP, opens the socket and starts a 30-second heartbeat. Incoming frames arrive on
 * the socket thread and are reposted by their data.type to mHandler, which updates the message
 * list, viewer count, host header and mute flag. Typed text goes from the editor through onSave
 * and IMMessage to the socket. An abnormal close (code 1006), a closed socket when sending, or a
 * heartbeat tick all lead back into reconnectWs, until a type-9 frame sets isSocketLoginOut and
 * stops reconnecting.
 */
package com.jalrator.com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalrator.com.R;
import com.jalrator.com.WatchMemberInfo;
import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.client.MyHttpClient;
import com.jalrator.com.im.JWebSocketClient;
import com.jalrator.com.im.WsMessage;
import com.jalrator.com.onlineplay.PlayVideoOnlineSocketActivity;
import com.jalrator.com.share.UmengShareUtils;
import com.jalrator.com.ui.LoadingDialog;
import com.jalrator.com.ui.adapter.InteractionPhoneSocketAdapter;
import com.jalrator.com.util.MyzxUtil;
import com.jalrator.com.view.CircleImageView;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.java_websocket.enums.ReadyState;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the close and share buttons wired in init both route through the
 * debounced onClick.
 */
public class PhoneOnlineSocketIMFrament extends Fragment implements View.OnClickListener {
    private Activity activity;
    public List<WatchMemberInfo> numberMembersList = null;
    /**
     * Public so the host can assign it; this class never assigns it, so the heartbeat null-checks
     * it before hiding it when the user is logged out or was logged in elsewhere.
     */
    public LinearLayout et_sendmessageLayout;
    int sign_config_id;
    private boolean can_sign;

    /**
     * Handler what-codes. SOCKET_RECONNECT is posted from onClose, SOCKET_NUMBER for every
     * non-ping frame, and the others match the server's data.type value of the same number.
     */
    private static final int SOCKET_RECONNECT = -1;
    private static final int SOCKET_LOGIN = 1;
    private static final int SOCKET_SAVE = 2;
    private static final int SOCKET_NUMBER = 3;
    private static final int SOCKET_ANCHOR = 8;
    private static final int SOCKET_LANDING = 9;

    private static final int SOCKET_EST11 = 11;//直播间被禁言
    private static final int SOCKET_EST12 = 12;//用户被禁言
    private static final int SOCKET_EST13 = 13;//用户自己被永久禁言了

    private static final int SOCKET_EST23 = 23;//用户自己 被禁言了


    private EditText et_sendmessage;
    private ListView listview;
    private TextView tv_anchor_mc;
    private TextView tv_anchor_shu;
    private CircleImageView anchor_img;
    private RelativeLayout anchor_ll;
    private TextView text_number;
    private ImageButton close_imagebutton;
    private ImageView close_gk;
    private ImageView share_gk;
    private ImageView shoppin_bag_img;
    /**
     * SHOPPING_GO and SOCKET_TOAST are only consumed by mHandler; they are not tied to any
     * data.type from the socket.
     */
    private static final String SHOPPING_PUPOP = "jp_url";
    private static final int SHOPPING_GO = 76;
    private static final int SOCKET_TOAST = 77;
    private static final int SOCKET_EST = 21;
    private static final int SOCKET_BAN = 22;
    private static final int SOCKET_BAN24 = 24;
    private static final int LOAD_DATA_THREAD_TIME = 56;
    private InteractionPhoneSocketAdapter adapter;
    /**
     * Seconds offset, as a numeric string, added to the current epoch seconds to build the signed
     * timestamp in httpIcon; treated as "0" when empty.
     */
    private String UriinvSecond;
    private String token;
    private String playShareLogway;
    /**
     * Room/user number sent in the socket URI and signed in httpIcon; initData takes it from bh,
     * else from zbbh, else keeps the previous value.
     */
    private String bh;
    private String mFid;
    private String playShareImage;
    private String playShareDZ;
    private String playShareContent;
    private String playShareText;
    /**
     * Last component of the MD5 input in httpIcon.
     */
    private String UserKeyId;


    /**
     * Gates both typing (a local "please log in" notice instead of sending) and the heartbeat;
     * updated through setData.
     */
    public boolean loginStatus;

    //需要展示的信息
    List<WsMessage> wsMessagelist = new ArrayList<WsMessage>();
    /**
     * lastClickTime is static, so the 1500 ms debounce is shared by every instance of this
     * fragment.
     */
    private final static int MIN_CLICK_DELAY_TIME = 1500;
    private static long lastClickTime;


    //主播
    String anchor_mc;
    int watch_num;
    int follower_num;
    int zan_num;
    String anchor_tx;
    public boolean addRoom = false;
    String lxrname;

    //加关注
    public boolean is_follow;
    String wh;
    String zbbh;
    /**
     * Defaults used by getWsMessage until the httpIcon response replaces them; that write happens
     * on OkHttp's callback thread.
     */
    public String tx = "https://static.liveapp.example/avatar/default.png";
    public String mx = "游客1";
    private String mJsonBody = null;
    /**
     * Set once by a type-9 frame; afterwards initSocket, the reconnect thread and heartbeat sends
     * all do nothing for this instance.
     */
    public boolean isSocketLoginOut = false;
    private ImageView svga_imgview;
    public TextView to_login;

    private LoadingDialog loadingDialog;

    /**
     * Set by mute frames 11, 12, 13, 21 and 23 and cleared by 22 and 24.
     */
    public boolean IS_EST = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        numberMembersList = new ArrayList<WatchMemberInfo>();
        View view;
        // wh equal to "l" selects the rotated layout; any other value, including null, selects the
        // default one.
        if (TextUtils.equals(wh, "l")) {
            view = inflater.inflate(R.layout.fragment_phone_online_socket_im_rotation, null);
        } else {
            view = inflater.inflate(R.layout.fragment_phone_online_socket_im, null);
        }
        activity = getActivity();
        // init must run before initList, because initList sets the adapter on the ListView that
        // init looks up.
        init(view);
        initList();
        // Created here and dismissed in onDestroy, so onDestroy relies on the view having been
        // created.
        loadingDialog =new LoadingDialog(getActivity(),"正在请求数据");
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Clicks closer than 1500 ms to the last accepted one are dropped, e.g. accepted at 1000,
        // next at 2000 is ignored (gap 1000), at 2600 it passes (gap 1600); ignored clicks do not
        // move the window.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = currentTime;
        if (!isAdded()) {
            return;
        }
        switch (v.getId()) {
            // Casting to PlayVideoOnlineSocketActivity requires that activity as host. Content
            // from initShare is replaced by a single space when empty before sharing.
            case R.id.btn_face:
                ((PlayVideoOnlineSocketActivity) getActivity()).hideKeyboard(et_sendmessage.getWindowToken());
                if (TextUtils.isEmpty(playShareContent)) {
                    playShareContent = " ";
                }
                new UmengShareUtils(getActivity(), playShareImage, playShareContent
                        , playShareText, playShareDZ, mJsonBody).share();
                break;
            case R.id.close_imagebutton:
                // Finishes the host activity with the slide-out animation.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    public void initList() {
        // Builds a fresh adapter over the cleared shared list instead of swapping lists, keeping
        // the single-instance rule.
        wsMessagelist.clear();
        adapter = new InteractionPhoneSocketAdapter(activity, wsMessagelist);
        listview.setAdapter(adapter);
    }

    public void init(View view) {
        listview = view.findViewById(R.id.listview);
        tv_anchor_mc = view.findViewById(R.id.tv_anchor_mc);
        tv_anchor_shu = view.findViewById(R.id.tv_anchor_shu);
        anchor_img = view.findViewById(R.id.anchor_img);
        anchor_ll = view.findViewById(R.id.anchor_ll);
        text_number = view.findViewById(R.id.text_number);
        close_imagebutton = view.findViewById(R.id.close_imagebutton);
        close_imagebutton.setOnClickListener(this);
        et_sendmessage = view.findViewById(R.id.et_sendmessage);
        share_gk = view.findViewById(R.id.btn_face);
        share_gk.setOnClickListener(this);
        // The action is consumed when logged out (only a local notice is shown) and on IME send or
        // the Enter key; event is null for plain IME actions, hence the null check.
        et_sendmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!isAdded()) {
                    return false;
                }
                if (!loginStatus) {
                    mySaveMag("请登录. . .");
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onSave(et_sendmessage.getText().toString());
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Outgoing messages are type "1" and carry the current tx/mx, which are still the defaults if
     * httpIcon has not answered yet.
     */
    public WsMessage getWsMessage(String content) {
        WsMessage ws_Message = new WsMessage();
        ws_Message.setImUserName(mx);
        ws_Message.setImUserHead(tx);
        ws_Message.setImContent(content);
        ws_Message.setImType("1");
        return ws_Message;
    }

    public void onSave(String content) {
        // Empty text is ignored and text over 40 chars is rejected with the excess, e.g. 45 chars
        // reports 5 over. With a closed socket it only reconnects and leaves the text in the field
        // for a retry; the sent message is never appended locally.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (content.length() > 40) {
            showToast("发送信息不能超过40字，已超过"+(content.length() - 40)+"字");
            return;
        }
        if (client == null || !client.isOpen()) {
            reconnectWs();
        } else if (client != null && client.isOpen()) {
            IMMessage(gson.toJson(getWsMessage(content), WsMessage.class));
            et_sendmessage.setText("");
        }
    }

    /**
     * Local-only system notice: shown under the name "系统" with an empty avatar and never sent to
     * the server.
     */
    public void mySaveMag(String mag) {
        WsMessage ws_message = getWsMessage(mag);
        ws_message.setImUserName("系统");
        ws_message.setImUserHead("");
        wsMessagelist.add(ws_message);
        SetChangedAdap();
    }

    /**
     * Checks before notifying whether the last or second-to-last row is visible, so the list
     * follows new messages only when the user is already at the end and stays put when scrolled
     * up. The update is posted to the UI thread.
     */
    public void SetChangedAdap() {
        if (!isAdded() || adapter == null || listview == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean is_bottom = false;
                if (listview.getLastVisiblePosition() == listview.getCount() - 1 || listview.getLastVisiblePosition() == listview.getCount() - 2) {
                   is_bottom = true;
                }
                adapter.notifyDataSetChanged();
                if (is_bottom) {
                    listview.setSelection(adapter.getCount() - 1);
                }
            }
        });

    }

    public void setRenshu(int renshu) {
        if (isAdded() && tv_anchor_shu != null) {
            // The header starts hidden and is revealed by the first count that arrives.
            if (anchor_ll.getVisibility() == View.GONE) {
                anchor_ll.setVisibility(View.VISIBLE);
            }
            tv_anchor_shu.setText((renshu + " " + getString(R.string.anchor_number)));
        }
    }

    /**
     * No-op after the account was logged in elsewhere, or while a connection is open.
     * connect() makes the handshake on the client's own thread, so the caller does not wait.
     */
    public void initSocket() {
        if (isSocketLoginOut) {
            return;
        }
        if (client != null && client.isOpen()) {
            return;
        }
        try {
            // reconnect carries mReconnect (0 before the first reconnectWs, 1 after); type is the
            // lowercased logway. A malformed value here is caught below and shown as a toast.
            URI uri = URI.create("wss://im.liveapp.example" + "?bh=" + bh + "&room=" + mFid + "&reconnect=" + mReconnect + "&device=1&platform=myxs" + "&type=" + playShareLogway);
            client = new JWebSocketClient(uri) {
                @Override
                public void onMessage(String message) {
                    // Runs on the socket's thread, so nothing touches views here; every result is
                    // reposted through toHandle to mHandler.
                    Log.e("JWebSocketClient_msg", message);
                    // Pings are matched by exact string and skipped before parsing.
                    if (TextUtils.equals(message, "{\"type\":\"ping\"}")) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject jsonTopObject = jsonObject.getJSONObject("data");
                        // Posted for every frame before the type switch, so the viewer count
                        // refreshes whatever the type; unknown types do nothing more. A frame
                        // missing data or type ends in the logged JSONException.
                        toHandle(SOCKET_NUMBER, jsonTopObject.toString());
                        switch (jsonTopObject.getInt("type")) {
                            case 1:
                                toHandleLogin(jsonTopObject.toString());
                                break;
                            case 2:
                                JSONObject msgJsonObject = jsonTopObject.getJSONObject("msg");
                                WsMessage ws_message = gson.fromJson(msgJsonObject.toString(), WsMessage.class);
                                // Only the inner msg object is forwarded; SOCKET_SAVE parses it
                                // again on the main thread.
                                toHandle(SOCKET_SAVE, msgJsonObject.toString());
                                break;
                            case 8://主播信息
                                toHandle(SOCKET_ANCHOR, jsonTopObject.toString());
                                break;
                            case 9://账号在其他设备登录
                                toHandle(SOCKET_LANDING, jsonTopObject.toString());
                                break;
                            case 11:
                                toHandle(SOCKET_EST11, jsonTopObject.toString());
                                break;
                            case 12:
                                toHandle(SOCKET_EST12, jsonTopObject.toString());
                                break;
                            case 13:
                                toHandle(SOCKET_EST13, jsonTopObject.toString());
                                break;
                            case 21://禁言
                                toHandle(SOCKET_EST, jsonTopObject.toString());
                                break;
                            case 22://解除禁言
                                toHandle(SOCKET_BAN, jsonTopObject.toString());
                                break;
                            case 23://个人禁言
                                toHandle(SOCKET_EST23, jsonTopObject.toString());
                                break;
                            case 24://个人解除禁言
                                toHandle(SOCKET_BAN24, jsonTopObject.toString());
                                break;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                // 1006：连接异常断开，尝试重连
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Only 1006 leads to a reconnect; normal closes, including the one from
                    // closeConnect, do not.
                    if (code == 1006) {
                        toHandle(SOCKET_RECONNECT, "");
                    }
                }
            };
            client.connect();
        } catch (Exception ex) {
            showToast("链接错误");
            ex.printStackTrace();
        }
    }

    //登录用户
    public void toHandleLogin(String data) {
        // Frames that arrive after the activity is gone or finishing are dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Message txtMsg = mHandler.obtainMessage();
        txtMsg.what = SOCKET_LOGIN;
        txtMsg.obj = data;
        mHandler.sendMessage(txtMsg);
    }

    public void toHandle(int what,String data) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }


        // obtainMessage reuses a pooled Message; obj carries the raw JSON text that the handler
        // parses again.
        Message txtMsg = mHandler.obtainMessage();
        txtMsg.what = what;
        txtMsg.obj = data;
        mHandler.sendMessage(txtMsg);
    }

    public void IMMessage(String mag) {
        if (TextUtils.isEmpty(mag)) {
            return;
        }
        // The message is dropped, not queued, when the socket is closed. client must be non-null
        // here; onSave only calls this with an open client.
        if (!client.isOpen()) {
            reconnectWs();
            return;
        }
        if (client != null) {
            if (client != null && client.isOpen()) {
                client.send(mag);
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shared Gson for outgoing messages and for SOCKET_SAVE parsing.
     */
    Gson gson = new Gson();
    //断线重欸连
    private int mReconnect = 0;
    public JWebSocketClient client;
    /**
     * 心跳间隔
     */
    public long HEART_BEAT_RATE = 30 * 1000L;

    /**
     * The first call closes the old client with code 1 and calls initSocket, whose connect does
     * not block. Each later call starts its own thread because the blocking connect calls below
     * would stall the caller; a heartbeat tick every 30 s while disconnected starts one thread per
     * tick.
     */
    public void reconnectWs() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mReconnect == 0) {
            mReconnect = 1;
            if (client != null && !client.isClosing()) {
                client.close(1);
            }
            initSocket();
        } else {

            new Thread() {
                @Override
                public void run() {
                    try {
                        if (isSocketLoginOut) {
                            return;
                        }
                        if (client != null) {
                            // An open client is left alone; a null client is rebuilt through
                            // initSocket.
                            if (!client.isOpen()) {
                                // 按当前连接状态选择连接或重连
                                if (client.getReadyState().equals(ReadyState.NOT_YET_CONNECTED)) { //步骤判断，若处于尚未连接状态，则只需要进行连接操作
                                    try {
                                        // A Java-WebSocket client may be connected only once and
                                        // throws IllegalStateException on a second attempt, which
                                        // is ignored here.
                                        client.connectBlocking();
                                    } catch (IllegalStateException e) {
                                        // 已处于连接状态时忽略
                                    }
                                } else if (client.getReadyState().equals(ReadyState.CLOSING) || client.getReadyState().equals(ReadyState.CLOSED)) {
                                    // CLOSING or CLOSED reuses the same client object through
                                    // reconnectBlocking instead of creating a new one.
                                    client.reconnectBlocking();
                                }
                            }
                        } else {
                            initSocket();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }


    /**
     * 断开连接
     */
    public void closeConnect() {
        // client is set to null in finally even if close throws, so the next initSocket or
        // reconnectWs builds a new client.
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }


    /**
     * Stores the payload the share button passes to UmengShareUtils; it has to be called before
     * the user taps share.
     */
    public void initShare(String playShareDZ, String playShareImage, String playShareContent, String playShareText, String mJsonBody) {
        this.playShareDZ = playShareDZ;
        this.playShareImage = playShareImage;
        this.playShareText = playShareText;
        this.playShareContent = playShareContent;
        this.mJsonBody = mJsonBody;
    }


    /**
     * lianjieTime is not used; token is read here and again by the other overload.
     */
    public void initData(String fid, String logway, String bh, String zbbh, String number, String second, boolean is_login, String lianjieTime) {
        token = MytyApplication.token;
        initData(fid, logway, bh, zbbh, number, second, is_login);


    }

    /**
     * Order: fields set, httpIcon request started (async), socket opened, first heartbeat 1 s
     * later. logway must be non-null for toLowerCase.
     */
    public void initData(String fid, String logway, String bh, String zbbh, String number, String second, boolean is_login) {
        mFid = fid;
        playShareLogway = logway.toLowerCase();
        if (!TextUtils.isEmpty(bh)) {
            this.bh = bh;
        } else if (!TextUtils.isEmpty(zbbh)) {
            this.bh = zbbh;
        }
        this.UserKeyId = number;
        this.loginStatus = is_login;
        this.UriinvSecond = second;
        httpIcon();
        token = MytyApplication.token;
        initSocket();
        mHandler.postDelayed(heartBeatRunnable, 1000);
    }

    /**
     * Without a bh no request is made. Timestamp = now in epoch seconds + offset, e.g. now 1000,
     * second "30" gives 1030; a non-numeric second makes parseInt throw. The md5hash signs
     * "TYPE_bh_ts_fid_key", e.g. "MRS_A1_1030_7_9", and the same values are repeated as query
     * parameters.
     */
    public void httpIcon() {
        if (TextUtils.isEmpty(bh) && TextUtils.isEmpty(bh)) {
            showToast("数据异常，bh为空");
            return;
        }
        if (TextUtils.isEmpty(UriinvSecond)) {
            UriinvSecond = "0";
        }
        String url;
        long timeStamp = getDateDd(Integer.parseInt(UriinvSecond));
        if ("mrs".equals(playShareLogway.toLowerCase())) {
            url = "https://api.liveapp.example/api/getMrs.php?ktype=get_tx&md5hash=" +
                    MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase() + "_" + bh + "_" + timeStamp + "_" +mFid+"_"+UserKeyId) +
                    "&bh=" + bh + "&UType=" + playShareLogway.toUpperCase() + "&KeyValue=" + mFid+ "&TimeStamp=" + timeStamp;

        } else {
            url = "https://api.liveapp.example/api/getMrs.php?ktype=get_tx&md5hash=" +
                    MyzxUtil.EncoderByMd5(playShareLogway.toUpperCase() + "_" + bh + "_" + timeStamp+ "_" +mFid+"_"+UserKeyId) +
                    "&bh=" + bh + "&UType=" + playShareLogway.toUpperCase() + "&KeyValue=" + mFid + "&TimeStamp=" + timeStamp;
        }

        MyHttpClient.toGet(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On status 1, data.tx and data.mx replace the default avatar and name; failures
                // and other statuses keep the defaults.
                String jsonData = response.body().string();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonData);
                    if (jsonObject.getInt("status") == 1) {
                        jsonObject = jsonObject.getJSONObject("data");
                        tx = jsonObject.getString("tx");
                        mx = jsonObject.getString("mx");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Needs an attached fragment, since getActivity is dereferenced directly.
     */
    public void showToast(String msg) {
        if (!getActivity().isFinishing()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Current time in whole epoch seconds plus the given offset.
     */
    public long getDateDd(int second) {
        Date same_date = new Date();
        return same_date.getTime() / 1000 + second;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * receives every socket event and the heartbeat.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WsMessage ws_message;
            switch (msg.what) {

                // Reconnects only when a client exists but is not open; after closeConnect has set
                // client to null this does nothing.
                case SOCKET_RECONNECT:
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (client == null)
                        return;
                    if (!client.isOpen() || client == null) {
                        reconnectWs();
                    }
                    break;

                // Join frame (type 1): updates the count, then appends the user's "connect" text
                // under their mc/tx as a type "0" row.
                case SOCKET_LOGIN:
                    try {
                        JSONObject jsonObject = new JSONObject(((String) msg.obj));
                        setRenshu(jsonObject.getInt("count"));
                        if (jsonObject.getInt("type") == 1) {
                            jsonObject = jsonObject.getJSONObject("user");
                            ws_message = new WsMessage();
                            ws_message.setImType("0");
                            ws_message.setImContent(jsonObject.getString("connect"));
                            ws_message.setImUserName(jsonObject.getString("mc"));
                            ws_message.setImUserHead(jsonObject.getString("tx"));
                            wsMessagelist.add(ws_message);
                            SetChangedAdap();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Chat frame: imType "1" or "2" is appended; "-1" means the live stream ended, so
                // a toast is shown and the host finishes with the slide animation.
                case SOCKET_SAVE:
                    ws_message = gson.fromJson((String) msg.obj, WsMessage.class);
                    if (TextUtils.equals(ws_message.getImType(), "1") || TextUtils.equals(ws_message.getImType(), "2")) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        wsMessagelist.add(ws_message);
                        SetChangedAdap();
                    } else if (TextUtils.equals(ws_message.getImType(), "-1")) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        Toast.makeText(getContext(), R.string.live_has_been_end, Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                    break;
                // Frames without "count" fail here with a logged JSONException and leave the count
                // unchanged.
                case SOCKET_NUMBER://在线人数
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(((String) msg.obj));
                        setRenshu(jsonObject.getInt("count"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SOCKET_LANDING://账号重复登录
                    try {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // Set before finishing, so no reconnect or heartbeat send can follow for
                        // this instance.
                        isSocketLoginOut = true;
                        JSONObject jsonObject = new JSONObject(((String) msg.obj));
                        setRenshu(jsonObject.getInt("count"));
                        if (jsonObject.getInt("type") == 9) {
                            showToast("当前账户在其他设备上登陆");
                        }
                        getActivity().finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Mute frames only flip IS_EST and show a toast; type 23 changes the flag without
                // a toast.
                case SOCKET_EST11://直播间被禁言
                    IS_EST = true;
                    showToast("该直播间被禁言");
                    break;

                case SOCKET_EST12://用户被禁言
                    IS_EST = true;
                    showToast("您已被禁言");
                    break;
                case SOCKET_EST13://永久禁言
                    IS_EST = true;
                    showToast("您已被永久禁言");
                    break;

                case SOCKET_EST://直播间被禁言
                    showToast("该直播间被禁言");
                    IS_EST = true;
                    break;

                case SOCKET_BAN://解除禁言
                    IS_EST = false;
                    showToast("直播间被解除禁言");
                    break;
                case SOCKET_EST23://用户自己 禁言了
                    IS_EST = true;
                    break;
                case SOCKET_BAN24://解除禁言
                    IS_EST = false;
                    showToast("您已被被解除禁言");
                    break;
                // Dismisses the loading dialog by its "OnlinePupop" tag; skipped while finishing
                // or without a client.
                case SHOPPING_GO:
                    if (getActivity().isFinishing() || client == null)
                        return;
                    loadingDialog.dismiss("OnlinePupop");
                    break;
                // Shows obj as a centred short toast.
                case SOCKET_TOAST:
                    if (getActivity().isFinishing() || client == null)
                        return;
                    Toast toast = Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                // Host frame (type 8): sets the header name, loads the avatar with a placeholder
                // and stores zbbh. The activity array is only looked up, so its absence ends in
                // the logged exception after the header is already set.
                case SOCKET_ANCHOR:
                    try {
                        JSONObject jsonObject = new JSONObject(((String) msg.obj));
                        setRenshu(jsonObject.getInt("count"));
                        if (jsonObject.getInt("type") == 8) {
                            jsonObject = jsonObject.getJSONObject("user");
                            anchor_mc = jsonObject.getString("mc");
                            anchor_tx = jsonObject.getString("tx");
                            zbbh = jsonObject.getString("bh");
                            tv_anchor_mc.setText(anchor_mc);
                            Glide.with(getActivity()).
                                    load(anchor_tx).placeholder(R.drawable.icon).
                                    into(anchor_img);
                            jsonObject.getJSONArray("activity");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };

    /**
     * Stops the heartbeat loop and closes the socket with a normal close, which does not trigger
     * the 1006 reconnect path.
     */
    @Override
    public void onDestroy() {
        loadingDialog.dismiss("Online_sign");
        super.onDestroy();
        mHandler.removeCallbacks(heartBeatRunnable);
        closeConnect();
    }

    @Override
    public void onStop() {
        // Sends {"user_exit":-1} while still open; the socket and heartbeat keep running until
        // onDestroy.
        if (client != null && client.isOpen()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_exit", -1);
                client.send(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    public void setData(boolean is_login) {
        // Takes effect on the next send attempt and on the next heartbeat tick.
        this.loginStatus = is_login;


    }

    /**
     * When logged in and not logged out elsewhere, it reconnects a closed socket or sends an empty
     * text frame as keep-alive; otherwise it hides the input layout. It always reschedules itself
     * every 30 s until onDestroy removes it.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            //socket没断线&&是登陆状态才发
            if (!isSocketLoginOut && loginStatus) {
                if (client == null || !client.isOpen()) {
                    reconnectWs();
                } else {
                    client.send("");
                }

            } else {
                if (et_sendmessageLayout != null) {
                    et_sendmessageLayout.setVisibility(View.GONE);
                }
            }
            //每隔一定的时间对长连接进行一次心跳检测
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };


}
