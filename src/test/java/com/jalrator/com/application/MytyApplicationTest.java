/*
 * Checks the application's initialisation under Robolectric: the running application is the same
 * object as the static accessor, Initialization sets isInit, and a later call picks up the QQ flag
 * again while isInit stays set.
 */
package com.jalrator.com.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MytyApplicationTest {

    @Test
    public void initializationRunsOnceButRereadsTheQQFlag() {
        MytyApplication app = (MytyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MytyApplication.getApplication());
        assertFalse(app.isInit);

        // commit writes synchronously, so the stored flag is in place before Initialization runs.
        app.getSharedPreferences("myty", Context.MODE_PRIVATE).edit()
                .putBoolean(MytyApplication.QQAuthKEY, true).commit();
        app.Initialization();
        assertTrue(app.isInit);
        assertTrue(MytyApplication.QQAuth);

        // Clearing through setQQAuth must reach the stored flag, since the second Initialization
        // reports false.
        app.setQQAuth(false);
        app.Initialization();
        assertFalse(MytyApplication.QQAuth);
        assertTrue(app.isInit);
    }
}
