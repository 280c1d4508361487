/*
 * Shows a vertical list of achievements, read from the hosting activity's launch intent rather
 * than the fragment's own arguments, and sets the screen title to the medal title string.
 */
package com.obtazo.curry.achievement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;

public class AchievementsFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_achievements, container, false);

        RecyclerView achievementsRecyclerView = (RecyclerView) view.findViewById(R.id.achievementsListRecycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        achievementsRecyclerView.setLayoutManager(linearLayoutManager);

        // The extras must carry the list under the key AchievementsActivity.CreateIntent writes;
        // without it the adapter gets a null list and cannot count its items.
        Bundle extras = getActivity().getIntent().getExtras();
        achievementsRecyclerView.setAdapter(new AchievementsAdapter(AchievementsActivity.CreateIntent.getAchievements(extras)));

        setTitle(getActivity().getString(R.string.medal_title));

        return view;
    }

}
