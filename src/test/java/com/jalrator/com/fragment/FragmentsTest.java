/*
 * Checks that four fragments each inflate a view when added to a bare host activity, and that the
 * two video fragments pass their initData arguments into the page as one JavaScript canshu call
 * once the page finishes loading. show attaches a fragment at once, and canshuAfterLoad works on
 * the WebView's Robolectric shadow: it checks the page URL that was loaded, then calls the
 * client's onPageFinished by hand, since nothing loads the page for real.
 */
package com.jalrator.com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalrator.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

    /**
     * commitNow runs the transaction before returning, so the view already exists when it is
     * asserted. Each call builds a new host activity of its own.
     */
    private static Fragment show(Fragment f) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertNotNull(f.getView());
        return f;
    }

    private static String canshuAfterLoad(Fragment f, int web) {
        WebView view = f.getView().findViewById(web);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("https://api.video.example/videoApi/vd/spmain_phone.html", shadow.getLastLoadedUrl());
        // The page finish is fired by hand here; the javascript: URL that the fragment loads in
        // response becomes the last loaded URL, and that is what the method returns.
        shadow.getWebViewClient().onPageFinished(view, shadow.getLastLoadedUrl());
        return shadow.getLastLoadedUrl();
    }

    @Test
    public void videoPagesCallCanshuAfterLoad() {
        VideoUnitFragment unit = new VideoUnitFragment();
        // The quote inside k"1 tests escaping: the expected call writes it as \" inside the
        // JavaScript string literal.
        unit.initData("zh", "1", "f9", "mrs", "u1", "0", "k\"1");
        assertEquals("javascript:canshu(\"zh\",\"1\",\"f9\",\"mrs\",\"u1\",\"0\",\"k\\\"1\");",
                canshuAfterLoad(show(unit), R.id.web_unit));
        VideoComprehensiveFragment all = new VideoComprehensiveFragment();
        // A null last argument shows up as the quoted text "null" in the call, as the expected
        // string shows.
        all.initData("zh", "2", "f9", "mrs", "u1", "0", null);
        assertEquals("javascript:canshu(\"zh\",\"2\",\"f9\",\"mrs\",\"u1\",\"0\",\"null\");",
                canshuAfterLoad(show(all), R.id.web_comprehensive));
        // These two fragments are only checked to inflate a view.
        show(new DistinguishedFragment());
        show(new SeedingFragment());
    }
}
