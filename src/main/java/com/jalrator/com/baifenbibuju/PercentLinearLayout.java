package com.jalrator.com.baifenbibuju;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The player's frame in the landscape watch screen: a LinearLayout. */
public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
