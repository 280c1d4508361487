/*
 * Shows one user's articles in a single forum board as a load-more list. The board comes from the
 * launch intent, either as a full ForumBoardDto or as a board id that is first resolved through
 * forumDaemon. Only after that does initTimeline build the adapter, so the adapter and list
 * loading never start without a board. Callers that launch through Builder get a future. The
 * static hasUpdated flag, set here when the user edits their alias, becomes that future's result.
 * Returning from the two request codes handled here rebuilds the screen by relaunching it with the
 * same extras.
 */
package com.obtazo.curry.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.ActionBoardActivity;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.widget.DividerItemDecoration;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.IFuture;

import org.apache.commons.lang3.StringUtils;

public class TimelineActivity extends BaseActivity {

	private String uid;
	private ForumBoardDto forumBoardDto;
	private TimelineAdapter timelineAdapter;
	/**
	 * Analytics source passed through to the adapter; it may be null when the intent has no "from"
	 * extra.
	 */
	private IAnalyticsService.InviteFriendFrom from;

	public static final int REQUEST_CODE_TIMELINE = 3;
	public static final int REQUEST_CODE_CREATE_PAL_PLUS_ID = 5;
	/**
	 * Static, so it is shared by every instance. The Builder clears it before each launch, it is set
	 * to true on an alias update, and the Builder's result converter reports it as the activity result.
	 */
	public static boolean hasUpdated = false;

	@Deprecated
	public static Intent createIntent(Context context, String uid, IAnalyticsService.InviteFriendFrom from) {
		// This overload and the ones below set only uid and from, so a caller must also add
		// "boardId" or "forumBoardDto" (as restart does), or onLoggedInCreate throws.
		Intent intent = createIntent(context, uid);
		if(from != null) {
			intent.putExtra("from", from);
		}
		return intent;
	}

	@Deprecated
	public static Intent createIntent(Context context, String uid, IAnalyticsService.InviteFriendFrom from, boolean fromQrcode) {
		Intent intent = createIntent(context, uid, from);
		intent.putExtra("fromQrcode", fromQrcode);
		return intent;
	}

	@Deprecated
	public static Intent createIntent(Context context, String uid) {
		Intent intent = new Intent(context, TimelineActivity.class);
		intent.putExtra("uid", uid);
		return intent;
	}

	private String extractUid(Intent intent) {
		return intent.getStringExtra("uid");
	}

	private ForumBoardDto extractForumBoardDto(Intent intent) {
		return (ForumBoardDto) intent.getSerializableExtra("forumBoardDto");
	}

	private String extractBoardId(Intent intent) {
		return intent.getStringExtra("boardId");
	}

