/*
 * Inflates its own layout, then keeps the root and its one list view for the caller to fill and
 * attach.
 */
package com.obtazo.curry.databinding;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.obtazo.curry.R;

/**
 * Views of layout fragment_moderators_list, looked up once by id.
 */
public class FragmentModeratorsListBinding {
    public final RecyclerView recyclerView;
    private final View root;

    private FragmentModeratorsListBinding(View root) {
        this.root = root;
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
    }

    /**
     * With a null parent the root's XML layout parameters are not applied and the view is not
     * attached; the caller must add it somewhere.
     */
    public static FragmentModeratorsListBinding inflate(LayoutInflater inflater) {
        return new FragmentModeratorsListBinding(inflater.inflate(R.layout.fragment_moderators_list, null, false));
    }

    public View getRoot() {
        return root;
    }
}
