/*
 * Uses reflection to clear InputMethodManager's references to views of a closing context, so that
 * context can be collected.
 */
package com.jalrator.com.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/** Lets go of the views an activity leaves in InputMethodManager when it closes. */
public class FixMemLeak {
    /**
     * These are private field names inside InputMethodManager; a name that a platform lacks is
     * skipped by the catch below.
     */
    private static final String[] FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void fixInputMethodManagerLeak(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : FIELDS) {
            try {
                // Each field is tried on its own, so a lookup or access failure on one does not
                // stop the others.
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                // Only views whose context is the given one are released; a view that belongs to
                // another window is left in place.
                if (view instanceof View && ((View) view).getContext() == context) {
                    field.set(imm, null);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // not present on this Android version
            }
        }
    }
}
