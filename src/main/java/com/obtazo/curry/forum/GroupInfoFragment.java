/*
 * Finds the three text views, then asks forumDaemon for the board and fills them in when the
 * lookup completes. The view is returned before the data arrives, so the tab first shows the
 * layout's defaults.
 */
package com.obtazo.curry.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.ForumBoardDto;

/**
 * The info tab of ManageGroupActivity: the board's title, description and member count, loaded
 * for the "boardId" argument.
 */
public class GroupInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_info, container, false);
        final TextView titleView = (TextView) view.findViewById(R.id.groupInfoTitle);
        final TextView descriptionView = (TextView) view.findViewById(R.id.groupInfoDescription);
        final TextView memberCountView = (TextView) view.findViewById(R.id.groupInfoMemberCount);

        // The fragment must be created with an arguments bundle; with no arguments at all,
        // getString is called on null and throws NullPointerException.
        String boardId = getArguments().getString("boardId");
        // The lookup is added to the fragment's session, and the callback writes to the views
        // captured from this call after onCreateView has returned.
        addToSession(CurryManagers.forumDaemon.findForumBoardById(boardId)).consume(forumBoardDto -> {
            // An unknown board leaves the tab blank.
            if (forumBoardDto != null) {
                titleView.setText(forumBoardDto.getTitle());
                descriptionView.setText(forumBoardDto.getDescription());
                // The count is put into a formatted string resource, so its wording comes from the
                // resource.
                memberCountView.setText(getString(R.string.group_info_member_count, forumBoardDto.getMemberCount()));
            }
        });
        return view;
    }
}
