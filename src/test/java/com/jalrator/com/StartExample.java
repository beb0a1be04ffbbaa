package com.jalrator.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.jalrator.com.ui.GuideActivity;
import com.jalrator.com.ui.InitActivity;
import com.jalrator.com.ui.MainActivity;
import com.jalrator.com.ui.RecordingWebView;
import com.jalrator.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start example (README): does the host's part and no more. It starts the stand-in back end,
 * launches InitActivity as the launcher intent does, accepts the agreement, enters through the
 * guide and prints what MainActivity shows. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.jalrator.com", InitActivity.class.getName());
            InitActivity init = Robolectric.buildActivity(InitActivity.class, launcher).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
            System.out.println("splash: agreement shown = " + ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();

            Intent guideIntent = shadowOf(init).getNextStartedActivity();
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
            ViewPager pager = guide.findViewById(R.id.pager);
            System.out.println("guide: " + pager.getAdapter().getCount() + " pages");
            pager.setCurrentItem(3);
            guide.findViewById(R.id.btn_goin).performClick();

            Intent mainIntent = shadowOf(guide).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
            WebView page = (WebView) main.web.getView();
            String url = shadowOf(page).getLastLoadedUrl();
            System.out.println("main: loaded " + url);
            // The browser would now finish the page; the host says so, and the app calls the page.
            RecordingWebView.loads.clear();
            shadowOf(page).getWebViewClient().onPageFinished(page, url);
            for (String call : RecordingWebView.loads) {
                System.out.println("main: calls " + call);
            }
            Wait.until("update check", () -> backend.requests.stream().anyMatch(r -> r.path.endsWith("APP_Region.php")));
            System.out.println("main: asked the back end " + backend.requests.get(0).host + backend.requests.get(0).path);
        } finally {
            backend.stop();
        }
    }
}
