/*
 * Keeps one shared WebSocket connection for a live room and turns server pushes into Handler
 * messages for the current screen. A screen calls getInstance with its Activity and Handler, then
 * onBindStart with the room values; initSocket builds the connection URL from those values, and
 * onBindStart starts the heartbeat loop on that Handler. Incoming frames are parsed on the
 * socket's own thread and passed through toHandle as Message objects whose what is a SOCKET_
 * constant, while chat and login entries are also kept in wsMessageList. Outgoing text goes
 * through IMMessage, which holds the newest payload in mJson while the socket is down and flushes
 * it from reconnectRunnable. clear stops the posted runnables, closes the socket and drops the
 * static Activity and Handler.
 */
package com.jalrator.com.im;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrator.com.R;
import com.jalrator.com.util.MyzxUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

// webSocket连接管理类
public class SocketSingle {

    /**
     * These values match the data.type field the server sends and are reused as Message.what;
     * SOCKET_NUMBER is also posted for every parsed frame.
     */
    public static final int SOCKET_NUMBER = 3;//观看人数
    public static final int SOCKET_LOGIN = 1;//用户登录
    public static final int SOCKET_SAVE = 2;//用户聊天 送礼

    public static final int SOCKET_ANCHOR = 8;  //主播关闭摄像头
    public static final int SOCKET_LANDING = 9;  //禁止进入回放
    //连麦状态
    public static final int SOCKET_EST = 21;//进入
    public static final int SOCKET_BAN = 22;//主播禁言
    public static final int SOCKET_BAN24 = 24;//主播禁言
    public static final int SOCKET_EST11 = 11;//主播拒绝我的连麦申请
    public static final int SOCKET_EST12 = 12;//主播取消我的连麦申请
    public static final int SOCKET_EST13 = 13;//主播拉我下麦
    public static final int SOCKET_EST23 = 23;//主播邀请我连麦
    //重连
    public static final int SOCKET_RECONNECT = -1;
    //拦截错误
    public static final int SOCKET_TOAST = 77;
    /**
     * Static, so the one instance and its wsMessageList outlive any single Activity.
     */
    public static SocketSingle socketSingle;
    public static Handler mHandler;//接受从子线程返回的数据
    /**
     * Replaced by every getInstance call and nulled by clear, so readers check it before touching
     * the UI.
     */
    public static Activity mContext;
    public JWebSocketClient client;
    Gson gson = new Gson();
    private String mFid;//直播间id
    private String playShareLogway;// 动作方式直播还是回放
    private String bh;
    /**
     * Holds 0 or 1. It is sent as the reconnect query value, and setmReconnect uses it as a
     * one-shot flag until clear resets it.
     */
    private int mReconnect = 0;
    private List<WsMessage> wsMessageList = new ArrayList<>();
    /**
     * Holds at most one unsent payload; an empty string means nothing is pending.
     */
    String mJson;
    /**
     * Time of the last reconnect attempt that passed the throttle; the starting value of 0 lets
     * the first one through.
     */
    long lastClickTime1 = 0;
    long MIN_CLICK_DELAY_TIME1 = 5000;//两次重连的最小间隔

    public SocketSingle() {
    }

    /**
     * 单例获取SocketSingle对象
     */
    public static SocketSingle getInstance(Activity context, Handler handler) {
        // Even when the instance already exists, the Activity and Handler are replaced, so
        // messages go to the most recent caller's Handler.
        SocketSingle.mContext = context;
        SocketSingle.mHandler = handler;
        if (socketSingle == null) {
            socketSingle = new SocketSingle();
        }
        return socketSingle;
    }

    /**
     * 连接链接
     *
     * @return 返回已连接对象
     */
    public SocketSingle onBindStart(String bh, String mFid, String playShareLogway) {
        // These are stored before initSocket because the URL is built from them.
        this.mFid = mFid;
        this.playShareLogway = playShareLogway;
        this.bh = bh;
        initSocket();
        if (mHandler != null) {
            // Removing the callback first keeps a second bind from running two heartbeat loops;
            // the first beat comes after 3 s.
            mHandler.removeCallbacks(heartBeatRunnable);
            mHandler.postDelayed(heartBeatRunnable, 3000);
        }
        return this;
    }