	private IAnalyticsService.InviteFriendFrom extractFrom(Intent intent) {
		return (IAnalyticsService.InviteFriendFrom)intent.getSerializableExtra("from");
	}


	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_timeline);

		uid = extractUid(getIntent());
		String boardId = extractBoardId(getIntent());
		forumBoardDto = extractForumBoardDto(getIntent());
		this.from = extractFrom(getIntent());
		// At least one board extra is required; boardId alone triggers the asynchronous lookup
		// below.
		if(boardId == null && forumBoardDto == null) {
			throw new IllegalArgumentException("missing board params, from : " + from + ", previous activity : " + getCallingActivity());
		}
		if (forumBoardDto == null) {
		  // The title and list are set up only inside the callback, so until the lookup delivers,
		  // forumBoardDto stays null and the alias menu action returns early.
		  CurryManagers.forumDaemon.findForumBoardById(boardId).consume(forumBoardDto -> {
		    this.forumBoardDto = forumBoardDto;
		    setToolBarTitle(forumBoardDto.getTitle());
		    initTimeline();
      });
		}
		else {
      setToolBarTitle(forumBoardDto.getTitle());
      initTimeline();
		}
	}

	private void initTimeline() {
	  LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView
      .addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.Type.BOTH, 2));
    // The adapter keys its header and article bar on uid plus board id; from is passed on for
    // analytics.
    this.timelineAdapter = new TimelineAdapter(uid, forumBoardDto.getId(), from);
    recyclerView.setAdapter(timelineAdapter);
    // Each load-more request appends the next batch through tryListArticle, and startLoading
    // triggers the first one.
    recyclerView.setOnLoadMoreListener(this::tryListArticle);
    recyclerView.startLoading();
	}

  /**
   * Passes the adapter's current article list along with uid and board id, then appends whatever
   * the returned future delivers via addArticles. That call also marks the adapter as loaded, even
   * for an empty result.
   */
  final IFuture<Void> tryListArticle() {
    return addToSession(CurryManagers.forumDaemon.listArticlesByUidInBoard(uid, forumBoardDto.getId(),
      timelineAdapter.getArticles())).consume(timelineAdapter::addArticles);
  }

	void restart() {
		// Rebuilds the intent from the original extras rather than the fields. A board that was
		// looked up by id is therefore looked up again in the new instance.
		Intent intent = createIntent(this, extractUid(getIntent()), extractFrom(getIntent()));
		intent.putExtra("boardId", extractBoardId(getIntent()));
		intent.putExtra("forumBoardDto", extractForumBoardDto(getIntent()));
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onLoggedInCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_timeline, menu);
		MenuItem updateAliasItem = menu.findItem(R.id.updateAliasItem);
		// The alias item is shown only when the timeline belongs to the logged-in user; otherwise
		// it keeps the visibility set in the menu resource.
		if(StringUtils.equals(uid, CurryManagers.pref.getUid())) {
			updateAliasItem.setVisible(true);
		}
		return true;
	}

  /**
   * Starts a TimelineActivity as a managed activity and exposes whether the alias was changed as
   * an IFuture<Boolean>.
   */
  public static class Builder {
    private IAnalyticsService.InviteFriendFrom from;

    public Builder withFrom(IAnalyticsService.InviteFriendFrom from) {
      this.from = from;
      return this;
    }

    public IFuture<Boolean> build(IManagedActivity managedActivity, @NonNull String uid, @NonNull ForumBoardDto forumBoardDto) {
      // boardId is taken from the DTO as well, so the new activity receives both extras and skips
      // the board lookup.
      Intent startActivityIntent = createStartActivityIntent(managedActivity, uid, forumBoardDto.getId(), forumBoardDto, from);
      return getActivityIFuture(managedActivity, startActivityIntent);
    }

    public IFuture<Boolean> build(IManagedActivity managedActivity, @NonNull String uid, @NonNull String boardId) {
      // The DTO extra is null here, which makes onLoggedInCreate fetch the board by id.
      Intent startActivityIntent = createStartActivityIntent(managedActivity, uid, boardId, null, from);
      return getActivityIFuture(managedActivity, startActivityIntent);
    }

    private IFuture<Boolean> getActivityIFuture(IManagedActivity managedActivity,
      Intent startActivityIntent) {
      // Cleared before each launch so that a change made during an earlier launch is not reported
      // again.
      TimelineActivity.hasUpdated = false;
      return new ActivityFutureResult.Builder<Boolean>().withManagedActivity(managedActivity)
        .withConverter((resultCode, data) -> TimelineActivity.hasUpdated)
        .build(startActivityIntent);
    }

    private static Intent createStartActivityIntent(
      IManagedActivity managedActivity,
      @NonNull String uid,
      String boardId,
      ForumBoardDto forumBoardDto,
      IAnalyticsService.InviteFriendFrom from) {
      Intent startActivityIntent = new Intent(managedActivity.asActivity(), TimelineActivity.class);
      startActivityIntent.putExtra("uid", uid);
      startActivityIntent.putExtra("boardId", boardId);
      startActivityIntent.putExtra("forumBoardDto", forumBoardDto);
      startActivityIntent.putExtra("from", from);
      return startActivityIntent;
    }
  }

  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.updateAliasItem: {
			if(this.forumBoardDto == null) {
				return true;
			}
			// Opens the board update flow; the callback runs later, after this method has already
			// fallen through and returned.
			ActionBoardActivity.update(this, this.forumBoardDto,
				ActionBoardActivity.JoinType.UPDATE, IAnalyticsService.UpdateProfileFrom.profile).consume((modified) -> {
					if(modified) {
						TimelineActivity.hasUpdated = true;
						// Uses the ordinal as an adapter position, which works because HEADER is
						// ordinal 0 and the header is always row 0. The non-empty payload routes
						// the rebind to forceUpdate in the adapter.
						timelineAdapter.notifyItemChanged(TimelineAdapter.ViewType.HEADER.ordinal(), true);
					}
				});
			// falls through to the default handling
		}
		default: {
			return super.onOptionsItemSelected(item);
		}

		}

	}

	@Override
	protected void onLoggedInActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes lead to a full relaunch rather than a partial refresh; other codes
		// are ignored.
		if (requestCode == REQUEST_CODE_TIMELINE) {
			restart();
		}
		if(requestCode == REQUEST_CODE_CREATE_PAL_PLUS_ID) {
			restart();
		}
    }

}
