/*
 * Shows the live-room chat for the hosting PlayVideoSmallSocketActivity and lets the user send
 * short messages over a shared SocketSingle connection. onCreateView binds views, gets the
 * SocketSingle with mHandler as its callback, starts it with the activity's bh, mFid and
 * playShareLogway, and builds the list adapter around the socket's message list. Socket events
 * reach mHandler as Messages. The handler refreshes the list, passes viewer counts and anchor
 * details to the activity, finishes the activity when the account logs in elsewhere, and sets
 * IS_EST for mute states. Text is typed in a bottom dialog opened from et_sendmessage, and Send
 * only hands a WsMessage to the socket; the list is redrawn only from handler events.
 */
package com.jalrator.com.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.jalrator.com.R;
import com.jalrator.com.im.SocketSingle;
import com.jalrator.com.im.WsMessage;
import com.jalrator.com.onlineplay.PlayVideoSmallSocketActivity;
import com.jalrator.com.ui.adapter.SmallPhoneSocketAdapter;
import com.jalrator.com.util.SoftKeyBoardListener;
import com.jalrator.com.util.recyc.NewOnlineRecyclerOnScrollListener;
import com.jalrator.com.util.recyc.RecyclerItemVerticalDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间聊天fragment
 */
public class SmallSocketIMFragment extends Fragment  implements View.OnClickListener{