    /**
     * 断开重连服务
     */

    public void reconnectWs() {
        // Does nothing without a live Activity, since the network check and the toast both need
        // one.
        if (mContext != null && !mContext.isFinishing()) {
            if (!MyzxUtil.isNetworkConnected(mContext)) {
                Toast.makeText(mContext, "当前网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }

            // Throttle example: the last attempt was at 10000 ms. A call at 13000 gives 3000 <
            // 5000 and returns; a call at 15000 gives 5000, passes and becomes the new start. The
            // network check comes first, so an offline call does not use up the window.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime1 < MIN_CLICK_DELAY_TIME1) {
                return;
            }
            lastClickTime1 = currentTime;

            // There is no client yet, or closeConnect dropped it, so a new one is built.
            if (client == null) {
                initSocket();
                return;
            }
            if (!client.isOpen()) {
                try {
                    // A client that has already connected once has to go through reconnect, not
                    // connect. Neither waits for the handshake, so the calling (main) thread goes on.
                    if (client.getReadyState().equals(ReadyState.NOT_YET_CONNECTED)) {
                        try {
                            // An IllegalStateException here is swallowed; other exceptions fall
                            // through to setmReconnect below.
                            client.connect();
                        } catch (IllegalStateException ex) {

                        }
                    } else if (client.getReadyState().equals(ReadyState.CLOSING)
                            || client.getReadyState().equals(ReadyState.CLOSED)) {
                        client.reconnect();
                    }
                } catch (Exception e) {
                    // Any failure falls back to a full rebuild through setmReconnect.
                    setmReconnect();
                    e.printStackTrace();
                }
            } else {
                // An open client that reaches this point is torn down and rebuilt by
                // setmReconnect.
                setmReconnect();
            }

        }


    }

    /**
     * Rebuilds the client at most once per clear cycle. The first call sets mReconnect to 1, so
     * the new URL carries reconnect=1; later calls find 1 and do nothing until clear sets it back
     * to 0.
     */
    public void setmReconnect() {
        if (mReconnect == 0) {
            mReconnect = 1;
            if (client != null && !client.isClosing()) {
                // close(1) passes 1 as the close code before initSocket assigns a new client.
                client.close(1);
            }
            initSocket();
        }
    }


    /**
     * 发送信息
     */
    public void onSave(WsMessage wsMessage) {
        // Gson writes the WsMessage fields as JSON keys named after them, then the text goes
        // through the shared send path.
        IMMessage(gson.toJson(wsMessage, WsMessage.class));
    }

    /**
     * 发送信息
     */
    public void IMMessage(String s) {

        // Null or empty payloads are dropped before any reconnect is tried.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (client == null || !client.isOpen()) {
            reconnectWs();
            // Only the newest unsent payload is kept; an earlier one still waiting in mJson is
            // replaced. It is retried after 500 ms and when the socket opens.
            mJson = s;
            if (mHandler != null) {
                mHandler.postDelayed(reconnectRunnable, 500);
            }
            return;
        }
        if (client != null && client.isOpen()) {
            client.send(s);
        }


    }

    /**
     * Runs on the Handler's thread. It is posted 500 ms after a failed send and again right after
     * onOpen.
     */
    Runnable reconnectRunnable = new Runnable() {

        @Override
        public void run() {
            // If the socket is still closed, nothing is rescheduled here. mJson waits until
            // the socket opens or another IMMessage posts this again.
            if (client != null && client.isOpen()) {
                if (TextUtils.isEmpty(mJson)) {
                    return;
                }
                client.send(mJson);
                if (mHandler != null) {
                    // Drops other pending posts of this runnable so the same payload is not sent
                    // twice; clearing mJson makes any later run return early.
                    mHandler.removeCallbacks(reconnectRunnable);
                }
                mJson = "";
            }
        }
    };

    /**
     * 心跳包30秒一次
     */
    public long HEART_BEAT_RATE = 30 * 1000;


