package com.obtazo.curry.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.CustomDialogFragment;

public class VipInfoFragment extends CustomDialogFragment {

    @Override
    protected void initView(FrameLayout rootLayout, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_vip_info, null, false);
        rootLayout.addView(view);
        setDialogTitle(R.string.vip_info_title);
        setPositiveButton(R.string.ok, v -> getActivity().finish());
    }
}
