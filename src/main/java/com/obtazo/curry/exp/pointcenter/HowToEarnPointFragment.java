/*
 * Builds a vertical list from the plain simple_recycler_view layout; the fragment keeps no state
 * and leaves all row content to the adapter.
 */
package com.obtazo.curry.exp.pointcenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;

/**
 * The guide to earning points: one row per way to earn (HowToEarnPointAdapter); the video row
 * opens AdColonyV4VCActivity.
 */
public class HowToEarnPointFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container supplies only layout parameters; attachToRoot is false because the
        // fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.simple_recycler_view, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new HowToEarnPointAdapter(getActivity()));
        return view;
    }
}