    /**
     * 相关连接报文管理
     */
    public void initSocket() {

        // An open client is kept; in any other state, including closed, a new client replaces it.
        if (client != null && client.isOpen()) {
            return;
        }
        try {
            // The query carries the bind values and mReconnect, and a null field appears as the
            // text null. URI.create throws on characters a URI cannot hold, which lands in the
            // catch below.
            URI uri = URI.create("wss://wsim.example?bh=" + bh + "&room=" + mFid + "&reconnect=" + mReconnect + "&device=1&platform=myxs&type=" + playShareLogway);
            client = new JWebSocketClient(uri) {

                // Runs on the client's read thread, so results reach the screen through toHandle
                // or runOnUiThread rather than by touching views directly.
                @Override
                public void onMessage(String message) {
                    Log.e("JWebSocketClient_msg", message);
                    // The ping frame is matched as exact text and ignored.
                    if (TextUtils.equals(message, "{\"type\":\"ping\"}")) {
                        return;
                    }
                    try {
                        // A frame without a data object throws here and is skipped by the outer
                        // catch.
                        JSONObject jsonObject = new JSONObject(message).getJSONObject("data");
                        // Every parsed frame is posted as SOCKET_NUMBER with the whole data object
                        // before its type is read. Example: {"data":{"type":22}} posts what=3 and
                        // then what=22, while a type the switch does not list posts only what=3.
                        toHandle(SOCKET_NUMBER, jsonObject.toString());//观看人数
                        int status;
                        status = jsonObject.getInt("type");
                        switch (status) {
                            case SOCKET_LOGIN://用户登录
                                try {
                                    // If a user field is missing, the list entry is skipped, but
                                    // the login message is still posted.
                                    if (jsonObject.getInt("type") == SOCKET_LOGIN) {
                                        JSONObject userJson = jsonObject.getJSONObject("user");
                                        WsMessage wsMessage1 = new WsMessage();
                                        // Login notices join the chat list as type 0 entries built
                                        // from the user's connect, mc and tx fields.
                                        wsMessage1.setImType("0");
                                        wsMessage1.setImContent(userJson.getString("connect"));
                                        wsMessage1.setImUserName(userJson.getString("mc"));
                                        wsMessage1.setImUserHead(userJson.getString("tx"));
                                        wsMessageList.add(wsMessage1);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                toHandle(SOCKET_LOGIN, jsonObject.toString());
                                break;
                            case SOCKET_SAVE://用户聊天
                            {
                                // A missing msg object throws to the outer catch, so nothing is
                                // posted for that frame.
                                JSONObject msgJson = jsonObject.getJSONObject("msg");
                                WsMessage wsMessage = gson.fromJson(msgJson.toString(), WsMessage.class);
                                // Type -1 ends the screen. It is neither listed nor posted, and
                                // the Activity is finished on the UI thread with a slide animation
                                // and a toast.
                                if (TextUtils.equals(wsMessage.getImType(), "-1")) {
                                    if (mContext == null || mContext.isFinishing()) return;
                                    // Captured locally because clear may null mContext before the
                                    // UI task runs.
                                    final Activity activity = mContext;
                                    activity.runOnUiThread(() -> {
                                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                        Toast.makeText(activity, "该直播已结束Signle", Toast.LENGTH_LONG).show();
                                        activity.finish();
                                    });
                                } else {
                                    wsMessageList.add(wsMessage);
                                    toHandle(SOCKET_SAVE, msgJson.toString());
                                }

                            }
                            break;
                            case SOCKET_EST://进入心跳
                                // The remaining cases forward the data object unchanged, with its
                                // type as Message.what.
                                toHandle(SOCKET_EST, jsonObject.toString());
                                break;
                            case SOCKET_EST11://主播拒绝我的连麦申请
                                toHandle(SOCKET_EST11, jsonObject.toString());
                                break;
                            case SOCKET_EST12://主播取消我的连麦申请
                                toHandle(SOCKET_EST12, jsonObject.toString());
                                break;
                            case SOCKET_EST13://主播拉我下麦
                                toHandle(SOCKET_EST13, jsonObject.toString());
                                break;
                            case SOCKET_EST23://主播邀请我连麦
                                toHandle(SOCKET_EST23, jsonObject.toString());
                                break;
                            case SOCKET_BAN://主播禁言
                                toHandle(SOCKET_BAN, jsonObject.toString());
                                break;
                            case SOCKET_BAN24://主播解除禁言
                                toHandle(SOCKET_BAN24, jsonObject.toString());
                                break;
                            case SOCKET_LANDING://禁止进入回放
                                toHandle(SOCKET_LANDING, jsonObject.toString());
                                break;
                            case SOCKET_ANCHOR://主播关闭开启摄像头
                                toHandle(SOCKET_ANCHOR, jsonObject.toString());
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    super.onOpen(handshakedata);
                    // The connect does not wait for the handshake, so a payload kept in mJson
                    // while connecting goes out once the socket is open.
                    Handler handler = mHandler;
                    if (handler != null) {
                        // Posted to the Handler so the pending payload is sent from the Handler's
                        // thread rather than the socket thread.
                        handler.post(reconnectRunnable);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    super.onClose(code, reason, remote);
                }
            };
            // Starts the handshake on the client's own thread; the calling thread does not wait.
            client.connect();
        } catch (Exception e) {
            showToast("链接错误");
            e.printStackTrace();
        }

    }

    /**
     * 心跳机制
     */
    private Runnable heartBeatRunnable = new Runnable() {

        @Override
        public void run() {
            // When the socket is open, an empty text frame serves as the keep-alive. When it is
            // closed or missing, reconnectWs runs, and its 5 s throttle is shorter than the 30 s
            // beat.
            if (client != null) {
                if (client.isOpen()) {
                    client.send("");
                } else {
                    reconnectWs();
                }

            } else {
                reconnectWs();
            }
            // The runnable reschedules itself while a Handler is set. clear removes it and nulls
            // mHandler, which ends the loop.
            if (mHandler != null) {
                mHandler.postDelayed(this, HEART_BEAT_RATE);
            }
        }
    };


    /**
     * 统一入口
     */
    public void toHandle(int status, String json) {
        // Read once: clear() on the main thread may null the static fields meanwhile.
        Handler handler = mHandler;
        Activity context = mContext;
        if (handler != null) {
            // Messages are dropped once the Activity is gone or finishing.
            if (context == null || context.isFinishing()) return;
            Message message = handler.obtainMessage();
            // The screen's Handler switches on what, a SOCKET_ constant, and receives the JSON
            // text as obj.
            message.what = status;
            message.obj = json;
            handler.sendMessage(message);
        }

    }

    public void showToast(String s) {
        // The toast is skipped while the Activity is finishing.
        if (mContext.isFinishing()) {
            return;
        }
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }


    public void clear() {
        // Callbacks are removed before mHandler is nulled, because afterwards no reference is left
        // to remove them from.
        if (mHandler != null) {
            mHandler.removeCallbacks(heartBeatRunnable);
            mHandler.removeCallbacks(reconnectRunnable);
        }
        // Resetting lets the next setmReconnect rebuild again and makes the next URL carry
        // reconnect=0.
        mReconnect = 0;
        closeConnect();
        wsMessageList.clear();
        // The singleton itself stays; a later getInstance supplies a new Activity and Handler.
        mContext = null;
        mHandler = null;
    }

    /**
     * 关闭连接
     */
    public void closeConnect() {
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // client is nulled even if close throws, so the next initSocket or reconnectWs builds
            // a fresh one.
            client = null;
        }
    }

    public String getmFid() {
        return mFid;
    }

    public void setmFid(String mFid) {
        this.mFid = mFid;
    }

    public String getPlayShareLogway() {
        return playShareLogway;
    }

    public void setPlayShareLogway(String playShareLogway) {
        this.playShareLogway = playShareLogway;
    }

    public String getBh() {
        return bh;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }

    /**
     * Returns the live list that the socket thread appends to, not a copy.
     */
    public List<WsMessage> getWsMessageList() {
        return wsMessageList;
    }

    /**
     * Replaces the list that onMessage appends to and clear empties.
     */
    public void setWsMessageList(List<WsMessage> wsMessageList) {
        this.wsMessageList = wsMessageList;
    }
}
