/*
 * Robolectric checks of LoadingDialog, which is shown with a text and a tag and closes only when
 * it is dismissed with that same tag. The file also checks OtherWebUrl.isExist, which matches a
 * URL against the app's known page names.
 */
package com.jalrator.com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.jalrator.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void closesOnlyForItsOwnTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog loading = new LoadingDialog(activity);
        // The shown dialog is the latest one, and its loading_text view holds the given text.
        loading.seTextShow("正在上传", LoadingDialog.OnlinePupop);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("正在上传", ((TextView) d.findViewById(R.id.loading_text)).getText().toString());
        // Dismissing with a different tag leaves the dialog showing.
        loading.dismiss(LoadingDialog.Online_sign);
        assertTrue(d.isShowing());
        // Only the tag it was shown with closes it.
        loading.dismiss(LoadingDialog.OnlinePupop);
        assertFalse(d.isShowing());
    }

    @Test
    public void otherWebUrlMatchesKnownPagesAfterTheStart() {
        // A known page under the asset www folder matches even with a query string, while a bare
        // path, the home page and null all give false.
        assertTrue(OtherWebUrl.isExist("file:///android_asset/www/my7s_goods.html?id=3"));
        assertFalse(OtherWebUrl.isExist("/logmain.html"));
        assertFalse(OtherWebUrl.isExist("file:///android_asset/www/myxs/myxs.html"));
        assertFalse(OtherWebUrl.isExist(null));
    }
}
