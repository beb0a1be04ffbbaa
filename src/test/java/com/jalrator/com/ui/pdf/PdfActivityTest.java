/*
 * Checks PdfActivity's download-then-show flow for a URL passed under PdfActivity.URLKEY. The PDF
 * is fetched once from the Backend, saved under external storage as MeiYue plus the file name, and
 * shown with a page toast. Opening the same URL again reads the saved file with no new request. A
 * non-.pdf URL sends no request, a failed fetch toasts "下载失败", and a download whose activity is
 * destroyed mid-transfer leaves no file. Toast counts serve as progress markers because the
 * shown-toast list keeps growing within a test.
 */
package com.jalrator.com.ui.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.jalrator.com.R;
import com.jalrator.com.Wait;
import com.jalrator.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    private static PdfActivity open(String url) {
        return Robolectric.buildActivity(PdfActivity.class, new Intent().putExtra(PdfActivity.URLKEY, url)).setup().get();
    }

    private static int toasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
    }

    @Test
    public void downloadsOnceThenShowsTheSavedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The media read permissions are granted up front so the activity does not stop to request
        // them.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_MEDIA_IMAGES");
        Backend backend = Backend.start();
        try {
            String url = "https://files.example/docs/guide.pdf";
            File saved = new File(Environment.getExternalStorageDirectory(), "MeiYue/guide.pdf");
            PdfActivity a = open(url);
            // Two toasts are expected, "下载完成" and then the page label "0 / 2".
            Wait.until("the page", () -> toasts() == 2);
            assertTrue(ShadowToast.showedToast("下载完成"));
            assertEquals("0 / 2", ShadowToast.getTextOfLatestToast());
            assertTrue(saved.length() > 0);
            assertEquals(View.VISIBLE, a.findViewById(R.id.pdfview).getVisibility());

            // The second open adds exactly one toast at once and no request, showing that the
            // saved file is used.
            open(url);
            assertEquals(3, toasts());
            assertEquals("0 / 2", ShadowToast.getTextOfLatestToast());
            // A .txt URL leaves the request count at one.
            open("https://files.example/docs/guide.txt");
            assertEquals(1, backend.requests.size());

            // The missing file is still requested, so the count becomes two, and the failure toast
            // follows.
            open("https://files.example/docs/gone.pdf");
            Wait.until("the failure", () -> ShadowToast.showedToast("下载失败"));
            assertEquals(2, backend.requests.size());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aDownloadLeftPartWayIsNotKept() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES");
        Backend backend = Backend.start();
        CountDownLatch left = new CountDownLatch(1);
        // The route blocks on the latch, so the reply is held back until after the activity is
        // gone.
        backend.route("/docs/long.pdf", r -> {
            left.await();
            return new Backend.Reply(200, "application/pdf", new byte[64 * 1024]);
        });
        try {
            ActivityController<PdfActivity> c = Robolectric.buildActivity(PdfActivity.class,
                    new Intent().putExtra(PdfActivity.URLKEY, "https://files.example/docs/long.pdf")).setup();
            // The activity is destroyed only once the request has reached the Backend, so the
            // download is in flight.
            Wait.until("the request", () -> backend.requests.size() == 1);
            c.pause().stop().destroy();
            left.countDown();
            CountDownLatch done = new CountDownLatch(1);
            // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time. Once this no-op runs, the
            // earlier download task has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(15, TimeUnit.SECONDS));
            // The partly fetched file must not be left on disk.
            assertFalse(new File(Environment.getExternalStorageDirectory(), "MeiYue/long.pdf").exists());
        } finally {
            backend.stop();
        }
    }
}
