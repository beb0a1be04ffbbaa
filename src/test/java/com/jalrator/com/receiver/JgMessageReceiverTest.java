/*
 * Robolectric tests that send push-style broadcasts to the app's own package and check what the
 * receiver does with them. Each test goes through receive, which puts a JSON string under the push
 * extra key and drains the main looper. The receiver has therefore run before any assertion reads
 * the activities and broadcasts recorded by the shadow application.
 */
package com.jalrator.com.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalrator.com.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JgMessageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void receive(String action, String extra) {
        // Setting the package aims the broadcast at this app's own receivers.
        Intent push = new Intent(action).setPackage(app.getPackageName());
        push.putExtra("cn.jpush.android.EXTRA", extra);
        app.sendBroadcast(push);
        // Broadcast delivery is queued on the main looper, so idling it runs the receiver before
        // receive returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void openedNotificationOpensTheMainScreenAndRefreshesIt() {
        receive("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"url\":\"myxs/myxs.html\",\"http\":\"https://backend.example/n\"}");
        // getNextStartedActivity pops the oldest recorded start, so each later call sees the next
        // one.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A start made from a broadcast receiver's context needs FLAG_ACTIVITY_NEW_TASK, so the
        // test checks that the flag is set.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("myxs/myxs.html", main.getStringExtra("jp_url"));
        assertEquals("https://backend.example/n", main.getStringExtra("jp_http"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The refresh broadcast is taken from the end of the list because the list also holds the
        // push broadcast that receive sent.
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals("REFRESH_MAIN_RECEIVER", refresh.getAction());
        assertEquals("https://backend.example/n", refresh.getStringExtra("jp_http"));
    }

    @Test
    public void extraParsingKeepsWhatItReadAndOtherActionsOnlyLog() {
        receive("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"url\":\"a.html\"}");
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("a.html", main.getStringExtra("jp_url"));
        // A key missing from the JSON leaves its extra null rather than empty.
        assertNull(main.getStringExtra("jp_http"));
        receive("cn.jpush.android.intent.NOTIFICATION_OPENED", "not json");
        // Text that is not JSON still opens the main screen, only without a page extra.
        assertNull(shadowOf(app).getNextStartedActivity().getStringExtra("jp_url"));

        receive("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"url\":\"a.html\"}");
        receive("cn.jpush.android.intent.MESSAGE_RECEIVED", "{}");
        // This works only because the starts from the two opened notifications were already
        // popped, so a non-null value here would have come from one of these two actions.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
