/*
 * Hosts a single follower-list fragment titled with my_follower_title. The fragment reuses the
 * following-list fragment and overrides three of its hooks. setAdapter builds a
 * FollowerRecyclerAdapter with its own follow-button handler, listFollows loads the next page of
 * followers after the last loaded uid, and restartActivity relaunches this activity. After a
 * follow succeeds, the screen is rebuilt from scratch instead of patching the row.
 */
package com.obtazo.curry.friend.follow;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.model.follow.FollowerInfoDto;
import com.obtazo.future.IFuture;

public class MyFollowerListActivity extends SingleFragmentActivity {

    public static Intent create(Context context) {
        return new Intent(context, MyFollowerListActivity.class);
    }

    @Override
    protected Class<? extends BaseFragment> getFragment() {
        return MyFollowerListFragment.class;
    }

    @Override
    protected int getTitleResId() {
        return R.string.my_follower_title;
    }

    public static class MyFollowerListFragment extends MyFollowingListActivity.MyFollowingListFragment {

        private FollowerRecyclerAdapter adapter;

        @Override
        protected void setAdapter(View.OnClickListener onGotoTimelineClickListener, View.OnClickListener onFollowBtnClickListener) {
            // The passed-in follow-button listener is not used. This handler expects the button's
            // tag to be the row's FollowerInfoDto and does nothing when the tag is null.
            adapter = new FollowerRecyclerAdapter(onGotoTimelineClickListener, v -> {
                if (v.getTag() != null) {
                    FollowerInfoDto followerInfoDto = (FollowerInfoDto) v.getTag();
                    if (followerInfoDto.isFollowing()) {
                        showUnfollowAlertDialog(followerInfoDto.getAccount().getUid(), followerInfoDto.getAccount().getNickname(), getActivity());
                    } else {
                        addToSession(CurryManagers.friendManager.follow(followerInfoDto.getAccount().getUid())).consume(input -> {
                            restartActivity();
                        });
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected IFuture<Void> listFollows() {
            return throttleOnce("listFollows", () -> {
                // Paging cursor: null on an empty adapter fetches from the start; otherwise the
                // page starts after the last loaded follower.
                String start = adapter.getLastFollowUid();
                return addToSession(CurryManagers.accountDaemon.listFollowers(start)).consume(adapter::addAll);
            });
        }

        @Override
        protected void restartActivity() {
            // Starting a fresh instance before finishing this one reloads the list with an empty
            // adapter.
            getActivity().startActivity(MyFollowerListActivity.create(getActivity()));
            getActivity().finish();
        }

    }
}
