/*
 * Shows a paged list of followed accounts inside a single-fragment activity, where each row can
 * open that account's timeline or unfollow it. The fragment builds the recycler view and its
 * adapter, then fetches pages through listFollows whenever the view asks for more. Each page
 * starts after the last uid the adapter already holds. A finished unfollow, or any return from a
 * launched timeline, relaunches the activity so the list is fetched again from its first page.
 */
package com.obtazo.curry.friend.follow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.IFuture;

public class MyFollowingListActivity extends SingleFragmentActivity {
	
	/**
	 * Request code for the timeline launch; onActivityResult never checks it and restarts on any
	 * result.
	 */
	public final static int REQUEST_CODE_TIMELINE = 2; 
	
	public static Intent create(Context context) {
		return new Intent(context, MyFollowingListActivity.class);
	}

	@Override
	protected Class<? extends BaseFragment> getFragment() {
		return MyFollowingListFragment.class;
	}

	@Override
	protected int getTitleResId() {
		return R.string.my_following_title;
	}

	public static class MyFollowingListFragment extends BaseFragment {

		protected LoadMoreRecyclerView recyclerView;
		private FollowingRecyclerAdapter adapter;
		
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_follow_list, container, false);
			
			recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.followRecyclerView);
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			
			// Expects the clicked view's tag to be an AccountDto. It records the entry source for
			// analytics, then opens that account's timeline for a result, which later triggers a
			// restart.
			View.OnClickListener onGotoTimelineClickListener = v -> {
				AccountDto follow = (AccountDto) v.getTag();
				IAnalyticsService.EnterTimelineFrom enterTimelineFrom = IAnalyticsService.EnterTimelineFrom.my_following;
				IAnalyticsService.InviteFriendFrom inviteFriendFrom = IAnalyticsService.InviteFriendFrom.my_following;
				
				AnalyticsServices.getInstance().enterTimeline(enterTimelineFrom);
				startActivityForResult(TimelineActivity.createIntent(getActivity(), follow.getUid(), inviteFriendFrom), REQUEST_CODE_TIMELINE);
			};
			
			// A button without a tag is ignored; a tagged one is cast to AccountDto before the
			// confirmation dialog opens.
			View.OnClickListener onFollowBtnClickListener = v -> { 
				if (v.getTag() != null) {
					AccountDto account = (AccountDto) v.getTag();
					String uid = account.getUid();
					String nickName = account.getNickname();
					Context context = v.getContext();
					showUnfollowAlertDialog(uid, nickName, context);
				} 
			};
			
			setAdapter(onGotoTimelineClickListener, onFollowBtnClickListener);
			// Each load-more request calls listFollows, which continues from the adapter's last
			// uid.
			recyclerView.setOnLoadMoreListener(() -> listFollows());
			recyclerView.startLoading();
			
			return view;
		}

		/**
		 * The positive button is labelled cancel and only dismisses, while the negative one
		 * unfollows. The unfollow future is tied to the session; on success a toast is shown and
		 * the activity is restarted to refresh the list.
		 */
		protected void showUnfollowAlertDialog(String uid, String nickName, Context context) {
            new AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.asking_to_unfollow, nickName))
            .setPositiveButton(R.string.cancel, null)
            .setNegativeButton(R.string.unfollow, (DialogInterface dialog, int which) -> addToSession(CurryManagers.friendManager.unfollow(uid))
                .consume((Void input) -> {
                      CurryUIs.showToast(getActivity(), R.string.finished);
                      restartActivity();
                  }
                )
            )
            .show();
        }

		protected void setAdapter(View.OnClickListener onGotoTimelineClickListener, View.OnClickListener onFollowBtnClickListener) {
			adapter = new FollowingRecyclerAdapter(onGotoTimelineClickListener, onFollowBtnClickListener);
			recyclerView.setAdapter(adapter);
		}
		
		protected IFuture<Void> listFollows() {
			// Goes through throttleOnce under the key "listFollows". The start uid is read inside
			// the lambda, so it reflects rows added by earlier pages at the moment the call runs.
			return throttleOnce("listFollows", () -> {
				String start = this.adapter.getLastFollowUid();
				return addToSession(CurryManagers.accountDaemon.listFollowings(start))
						.consume(this.adapter::addAll);
			});
		}
		
		/**
		 * Starting a new instance and finishing this one drops the current adapter, so the next
		 * load begins again from the first page.
		 */
		protected void restartActivity() {
			getActivity().startActivity(MyFollowingListActivity.create(getActivity()));
			getActivity().finish();
		}
		
		/**
		 * Ignores requestCode, resultCode and data, so every returning result reloads the list.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			restartActivity();
		}
	}
}
