/*
 * Offers a close button that finishes the host activity with a slide transition. A share button
 * passes the values stored by initShare to UmengShareUtils and calls share(). initShare must be
 * called before the share button is tapped, or the fields are passed as null.
 */
package com.jalrator.com.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrator.com.R;
import com.jalrator.com.share.UmengShareUtils;

public class PhoneOnlineHideFragment extends Fragment implements View.OnClickListener {

    private ImageButton close_imagebutton, btn_face;
    private String playShareDZ;
    private String playShareImage;
    private String playShareContent;
    private String playShareText;
    private String mJsonBody = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_online_hide, null);
        initView(view);
        close_imagebutton.setOnClickListener(this);
        btn_face.setOnClickListener(this);
        return view;
    }

    /**
     * The five-argument form also sets playShareText.
     */
    public void initShare(String playShareDZ, String playShareImage, String playShareContent, String playShareText, String mJsonBody) {
        this.playShareDZ = playShareDZ;
        this.playShareImage = playShareImage;
        this.playShareText = playShareText;
        this.playShareContent = playShareContent;
        this.mJsonBody = mJsonBody;
    }

    /**
     * The four-argument form leaves playShareText at its previous value, which is null if it was
     * never set.
     */
    public void initShare(String playShareDZ, String playShareImage, String playShareContent, String mJsonBody) {
        this.playShareDZ = playShareDZ;
        this.playShareImage = playShareImage;
        this.playShareContent = playShareContent;
        this.mJsonBody = mJsonBody;

    }

    public void initView(View view) {
        close_imagebutton = view.findViewById(R.id.close_imagebutton);
        btn_face = view.findViewById(R.id.btn_face);
    }

    @Override
    public void onClick(View v) {
        // Guards the getActivity calls below, which would return null once the fragment is
        // detached.
        if (!isAdded()) return;
        switch (v.getId()) {
            case R.id.close_imagebutton:
                getActivity().finish();
                // Called right after finish so the slide animations replace the default exit
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);

                break;
            case R.id.btn_face:
                UmengShareUtils shareUtils = new UmengShareUtils(getActivity(), playShareImage, playShareContent, playShareText, playShareDZ,mJsonBody);
                shareUtils.share();
                break;
        }
    }
}
