package com.jalrator.com;

import android.content.Context;

/** The player's control bar: Android's. */
public class MediaController extends android.widget.MediaController {

    public MediaController(Context context) {
        super(context);
    }
}
