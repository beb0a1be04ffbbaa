/*
 * Displays the fragment_seeding layout as it is; no listeners, data or state are attached.
 */
package com.jalrator.com.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrator.com.R;

/**
 * 播种页面
 */

public class SeedingFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout_ attributes are ignored, and the
        // container sizes the view.
        return inflater.inflate(R.layout.fragment_seeding, null);
    }
}