    /**
     * Cast of getActivity(). Its bh, mFid, playShareLogway, mx and tx fields and its setRenshu and
     * setAnchorInfo methods are used here, so this fragment only works inside
     * PlayVideoSmallSocketActivity.
     */
    private PlayVideoSmallSocketActivity activity;
    private Context mContext;
    Unbinder unbinder;
    Gson gson = new Gson();
    @BindView(R.id.small_recyc)
    public RecyclerView small_recyc;
    @BindView(R.id.rl_bottom)
    public LinearLayout rl_bottom;
    @BindView(R.id.et_sendmessage)
    public TextView et_sendmessage;
    SocketSingle socketSingle;
    /**
     * When true, each refresh scrolls to the last message. The scroll listener clears and sets it,
     * and Send sets it so the user's own message comes into view.
     */
    boolean is_recyc_bottom = true;
    SmallPhoneSocketAdapter socketAdapter;
    /**
     * Replaced by socketSingle.getWsMessageList() in onCreateView and on SOCKET_LOGIN and
     * SOCKET_SAVE events. The empty list set here is only what the field holds before that.
     */
    private List<WsMessage> wsMessageList = new ArrayList<>();
    public TextView tvSave;
    NewOnlineRecyclerOnScrollListener onlineRecyclerOnScrollListener;
    public boolean loginStatus;
    /**
     * Set just before the activity is finished on a SOCKET_LANDING event.
     */
    public boolean isSocketLoginOut = false;
    public Dialog imDialog;
    public EditText etDialog;
    /**
     * Set to true by the mute events and to false by SOCKET_BAN and SOCKET_BAN24. This class only
     * writes it.
     */
    public boolean IS_EST = false;
    /**
     * Draft text for the dialog. initDialog puts it back into the edit box when it is non-empty.
     */
    public String str;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_small_socket_im, null);
        activity = (PlayVideoSmallSocketActivity) getActivity();
        mContext = getContext();
        // Binding has to come before initAdapter and the click listener, because both use the
        // bound small_recyc and et_sendmessage.
        unbinder = ButterKnife.bind(this, view);
        // mHandler is passed here so that every socket event is delivered to this fragment's
        // handler.
        socketSingle = SocketSingle.getInstance(activity,mHandler);
        socketSingle.onBindStart(activity.bh, activity.mFid, activity.playShareLogway);
        wsMessageList = socketSingle.getWsMessageList();

        // The dialog has to exist before et_sendmessage can be clicked, because showDialog returns
        // early while imDialog is null.
        onKeyBoardListener();
        initDialog();
        initAdapter();
        et_sendmessage.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.et_sendmessage) {
            showDialog();
        }
    }
    /**
     * The first call for a view builds the adapter, decoration, layout manager and scroll
     * listener. Later calls only push data, so the decoration and listener are never added twice.
     */
    public void initAdapter(){
        if (small_recyc.getAdapter()==null){
            socketAdapter = new SmallPhoneSocketAdapter(mContext,wsMessageList);
            small_recyc.setAdapter(socketAdapter);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(
                    getContext(), RecyclerView.VERTICAL, false);
            RecyclerItemVerticalDecoration recycleDecoration = new RecyclerItemVerticalDecoration(mContext, 2);
            small_recyc.addItemDecoration(recycleDecoration);
            small_recyc.setLayoutManager(mLinearLayoutManager);
            // Tapping the list hides the soft keyboard.
            small_recyc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInput(v.getWindowToken());
                }
            });
            // onOnlineLoadMore turns auto-scroll back on and onOnlineDownMore turns it off. A user
            // who has scrolled away is then not pulled to the bottom by each new message.
            onlineRecyclerOnScrollListener = new NewOnlineRecyclerOnScrollListener() {
                @Override
                public void onOnlineLoadMore() {
                    is_recyc_bottom = true;

                }

                @Override
                public void onOnlineDownMore() {
                    is_recyc_bottom = false;
                }
            };
            small_recyc.addOnScrollListener(onlineRecyclerOnScrollListener);
        }else {
            socketAdapter.notifyAllData(wsMessageList);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Reuses the existing connection. When none is held, it only gets an instance bound to
     * mHandler, without the onBindStart call made in onCreateView.
     */
    public void reconnectWs(){
        if (socketSingle!=null){
            socketSingle.reconnectWs();
        }else {
            socketSingle = SocketSingle.getInstance(activity, mHandler);
        }
    }
    @Override
    public void onDestroy() {
        if (unbinder!=null){
            unbinder.unbind();
        }
        // Clears the socket and drops the reference. Any event still queued is dropped by the
        // isAdded() guard in mHandler.
        socketSingle.clear();
        socketSingle = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Does nothing once the fragment is detached or its views are gone. Otherwise the refresh runs
     * on the UI thread, and with 5 messages and auto-scroll on it scrolls to position 4.
     */
    public void SetChangedAdap() {
        if (isAdded() && socketAdapter != null && small_recyc != null) {
            activity.runOnUiThread(new Runnable() {//切换回主线程
                @Override
                public void run() {
                    socketAdapter.notifyData(wsMessageList);
                    if (is_recyc_bottom) {
                        recyclerToIndex(wsMessageList.size() - 1);
                    }
                }
            });
        }
    }

    /**
     * Null or empty text is ignored. The limit counts String.length() units, so a 45-character
     * entry shows a toast saying it is 5 over and sends nothing.
     */
    public void Send(String sendContent) {
        if (TextUtils.isEmpty(sendContent)){
            return;
        }
        if (sendContent.length() <= 40) {
            is_recyc_bottom = true;
            socketSingle.onSave(getWsMessage(sendContent));
        } else {
            showToast("发送信息不能超过40字，已超过" + (sendContent.length() - 40) + "字");
        }

    }


    /**
     * Built as a field, so it uses the Looper of the thread that constructs the fragment. It drops
     * every message once the activity is gone, finishing or the fragment is detached.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity()==null || getActivity().isFinishing() || !isAdded()){
                return;
            }
            switch (msg.what) {
                case SocketSingle.SOCKET_LOGIN:
                    if (getActivity()==null || getActivity().isFinishing() ){
                        return;
                    }
                    wsMessageList = socketSingle.getWsMessageList();
                    SetChangedAdap();
                    break;
                case SocketSingle.SOCKET_SAVE:
                    // msg.obj is a JSON string. Only chat types "1" and "2" refresh the list, and
                    // getWsMessage tags the user's own messages "1".
                    WsMessage wsMessage = gson.fromJson((String) msg.obj, WsMessage.class);
                    if (TextUtils.equals(wsMessage.getImType(), "1")||TextUtils.equals(wsMessage.getImType(),"2")){
                        if (getActivity()==null || getActivity().isFinishing() ){
                            return;
                        }
                        wsMessageList = socketSingle.getWsMessageList();
                        SetChangedAdap();
                    }
                    break;
                // Only the viewer count is read. Malformed JSON is printed and the event is
                // ignored.
                case SocketSingle.SOCKET_NUMBER:
                    try {
                        JSONObject jsonData = new JSONObject((String) msg.obj);
                        activity.setRenshu(jsonData.getInt("count"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SocketSingle.SOCKET_ANCHOR:
                    try {
                        JSONObject jsonData = new JSONObject((String) msg.obj);
                        activity.setRenshu(jsonData.getInt("count"));
                        // Type 8 also carries the anchor's tx, mc and bh, which are passed on to
                        // the activity.
                        if (jsonData.getInt("type")==8){
                            JSONObject jsonObject = jsonData.getJSONObject("user");
                            activity.setAnchorInfo(jsonObject.getString("tx"),jsonObject.getString("mc"),jsonObject.getString("bh"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SocketSingle.SOCKET_LANDING:
                    try {
                        if (getActivity()==null || getActivity().isFinishing() ){
                            return;
                        }
                        // Set before parsing. The activity is finished for any type, with a toast
                        // only for type 9, but a JSON error skips finish().
                        isSocketLoginOut = true;
                        JSONObject jsonData = new JSONObject((String) msg.obj);
                        activity.setRenshu(jsonData.getInt("count"));
                        if (jsonData.getInt("type")==9){
                            showToast("当前账户在其他设备上登陆");
                        }
                        getActivity().finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SocketSingle.SOCKET_EST11:
                    IS_EST = true;
                    showToast("该直播间被禁言");
                    break;
                case SocketSingle.SOCKET_EST12:
                    IS_EST = true;
                    showToast("您已被禁言");
                    break;
                case SocketSingle.SOCKET_EST13:
                    IS_EST = true;
                    showToast("您已被永久禁言");
                    break;
                case SocketSingle.SOCKET_EST:
                    showToast("该直播间被禁言");
                    IS_EST = true;
                    break;
                case SocketSingle.SOCKET_BAN:
                    IS_EST = false;
                    showToast("直播间被解除禁言");
                    break;
                // Marks the room as muted without showing a toast.
                case SocketSingle.SOCKET_EST23:
                    IS_EST = true;
                    break;
                case SocketSingle.SOCKET_BAN24:
                    IS_EST = false;
                    showToast("您已被被解除禁言");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs once per onCreateView. It builds the bottom input dialog and wires its two send paths:
     * the IME send or Enter key, and the tvSave button.
     */
    public void initDialog() {
        imDialog = new Dialog(mContext, R.style.dialog2);
        imDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imDialog.setContentView(R.layout.new_popu_online_im);
        etDialog = (EditText) imDialog.findViewById(R.id.et_sendmessage_dialog);
        tvSave = (TextView) imDialog.findViewById(R.id.news_comment_save);
        etDialog.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId 判断是什么action
                // EditorInfo.IME_ACTION_SEND 显示：发送 用于发送信息
                if (isAdded() && (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // 发送行为
                    Send(etDialog.getText().toString());
                    etDialog.setText("");
                    imDialog.dismiss();
                    // Hides the keyboard through the token of whichever view has focus, and skips
                    // this when no view has focus.
                    if (getActivity().getCurrentFocus() != null) {
                        hideSoftInput(getActivity().getCurrentFocus().getWindowToken());
                    }
                    return true;
                }

                return false;
            }
        });

        // A transparent, bottom-aligned, full-width window with no decor padding, so the input row
        // sits flush at the screen bottom.
        Window window = imDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str = etDialog.getText().toString();
                // An empty box leaves the dialog open and the keyboard shown.
                if (TextUtils.isEmpty(str)){
                    return;
                }
                Send(str);
                imDialog.dismiss();
                if (getActivity().getCurrentFocus() != null) {
                    hideSoftInput(getActivity().getCurrentFocus().getWindowToken());
                }
                str = "";
                etDialog.setText(str);
            }
        });
        // Restores a leftover draft with the cursor at its end.
        if (!TextUtils.isEmpty(str)) {
            etDialog.setText(str);
            etDialog.setSelection(str.length());
        }
    }

    public void recyclerToIndex(int index) {
        // Also covers the empty list, where SetChangedAdap would otherwise ask for position -1.
        if (small_recyc == null||wsMessageList.size()<=0) return;
        small_recyc.scrollToPosition(index);
    }

    private void showDialog() {
        // A second tap while the dialog is open does nothing.
        if (imDialog == null || imDialog.isShowing()) {
            return;
        }
        imDialog.show();
        etDialog.setFocusable(true);
        etDialog.setFocusableInTouchMode(true);
        etDialog.requestFocus();
        showSoft();
    }

    //弹出软键盘
    private void showSoft() {
        // Runs 200 ms after show() and requestFocus() on mHandler. toggleSoftInput flips the
        // keyboard state, so it opens the keyboard only if it is currently hidden.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    private void onKeyBoardListener(){
        SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {
                Log.e("软键盘","键盘显示 高度" + height);
            }

            @Override
            public void keyBoardHide(int height) {
                Log.e("软键盘","键盘隐藏 高度" + height);
                // Closing the keyboard, for example with the back key, also closes the input
                // dialog.
                if (imDialog!=null){
                    imDialog.dismiss();
                }
            }
        });
    }
    private void hideSoftInput(IBinder token) {
        // A null token, such as from a view not attached to a window, is ignored.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds an outgoing chat message from the activity's mx name and tx head. Its type "1" is one
     * of the two types that refresh the list in mHandler.
     */
    public WsMessage getWsMessage(String message) {
        WsMessage wsMessage = new WsMessage();
        wsMessage.setImUserName(activity.mx);
        wsMessage.setImUserHead(activity.tx);
        wsMessage.setImContent(message);
        wsMessage.setImType("1");
        return wsMessage;
    }

    public void showToast(String showString) {
        // No toast once the activity is finishing.
        if (!getActivity().isFinishing()) {
            Toast.makeText(getActivity(), showString, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Current epoch seconds plus addTime. If the clock reads 1,700,000,000,000 ms, then addTime 60
     * gives 1,700,000,060.
     */
    public long getDateDd(int addTime) {
        Date datetime = new Date();
        return datetime.getTime() / 1000 + addTime;
    }
}
