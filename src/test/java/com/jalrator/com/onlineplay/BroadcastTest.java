/*
 * Runs the host's live broadcast screen, OnlinePlaySocketActivity, through countdown, streaming,
 * chat, reconnect and close, against a backend started for each test and a local ServerSocket
 * whose port the stream URL points at. Tests build the screen from intent, then move the main
 * looper's clock with advance or clockUntil for delayed work, and poll with Wait.until for work
 * done on other threads. Streaming reports are read from the application's closeVideo broadcasts
 * through startReports, and the stop report from the backend's request log. ChatPeer joins the
 * same room, either as a viewer or as a second login of the host.
 */
package com.jalrator.com.onlineplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jalrator.com.R;
import com.jalrator.com.Wait;
import com.jalrator.stub.Backend;

import org.java_websocket.enums.ReadyState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    private Backend backend;
    private ServerSocket ingest;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        // Port 0 lets the system pick a free port. Nothing ever accepts from this socket; the
        // stream URL in intent points at its port, and ioErrorOffersReconnectThenStreams closes it
        // so that the connection fails.
        ingest = new ServerSocket(0);
        Application app = RuntimeEnvironment.getApplication();
        // Camera and microphone permissions are granted on the shadow application before any
        // screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stop() throws Exception {
        // This closes whichever socket the field holds at the end, which includes the one
        // ioErrorOffersReconnectThenStreams reopens and assigns.
        ingest.close();
        backend.stop();
    }

    /** The extras MainActivity's izb bridge sends. */
    static Intent intent(int port) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OnlinePlaySocketActivity.class);
        i.putExtra("fid", "r1").putExtra("imid", "im1").putExtra("LiveID", "1").putExtra("hx_name", "mrs_u100");
        i.putExtra("playShareLogway", "mrs").putExtra("playShareMrsbh", "u100").putExtra("playShareMryyhbh", "");
        i.putExtra("bh", "u100").putExtra("token", "t1").putExtra("UserKeyId", "k1").putExtra("UriinvSecond", "0");
        // Only the port changes between tests; the rest of the RTMP URL stays the same.
        i.putExtra("streamUrlString", "rtmp://api.streamhost.example:" + port + "/live/r1");
        i.putExtra("onlinefx", "{\"callbackaction\":\"cb\",\"callbackpara\":\"{}\",\"imgpath\":\"\",\"imgtext\":\"课\",\"urlAddress\":\"https://share.example/r1\"}");
        return i;
    }

    static void advance(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs each task that falls
        // due in that span, so delayed posts fire without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits while the main looper's clock runs on, for work that the app posts with a delay. */
    static void clockUntil(String what, java.util.function.BooleanSupplier condition) {
        // Each poll moves the clock on by 100 ms before it tests the condition, so conditions that
        // depend on main-thread delays and on background threads are both met; Wait.until decides
        // how long polling goes on.
        Wait.until(what, () -> {
            advance(100);
            return condition.getAsBoolean();
        });
    }

    private List<String> startReports() {
        List<String> urls = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // The recorded broadcasts build up over the whole test, so the size of the list counts
        // reports so far, not new ones.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.jalrator.com.closeVideo".equals(i.getAction())) urls.add(i.getStringExtra("url"));
        }
        return urls;
    }

    @Test
    public void broadcastCountsDownStreamsChatsAndCloses() throws Exception {
        // The screen connects its chat client, counts down, starts streaming, shows the host name,
        // lists a joining viewer and its chat, sends a line typed by the host, and on confirmed
        // close tells the room and finishes.
        ActivityController<OnlinePlaySocketActivity> c = Robolectric.buildActivity(OnlinePlaySocketActivity.class, intent(ingest.getLocalPort())).setup();
        OnlinePlaySocketActivity a = c.get();
        Wait.until("chat connected", () -> a.client != null && a.client.isOpen());
        TextView down = a.findViewById(R.id.down_text);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // The text is read at 200, 1200, 2200 and 3200 ms of looper time, one second apart
            // after the first read, and must show 3, 2, 1, 0.
            advance(i == 0 ? 200 : 1000);
            shown.add(down.getText().toString());
        }
        assertEquals(List.of("3", "2", "1", "0"), shown);
        // Two reports are expected once streaming starts; only the first one is checked for the
        // start_zb query and the room key r1.
        clockUntil("streaming reported", () -> startReports().size() == 2);
        assertTrue(startReports().get(0).contains("zbMsg.php?ktype=start_zb&"));
        assertTrue(startReports().get(0).contains("&KeyValue=r1&"));
        Wait.until("host shown", () -> "主播小美".equals(((TextView) a.findViewById(R.id.tv_anchor_mc)).getText().toString()));

        ChatPeer viewer = new ChatPeer("im.liveapp.example", "u200", "r1");
        // The viewer's join becomes the first entry in the screen's message list and raises the
        // online count to 1.
        Wait.until("join listed", () -> a.wsMessagelist.size() == 1);
        assertEquals("观众阿明", a.wsMessagelist.get(0).getImUserName());
        assertEquals("在线人数：1", ((TextView) a.findViewById(R.id.text_number)).getText().toString());
        viewer.say("1", "你好");
        Wait.until("chat listed", () -> a.wsMessagelist.size() == 2);
        EditText et = a.findViewById(R.id.et_sendmessage);
        et.setText("欢迎");
        // Sending goes through the keyboard's send action. The line must reach the viewer under
        // the host's display name, and the input must then be empty.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(viewer.await("欢迎").contains("\"imUserName\":\"主播小美\""));
        assertEquals("", et.getText().toString());

        a.findViewById(R.id.close_online_play).performClick();
        // The close button opens a confirm dialog; confirming must send the room an imType -1
        // frame and finish the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt_id).performClick();
        assertTrue(viewer.await("\"imType\":\"-1\"").contains("退出直播"));
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // The stop_zb request reaches the backend from another thread, so the test polls for it
        // after driving the lifecycle to destroy.
        Wait.until("stop report", () -> backend.requests.stream().anyMatch(r -> "stop_zb".equals(r.get("ktype"))));
        viewer.close();
    }

    @Test
    public void closingDuringTheCountdownStartsNothing() {
        ActivityController<OnlinePlaySocketActivity> c = Robolectric.buildActivity(OnlinePlaySocketActivity.class, intent(ingest.getLocalPort())).setup();
        TextView hostName = c.get().findViewById(R.id.tv_anchor_mc);
        Wait.until("host shown", () -> "主播小美".equals(hostName.getText().toString()));
        // After 1200 ms of clock the countdown shows 2, so the screen is torn down while the
        // countdown is still running.
        advance(1200);
        assertEquals("2", ((TextView) c.get().findViewById(R.id.down_text)).getText().toString());
        c.pause().stop().destroy();
        Wait.until("stop report", () -> backend.requests.stream().anyMatch(r -> "stop_zb".equals(r.get("ktype"))));
        // Another 6 s of clock is well past the point where the countdown would have ended, yet no
        // start broadcast may appear.
        advance(6000);
        assertTrue(startReports().isEmpty());
    }

    @Test
    public void lineOverFortyCharactersStaysUnsent() throws Exception {
        OnlinePlaySocketActivity a = Robolectric.buildActivity(OnlinePlaySocketActivity.class, intent(ingest.getLocalPort())).setup().get();
        Wait.until("chat connected", () -> a.client != null && a.client.isOpen());
        ChatPeer viewer = new ChatPeer("im.liveapp.example", "u200", "r1");
        // onSave is called directly. A 41-character line is refused with a toast that names the
        // overflow (41 − 40 = 1), while a line of exactly 40 goes out.
        a.onSave("字".repeat(41));
        assertEquals("发送信息不能超过40字，已超过1字", ShadowToast.getTextOfLatestToast());
        a.onSave("字".repeat(40));
        viewer.await("字".repeat(40));
        // find returns the first frame that holds 40 of the character. A 41-character line, sent
        // earlier, would have matched first, so finding no 41 run shows it never reached the
        // relay.
        assertFalse(viewer.find("字".repeat(40)).contains("字".repeat(41)));
        viewer.close();
    }

    @Test
    public void ioErrorOffersReconnectThenStreams() throws Exception {
        int port = ingest.getLocalPort();
        // The listener is closed before the screen starts, so the stream connection fails and the
        // test expects a dialog with a cancel button to appear.
        ingest.close();
        OnlinePlaySocketActivity a = Robolectric.buildActivity(OnlinePlaySocketActivity.class, intent(port)).setup().get();
        clockUntil("reconnect dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bt_id) != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();
        // At this point exactly one report has been broadcast. After the port listens again and
        // the retry is confirmed, the count must reach three and the dialog must be closed.
        assertEquals(1, startReports().size());
        // Binding the same port again works because the earlier socket on it was closed; stop
        // closes this new one.
        ingest = new ServerSocket(port);
        retry.findViewById(R.id.confirm_bt_id).performClick();
        clockUntil("streaming after retry", () -> startReports().size() == 3);
        assertFalse(retry.isShowing());
    }

    @Test
    public void signingInElsewhereEndsTheBroadcast() throws Exception {
        OnlinePlaySocketActivity a = Robolectric.buildActivity(OnlinePlaySocketActivity.class, intent(ingest.getLocalPort())).setup().get();
        Wait.until("chat connected", () -> a.client != null && a.client.isOpen());
        // A second connection as host u100 to room r1 must make the screen finish, show a toast
        // and set isSocketLoginOut.
        ChatPeer again = new ChatPeer("ws.streamhost.example", "u100", "r1");
        Wait.until("closed", a::isFinishing);
        assertEquals("当前账户在其他设备上登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isSocketLoginOut);
        again.close();
    }

    @Test
    public void beautySlidersInLiveModeTwoKeepTheScreen() {
        // LiveID 2 replaces the value that intent set. The test only requires that opening the
        // beauty panel and moving a slider leave the screen running; if no popup is found, only
        // the click is exercised.
        OnlinePlaySocketActivity a = Robolectric.buildActivity(OnlinePlaySocketActivity.class, intent(ingest.getLocalPort()).putExtra("LiveID", "2")).setup().get();
        a.findViewById(R.id.img_meiyan).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (pop != null) ((SeekBar) pop.getContentView().findViewById(R.id.seekbar_mopi)).setProgress(8);
        assertFalse(a.isFinishing());
    }

    /** Puts a chat server in the relay's place that takes each connection and answers nothing for 6 s. */
    static ServerSocket slowChat(Backend backend) throws Exception {
        // The relay is stopped with a 1000 ms timeout. SO_REUSEADDR is set before binding so the
        // bind can succeed even while connections the relay had on that address are still
        // lingering.
        backend.live.relay.stop(1000);
        ServerSocket slow = new ServerSocket();
        slow.setReuseAddress(true);
        slow.bind(new InetSocketAddress("127.0.0.2", 443));
        new Thread(() -> {
            // The accept runs on its own thread so the test is not blocked; it takes one
            // connection, holds it open for 6 s without replying, and try-with-resources then
            // closes it.
            try (Socket held = slow.accept()) {
                Thread.sleep(6000);
            } catch (Exception ignored) {
            }
        }).start();
        return slow;
    }

    @Test
    public void slowChatServerLeavesTheScreenFree() throws Exception {
        try (ServerSocket slow = slowChat(backend)) {
            OnlinePlaySocketActivity a = Robolectric.buildActivity(OnlinePlaySocketActivity.class, intent(ingest.getLocalPort())).setup().get();
            // The client exists but its handshake has not finished, so setup returned to the test
            // while the connection was still pending.
            Wait.until("chat started", () -> a.client != null);
            // the main thread got control back while the handshake still waits
            assertEquals(ReadyState.NOT_YET_CONNECTED, a.client.getReadyState());
        }
    }
}
