/*
 * Tests the viewer screens: the portrait chat player, the small player and the landscape player,
 * against a backend started for each test in which room r2 is either marked live or not. The video
 * URL is registered with ShadowMediaPlayer so that the players can report that they are playing.
 * ChatPeer acts as host u100 or as other viewers of r2, and chat results are read from list
 * adapters, recycler rows and SocketSingle's shared message list. page waits until a fragment of a
 * given type has a view, and clockUntil from BroadcastTest moves the main looper clock on for
 * delayed work.
 */
package com.jalrator.com.onlineplay;

import static com.jalrator.com.onlineplay.BroadcastTest.clockUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalrator.com.R;
import com.jalrator.com.Wait;
import com.jalrator.com.fragment.LiveDetailsFragment;
import com.jalrator.com.fragment.PhoneOnlineHideFragment;
import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.fragment.PhoneOnlineSocketIMFrament;
import com.jalrator.com.fragment.SmallSocketIMFragment;
import com.jalrator.com.im.JWebSocketClient;
import com.jalrator.com.im.SocketSingle;
import com.jalrator.com.im.WsMessage;
import com.jalrator.stub.Backend;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.java_websocket.enums.ReadyState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    static final String VIDEO = "https://files.example/live/r2.m3u8";
    /** A brief whose image source answers with something that is no image. */
    static final String BRIEF = "<p>课程简介<img src=\"https://api.liveapp.example/mykh/imConfig.php\"></p>";
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        // MediaInfo takes a 60000 ms duration and a 0 ms preparation delay, so preparing the
        // shadow player finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void smallPlayerBriefWithAnUnreadableImageAndChatPageMadeAgain() throws Exception {
        // The room must be live here; endedLiveClosesTheScreen shows that the screen closes
        // otherwise.
        backend.live.room("r2").live = true;
        // The host is already in the room before the screen is built.
        ChatPeer host = new ChatPeer("ws.streamhost.example", "u100", "r2");
        ActivityController<PlayVideoSmallSocketActivity> c = Robolectric.buildActivity(PlayVideoSmallSocketActivity.class,
                intent(PlayVideoSmallSocketActivity.class).putExtra("courseDescription", BRIEF)).setup();
        PlayVideoSmallSocketActivity a = c.get();
        Wait.until("host shown", () -> a.tv_anchor_mc.getText().toString().equals("主播小美"));
        Wait.until("brief", () -> text(a.detailsFrament.getView(), R.id.small_socket_details_tv).startsWith("课程简介"));
        // the chat page's view is made anew, as a pager does with a page it let go
        a.getSupportFragmentManager().beginTransaction().detach(a.imFrament).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(a.imFrament).commitNow();
        host.say("1", "开课了");
        RecyclerView rows = a.imFrament.small_recyc;
        // Rows are laid out by the main looper, so the clock is moved on while the test waits for
        // the last row to show the host's line.
        clockUntil("line shown", () -> rows.getChildCount() > 0
                && text(rows.getChildAt(rows.getChildCount() - 1), R.id.play_text).equals("开课了"));
        c.pause().stop().destroy();
        host.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void landscapeBriefWithAnUnreadableImage() {
        backend.live.room("r2").live = true;
        FragmentActivity a = Robolectric.buildActivity(PlayHorizontalVideoOnlineActivity.class,
                intent(PlayHorizontalVideoOnlineActivity.class).putExtra("courseDescription", BRIEF)).setup().get();
        LiveDetailsFragment brief = page(a, LiveDetailsFragment.class);
        Wait.until("brief", () -> text(brief.getView(), R.id.txt_detail).startsWith("课程简介"));
    }

    @Test
    public void chatPageIsMadeWhileTheChatHostIsSlow() throws Exception {
        backend.live.room("r2").live = true;
        // While the relay is replaced by the silent socket, the portrait chat page must already
        // exist with its client NOT_YET_CONNECTED, which shows that building the screen did not
        // wait for the handshake.
        try (ServerSocket slow = BroadcastTest.slowChat(backend)) {
            FragmentActivity a = Robolectric.buildActivity(PlayVideoOnlineSocketActivity.class, intent(PlayVideoOnlineSocketActivity.class)).setup().get();
            // the page is made while the handshake still waits
            assertEquals(ReadyState.NOT_YET_CONNECTED, page(a, PhoneOnlineSocketIMFrament.class).client.getReadyState());
        }
    }

    /** The extras MainActivity's playVideoOnline bridge sends, for viewer u200 of room r2. */
    static Intent intent(Class<?> screen) {
        // Room r2 is used as fid, with viewer u200 as both bh and playShareMrsbh; tests change
        // single extras on the returned intent.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("videourl", VIDEO).putExtra("fid", "r2").putExtra("playShareDZ", "https://share.example/r2");
        i.putExtra("playShareImage", "").putExtra("playShareContent", "直播课").putExtra("playShareLogway", "mrs");
        i.putExtra("playShareMrsbh", "u200").putExtra("playShareMryyhbh", "").putExtra("hxUserName", "mrs_u200");
        i.putExtra("chatRoomId", "im2").putExtra("MYTYLiveExitCode", "is").putExtra("callBack", "cb");
        i.putExtra("jsonBody", "{}").putExtra("courseDescription", "<p>课程简介</p>").putExtra("UriinvSecond", "0");
        return i.putExtra("UserKeyId", "k2").putExtra("name", "阿明").putExtra("bh", "u200");
    }

    private static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
        // The wait accepts a fragment only once its view exists, because pages can be created
        // after setup returns.
        Wait.until("page " + type.getSimpleName(), () -> a.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    /** The chat rows shown, as "name:content". */
    private static boolean shows(android.widget.Adapter rows, String row) {
        // An item matches only on the whole "name:content" text; for example, user peer with
        // content 礼物 gives "peer:礼物". Every item must be a WsMessage, or the cast fails.
        for (int i = 0; i < rows.getCount(); i++) {
            WsMessage m = (WsMessage) rows.getItem(i);
            if (row.equals(m.getImUserName() + ":" + m.getImContent())) return true;
        }
        return false;
    }

    /**
     * The view must exist under root and be a TextView, or the lookup or cast throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chatPanelPlaysChatsAndCloses() throws Exception {
        backend.live.room("r2").live = true;
        ChatPeer host = new ChatPeer("ws.streamhost.example", "u100", "r2");
        ActivityController<PlayVideoOnlineSocketActivity> c = Robolectric.buildActivity(PlayVideoOnlineSocketActivity.class, intent(PlayVideoOnlineSocketActivity.class)).setup();
        FragmentActivity a = c.get();
        PLVideoTextureView video = a.findViewById(R.id.PLVideoView);
        // Playback starts through delayed work, so the clock has to be moved on while waiting.
        clockUntil("playing", video::isPlaying);
        PhoneOnlineSocketIMFrament im = page(a, PhoneOnlineSocketIMFrament.class);
        // The pager holds two pages.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        // the live state on resume has the chat connect again (reconnect=1), which is no new join
        c.pause().resume();
        // The reconnect is recognised by reconnect=1 in the client's query string, checked once
        // the client is open.
        Wait.until("reconnected", () -> im.client.isOpen() && im.client.getURI().getQuery().contains("reconnect=1"));
        Wait.until("host shown", () -> text(im.getView(), R.id.tv_anchor_mc).equals("主播小美"));
        Wait.until("viewer name", () -> "观众阿明".equals(im.mx));
        EditText et = im.getView().findViewById(R.id.et_sendmessage);
        et.setText("老师好");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(host.await("老师好").contains("观众阿明"));
        // Counting the join frames the host received proves there was no second join: exactly one,
        // although the client connected twice.
        assertEquals(1, host.got.stream().filter(f -> f.contains("进入直播间")).count());
        ListView list = im.getView().findViewById(R.id.listview);
        Wait.until("own line echoed", () -> shows(list.getAdapter(), "观众阿明:老师好"));
        // The viewer count shows 1, even after the reconnect.
        assertEquals("1 人观看", text(im.getView(), R.id.tv_anchor_shu));
        // The close button sits on the hide page, not on the activity layout, and it must finish
        // the activity.
        page(a, PhoneOnlineHideFragment.class).getView().findViewById(R.id.close_imagebutton).performClick();
        assertTrue(a.isFinishing());
        host.close();
    }

    @Test
    public void endedLiveClosesTheScreen() {
        // Room r2 is not marked live in this test, so the screen must finish with a toast and
        // leave the video stopped.
        FragmentActivity a = Robolectric.buildActivity(PlayVideoOnlineSocketActivity.class, intent(PlayVideoOnlineSocketActivity.class)).setup().get();
        Wait.until("closed", a::isFinishing);
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
        assertFalse(((PLVideoTextureView) a.findViewById(R.id.PLVideoView)).isPlaying());
    }

    @Test
    public void relayMessageTypesDriveThePanel() throws Exception {
        backend.live.room("r2").live = true;
        FragmentActivity a = Robolectric.buildActivity(PlayVideoOnlineSocketActivity.class, intent(PlayVideoOnlineSocketActivity.class)).setup().get();
        PhoneOnlineSocketIMFrament im = page(a, PhoneOnlineSocketIMFrament.class);
        clockUntil("playing", ((PLVideoTextureView) a.findViewById(R.id.PLVideoView))::isPlaying);
        ListView list = im.getView().findViewById(R.id.listview);
        ChatPeer host = new ChatPeer("ws.streamhost.example", "u100", "r2");
        // The number in each wait label is the message type the test expects to cause that effect.
        Wait.until("host (8)", () -> text(im.getView(), R.id.tv_anchor_mc).equals("主播小美"));
        ChatPeer other = new ChatPeer("im.liveapp.example", "u300", "r2");
        Wait.until("join (1)", () -> shows(list.getAdapter(), "观众小红:进入直播间"));
        // A second viewer makes the count 2; closing it must bring the count back to 1.
        assertEquals("2 人观看", text(im.getView(), R.id.tv_anchor_shu));
        other.close();
        Wait.until("count (3)", () -> text(im.getView(), R.id.tv_anchor_shu).equals("1 人观看"));
        host.say("3", "不显示");
        host.say("2", "礼物");
        Wait.until("chat (2)", () -> shows(list.getAdapter(), "peer:礼物"));
        // The type 3 line was sent before the type 2 line. If frames are handled in order, it
        // would already be listed once the second line shows, so its absence means it is never
        // shown.
        assertFalse(shows(list.getAdapter(), "peer:不显示"));
        // The backend's relay sends room notices 21 and 22, which must set and then clear IS_EST,
        // with a toast on the first.
        backend.live.relay.notice("r2", 21);
        Wait.until("muted (21)", () -> im.IS_EST);
        assertEquals("该直播间被禁言", ShadowToast.getTextOfLatestToast());
        backend.live.relay.notice("r2", 22);
        Wait.until("unmuted (22)", () -> !im.IS_EST);
        // u200 is the bh of this screen's own viewer, so another connection as u200 must end the
        // screen.
        ChatPeer elsewhere = new ChatPeer("im.liveapp.example", "u200", "r2");
        Wait.until("logged in elsewhere (9)", a::isFinishing);
        assertEquals("当前账户在其他设备上登陆", ShadowToast.getTextOfLatestToast());
        elsewhere.close();
        host.close();
    }

    @Test
    public void smallPlayerShowsHostChatsAndClosesWhenLiveEnds() throws Exception {
        backend.live.room("r2").live = true;
        ChatPeer host = new ChatPeer("ws.streamhost.example", "u100", "r2");
        ActivityController<PlayVideoSmallSocketActivity> c = Robolectric.buildActivity(PlayVideoSmallSocketActivity.class, intent(PlayVideoSmallSocketActivity.class)).setup();
        PlayVideoSmallSocketActivity a = c.get();
        clockUntil("playing", a.mVideoView::isPlaying);
        Wait.until("host shown", () -> a.tv_anchor_mc.getText().toString().equals("主播小美"));
        // Once the host is shown, the backend must count exactly one viewer in r2.
        assertEquals(1, backend.live.room("r2").viewers);
        assertEquals(View.VISIBLE, a.anchor_ll.getVisibility());
        Wait.until("brief", () -> text(a.detailsFrament.getView(), R.id.small_socket_details_tv).trim().equals("课程简介"));
        a.play_video_discuss_rl.performClick();
        // Tapping the discuss area must make the chat page the current pager item.
        assertSame(a.imFrament, a.fragmentList.get(a.viewpager_im.getCurrentItem()));
        // after leaving the app and coming back: still one chat and one brief page, the chat shown gets the lines
        MytyApplication.is_login = false;
        c.pause().stop().restart().resume();
        Wait.until("chat settings again", () -> MytyApplication.is_login);
        // The restart must not add pages: still two.
        assertEquals(2, a.viewpager_im.getAdapter().getCount());
        SmallSocketIMFragment shown = (SmallSocketIMFragment) a.fragmentList.get(a.viewpager_im.getCurrentItem());
        host.say("1", "开课了");
        // The shared list is copied before it is streamed because the socket thread may add to it
        // meanwhile. The shown page's adapter must also hold as many items as the shared list.
        Wait.until("host line", () -> List.copyOf(SocketSingle.socketSingle.getWsMessageList()).stream().anyMatch(m -> "开课了".equals(m.getImContent()))
                && shown.small_recyc.getAdapter().getItemCount() == SocketSingle.socketSingle.getWsMessageList().size());
        // Tapping the input opens a dialog; saving from it must send the line to the host and
        // close the dialog.
        a.imFrament.et_sendmessage.performClick();
        assertTrue(a.imFrament.imDialog.isShowing());
        a.imFrament.etDialog.setText("收到");
        a.imFrament.tvSave.performClick();
        host.await("收到");
        assertFalse(a.imFrament.imDialog.isShowing());
        // An imType -1 frame from the host must close the screen with a toast.
        host.say("-1", "退出直播");
        Wait.until("closed", a::isFinishing);
        assertEquals("该直播已结束Signle", ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
        // After destroy, the backend's viewer count for r2 must drop back to 0.
        Wait.until("left", () -> backend.live.room("r2").viewers == 0);
        host.close();
    }

    @Test
    public void landscapeWatchCountsPlaysAndGoesFullscreen() {
        backend.live.room("r2").live = true;
        FragmentActivity a = Robolectric.buildActivity(PlayHorizontalVideoOnlineActivity.class, intent(PlayHorizontalVideoOnlineActivity.class)).setup().get();
        clockUntil("playing", ((PLVideoTextureView) a.findViewById(R.id.PLVideoView))::isPlaying);
        // text_number is looked up from the decor view, so it is found whichever page of the
        // window holds it.
        clockUntil("count", () -> text(a.getWindow().getDecorView(), R.id.text_number).equals("在线人数：1"));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The brief is looked for in any fragment that has a view with txt_detail.
        Wait.until("brief", () -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.getView() != null
                && f.getView().findViewById(R.id.txt_detail) != null && text(f.getView(), R.id.txt_detail).trim().equals("课程简介")));
        a.findViewById(R.id.full_screen_bt).performClick();
        // The full screen button must request landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void landscapeWatchWithoutLogWayPlays() {
        backend.live.room("r2").live = true;
        Intent i = intent(PlayHorizontalVideoOnlineActivity.class);
        // Without the playShareLogway extra, the landscape screen must still play.
        i.removeExtra("playShareLogway");
        FragmentActivity a = Robolectric.buildActivity(PlayHorizontalVideoOnlineActivity.class, i).setup().get();
        clockUntil("playing", ((PLVideoTextureView) a.findViewById(R.id.PLVideoView))::isPlaying);
    }

    @Test
    public void touchWithNothingFocusedIsTaken() {
        // For each screen, focus is cleared and a down touch is dispatched. The test makes no
        // assertion after the touch, so it passes as long as handling the touch throws nothing.
        for (Class<? extends FragmentActivity> screen : List.of(PlayVideoSmallSocketActivity.class, PlayVideoOnlineSocketActivity.class)) {
            ActivityController<? extends FragmentActivity> c = Robolectric.buildActivity(screen, intent(screen)).setup();
            FragmentActivity a = c.get();
            if (a.getCurrentFocus() != null) a.getCurrentFocus().clearFocus();
            assertNull(a.getCurrentFocus());
            a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            c.pause().stop().destroy(); // clears the shared chat socket for the next screen
        }
    }

    @Test
    public void slowChatServerLeavesTheSmallPlayerFree() throws Exception {
        backend.live.room("r2").live = true;
        // SocketSingle is static and may still hold a client from an earlier screen, so the wait
        // below requires a client different from the one recorded here.
        final JWebSocketClient before = SocketSingle.socketSingle == null ? null : SocketSingle.socketSingle.client;
        try (ServerSocket slow = BroadcastTest.slowChat(backend)) {
            ActivityController<PlayVideoSmallSocketActivity> c = Robolectric.buildActivity(PlayVideoSmallSocketActivity.class, intent(PlayVideoSmallSocketActivity.class)).setup();
            Wait.until("chat started", () -> SocketSingle.socketSingle != null && SocketSingle.socketSingle.client != null
                    && SocketSingle.socketSingle.client != before);
            // The shared client exists while its handshake is still pending against the silent
            // socket, so setup did not wait for the connection.
            assertEquals(ReadyState.NOT_YET_CONNECTED, SocketSingle.socketSingle.client.getReadyState());
            c.pause().stop().destroy();
        }
    }
}
