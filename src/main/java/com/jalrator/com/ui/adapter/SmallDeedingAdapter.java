package com.jalrator.com.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/** The small player's chat and brief pages. */
public class SmallDeedingAdapter extends DeedingAdapter {

    public SmallDeedingAdapter(List<Fragment> list, FragmentManager fm) {
        super(list, fm);
    }
}
