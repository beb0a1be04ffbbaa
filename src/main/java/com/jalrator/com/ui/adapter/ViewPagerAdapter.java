/*
 * Shows a fixed set of ImageViews in a ViewPager, and each view is also its page's key. A view is
 * added to the pager when its page is instantiated and removed when the page is destroyed.
 */
package com.jalrator.com.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/** Pages over the guide images, one image a page. */
public class ViewPagerAdapter extends PagerAdapter {
    private final ArrayList<ImageView> views;

    public ViewPagerAdapter(ArrayList<ImageView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the key, so comparing identity is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView view = views.get(position);
        // A view can have only one parent, so destroyItem must remove it before this position is
        // instantiated again, or addView throws.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
