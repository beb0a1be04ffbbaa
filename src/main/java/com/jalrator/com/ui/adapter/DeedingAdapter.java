/*
 * Supplies a ViewPager with fragments taken from the caller's list, position for position. The
 * pager asks getCount for the page total, then getItem for each page it builds.
 */
package com.jalrator.com.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** The live screen's pages, one fragment each, in list order. */
public class DeedingAdapter extends FragmentPagerAdapter {
    private final List<Fragment> list;

    public DeedingAdapter(List<Fragment> list, FragmentManager fm) {
        // With this behaviour only the page on screen is resumed; pages beside it are held at the
        // started state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
