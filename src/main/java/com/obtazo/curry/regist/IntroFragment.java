/*
 * Inflates one intro page whose layout comes from the fragment arguments. Only when the
 * "clickAble" flag is set, tapping the page asks the hosting IntroActivity to move on.
 */
package com.obtazo.curry.regist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.IntroActivity;

public class IntroFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The arguments must be set; a missing layout id reads as 0.
        int layoutResId = getArguments().getInt("layoutResId");
        boolean clickAble = getArguments().getBoolean("clickAble", false);
        
        // Not attached here because the container attaches the returned view itself.
        View v = inflater.inflate(layoutResId, container, false);
        
        if(clickAble){
            v.setOnClickListener(view -> {
                // Under any other host the tap does nothing.
                if(getActivity() instanceof IntroActivity){
                    ((IntroActivity) getActivity()).readyToNextActivity("click");
                }
            });
        }
        return v;
    }
}
