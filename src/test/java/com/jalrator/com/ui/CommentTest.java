/*
 * Robolectric tests for two comment screens that both post to one endpoint and are told apart by
 * the ktype parameter. CommentActivActivity lists a course's comments in a RecyclerView whose
 * first row holds the star bar and the text box. CommentVideoActivity sends one video comment and
 * closes when the reply comes back. Each test starts a stub Backend and reads its recorded
 * requests. The row helper forces a layout, because rows only exist after one, and posts counts
 * requests by ktype.
 */
package com.jalrator.com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrator.com.R;
import com.jalrator.com.Wait;
import com.jalrator.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * Every request that posts, lists or inserts a comment goes to this one path, and its ktype
     * says which action it is.
     */
    private static final String PINGJIA = "/myxsApi2019/pingjia20190305.php";
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private ActivityController<CommentActivActivity> course(String fid) {
        Intent intent = new Intent().putExtra("Activity", "Main").putExtra("CoursefID", fid)
                .putExtra("Name", "李老师").putExtra("bh", "T01");
        ActivityController<CommentActivActivity> c = Robolectric.buildActivity(CommentActivActivity.class, intent).setup();
        // Both conditions are needed, because the adapter is set when the reply arrives but row 0
        // has a view only after the layout pass that row forces.
        Wait.until("the comment list", () -> c.get().adapter != null && row(c.get(), 0) != null);
        return c;
    }

    private ActivityController<CommentVideoActivity> video() {
        Intent intent = new Intent().putExtra("i", "第一课").putExtra("j", "v9").putExtra("h", "S02").putExtra("UType", "1");
        return Robolectric.buildActivity(CommentVideoActivity.class, intent).setup();
    }

    private static View row(CommentActivActivity a, int i) {
        RecyclerView list = a.findViewById(R.id.comment_recycler);
        // RecyclerView binds holders only during layout, so the list is measured and laid out at a
        // fixed 480 by 2000 size before a holder is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        // A null holder means the position has no bound view yet, and callers treat that as not
        // loaded.
        return h == null ? null : h.itemView;
    }

    private int posts(String ktype) {
        // This counts only requests on PINGJIA whose ktype matches, for example the
        // insert_evaluation requests a course comment makes.
        return (int) backend.requests.stream().filter(r -> r.path.equals(PINGJIA) && r.get("ktype").equals(ktype)).count();
    }

    private static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and at y 5 make a tap at x, and the star bar takes the
        // rating from that x.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void courseCommentIsSentWithItsStarsAndListedBack() {
        ActivityController<CommentActivActivity> c = course("C7");
        CommentActivActivity a = c.get();
        // The single entry after loading backs the first row, the one that holds the star bar and
        // the text box.
        assertEquals(1, a.list.size());
        View top = row(a, 0);
        TextView sum = top.findViewById(R.id.bar_sum);
        assertEquals("5颗星", sum.getText().toString());
        View bar = top.findViewById(R.id.starBar);
        // A tap at half the bar's width lowers the rating from five stars to three, the middle
        // star of five.
        tap(bar, bar.getWidth() * 0.5f);
        assertEquals("3颗星", sum.getText().toString());
        ((EditText) top.findViewById(R.id.et_comment)).setText("讲得  很\n清楚");
        a.findViewById(R.id.send_commit).performClick();
        // Sending posts the comment and then reloads the list, so the new comment appears as a
        // second entry at position 1.
        Wait.until("the reloaded list", () -> a.list.size() == 2 && row(a, 1) != null);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        Backend.Request sent = backend.requests.stream().filter(r -> r.get("ktype").equals("insert_evaluation")).findFirst().get();
        // EValue carries the tapped rating of 3, next to the name, course fid and bh from the
        // intent extras.
        assertEquals("李老师|C7|T01|3", sent.get("name") + "|" + sent.get("CoursefID") + "|" + sent.get("bh") + "|" + sent.get("EValue"));
        View item = row(a, 1);
        // In the listed text the double space is shown as one and the newline is dropped.
        assertEquals("讲得 很清楚", ((TextView) item.findViewById(R.id.comment_content)).getText().toString());
        assertEquals("李老师", ((TextView) item.findViewById(R.id.comment_phone)).getText().toString());
        // A comment that was just posted shows a relative time instead of a date.
        assertEquals("刚刚", ((TextView) item.findViewById(R.id.comment_date)).getText().toString());
        // The level layout holds one child per star, which is three for this rating.
        assertEquals(3, ((LinearLayout) item.findViewById(R.id.comment_level)).getChildCount());

        // The stub's own handler is kept so the new route can pass every request except the list
        // reload back to it.
        Backend.Handler pingjia = backend.handler(PINGJIA);
        // Only evaluation_list gets a 500, so the insert succeeds and the reload after it fails.
        backend.route(PINGJIA, r -> r.get("ktype").equals("evaluation_list") ? Backend.Reply.json(500, "{}") : pingjia.handle(r));
        ((EditText) row(a, 0).findViewById(R.id.et_comment)).setText("再说一句");
        a.findViewById(R.id.send_commit).performClick();
        Wait.until("the failed reload", () -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed reload leaves the list as it was, with the earlier comment still at row 1.
        assertEquals(2, a.list.size());
        assertEquals("讲得 很清楚", ((TextView) row(a, 1).findViewById(R.id.comment_content)).getText().toString());

        // The back key finishes the course screen with RESULT_OK for its caller.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void videoCommentReturnsOkOnReplyAndStaysOnFailure() {
        CommentVideoActivity a = video().get();
        ((EditText) a.findViewById(R.id.et_comment)).setText("很好");
        a.findViewById(R.id.send_commit).performClick();
        // The video screen closes only after the reply, so the test waits for finishing.
        Wait.until("the reply", a::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Backend.Request sent = backend.requests.get(0);
        // The extras i, j, h and UType come back as name, KeyValue, bh and UType, and the typed
        // text comes back as Content.
        assertEquals("add_pingjia_sp|第一课|v9|S02|1|很好", sent.get("ktype") + "|" + sent.get("name") + "|"
                + sent.get("KeyValue") + "|" + sent.get("bh") + "|" + sent.get("UType") + "|" + sent.get("Content"));

        // With the backend down, the second video screen shows a toast and stays open until
        // back_commit closes it.
        backend.stop();
        CommentVideoActivity b = video().get();
        ((EditText) b.findViewById(R.id.et_comment)).setText("再来");
        b.findViewById(R.id.send_commit).performClick();
        Wait.until("the failure", () -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.isFinishing());
        b.findViewById(R.id.back_commit).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void sendWithoutAListSendsNothing() {
        // An empty course fid gets a reply toast and no list.
        Intent intent = new Intent().putExtra("Activity", "Main").putExtra("CoursefID", "").putExtra("Name", "李老师").putExtra("bh", "T01");
        CommentActivActivity a = Robolectric.buildActivity(CommentActivActivity.class, intent).setup().get();
        // The test waits for the toast so the reply has been handled before send is tried.
        Wait.until("the reply", () -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.send_commit).performClick();
        // Without a list, sending makes no insert request.
        assertEquals(0, posts("insert_evaluation"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void commentsOver100CharactersAreNotSent() {
        // One hundred characters is the limit, and the text with one more character is refused on
        // the device.
        String max = "好".repeat(100);
        CommentVideoActivity v = video().get();
        EditText text = v.findViewById(R.id.et_comment);
        text.setText(max + "!");
        v.findViewById(R.id.send_commit).performClick();
        // The refusal toast appears at once, without any request.
        assertEquals("评论字数不能超过100字", ShadowToast.getTextOfLatestToast());
        text.setText(max);
        v.findViewById(R.id.send_commit).performClick();
        // Exactly 100 characters passes the check, and the screen closes after the reply.
        Wait.until("the video comment", v::isFinishing);

        CommentActivActivity a = course("C8").get();
        EditText edit = row(a, 0).findViewById(R.id.et_comment);
        edit.setText(max + "!");
        a.findViewById(R.id.send_commit).performClick();
        assertEquals("评论字数不能超过100字", ShadowToast.getTextOfLatestToast());
        // The refused course comment made no insert request either.
        assertEquals(0, posts("insert_evaluation"));
        edit.setText(max);
        a.findViewById(R.id.send_commit).performClick();
        Wait.until("the course comment", () -> a.list.size() == 2);
        // The stored comment keeps all 100 characters.
        assertEquals(100, a.list.get(1).getContent().length());
        // The single add_pingjia_sp request is the video comment sent earlier in this test,
        // because the course screen inserts under a different ktype.
        assertEquals(1, posts("add_pingjia_sp"));
    }
}
