/*
 * Shows hot articles from the boards the user has joined in a pull-to-refresh, load-more list,
 * with a reminder panel of ways to find boards when there is nothing to show. onCreateView wires
 * the views and the adapter callbacks, then starts loading; the load-more listener,
 * pull-to-refresh, leaving a board and several broadcasts all funnel into
 * tryListJoinedBoardHotArticle. That method fetches using the items the adapter already holds,
 * appends the results, and then asks which of the new articles were clicked before. Refresh, leave
 * and broadcast paths clear the adapter first, so the fetch starts from an empty list.
 */
package com.obtazo.curry.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.favorite.MainJoinBoardHotArticleAdapter;
import com.obtazo.curry.forum.ArticleListActivity;
import com.obtazo.curry.forum.ArticleReplyListActivity;
import com.obtazo.curry.forum.CreateArticleActivity;
import com.obtazo.curry.forum.CustomDialogActivity;
import com.obtazo.curry.forum.EnterPromoteCodeActivity;
import com.obtazo.curry.forum.SearchBoardActivity;
import com.obtazo.curry.forum.SelectGroupFragment;
import com.obtazo.curry.forum.model.ForumEvent;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.board.ForumBoard;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.regist.RegistEvent;
import com.obtazo.curry.util.BroadcastEventMatcher;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.urlimage.UrlFileType;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MainJoinBoardHotArticleFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {

    private LoadMoreRecyclerView recyclerView;
    private MainJoinBoardHotArticleAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayoutManager linearLayoutManager;

    private View remindLayout;
    private View favoriteRemindExplore;
    private View favoriteRemindSearch;

    private FloatingActionButton createArticleFab;

    /**
     * A finished forum temp-image transfer only redraws rows. A join-status reload, a reload after
     * a board abuse report and a completed registration each discard the list and fetch it again
     * from scratch.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastEventMatcher.matchUrlFileTransferCompleteEvent(intent, UrlFileType.FORUM_TEMP_IMAGES)) {
                adapter.notifyDataSetChanged();
            }
            if (ForumEvent.matchReloadJoinStatus(intent)) {
                adapter.clear();
                tryListJoinedBoardHotArticle();
            }
            if (ForumEvent.matchReloadAfterReportAbuseBoard(intent)) {
                adapter.clear();
                tryListJoinedBoardHotArticle();
            }
            if (RegistEvent.match(intent, RegistEvent.REGIST_COMPLETE)) {
                adapter.clear();
                tryListJoinedBoardHotArticle();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_join_board_hot_article, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLayout);

        recyclerView = (LoadMoreRecyclerView)v.findViewById(R.id.recyclerView);

        remindLayout = v.findViewById(R.id.remindLayout);
        favoriteRemindExplore = v.findViewById(R.id.favoriteRemindExplore);
        favoriteRemindSearch = v.findViewById(R.id.favoriteRemindSearch);

        // The button lives in the host activity's layout, not in this fragment's view, so the host
        // must provide a view with id fab.
        createArticleFab = (FloatingActionButton)getActivity().findViewById(R.id.fab);
        createArticleFab.setOnClickListener(v1 -> {
            // A board is picked in a dialog first; a null result opens no editor.
            CustomDialogActivity.start((IManagedActivity)getActivity(), SelectGroupFragment.class).consume(result -> {
                if (result != null) {
                    startActivity(CreateArticleActivity.CreateIntent.of(getContext(), result.getForumBoardDto(), IAnalyticsService.CreateArticleFrom.explore_page));
                }
            });
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.color_accent);
        // The spinner ends 66 units down, converted to pixels by CurryUIs.toPixel for the current
        // screen.
        swipeRefreshLayout.setProgressViewOffset(false, 0, CurryUIs.toPixel(getActivity(), 66));

        // Deleted or reported boards cannot be opened; the dialog's cancel button has no listener
        // and only dismisses it, while the leave button leaves the board and, once that completes,
        // reloads the whole list.
        adapter = new MainJoinBoardHotArticleAdapter(getActivity(), o -> {
            ForumBoard board = o;
            if (board.isDeleted() || board.isReported()) {
                CustomAlertDialogBuilder.create(getContext()).setTitle(R.string.leave_board_title).setMessage(R.string.board_has_been_deleted).setPositiveButton(R.string.cancel_btn, null).setNegativeButton(R.string.leave_guild_button, (dialog, which) -> {
                    CurryManagers.forumDaemon.leaveBoard(board.getForumBoardDto()).consume(o1 -> {
                        adapter.clear();
                        tryListJoinedBoardHotArticle();
                    });
                }).show();
            } else {
                startActivity(ArticleListActivity.CreateIntent.of(getActivity(), board.getForumBoardDto(), IAnalyticsService.ForumBoardFrom.favorite));
            }
        }, (forumBoardDto, article) -> {
            // update clicked
            addToSession(CurryManagers.forumManager.updateClicked(article.getArticleId())).consume(o -> adapter.addClickedArticleId(article.getArticleId()));
            // open reply list
            startActivity(ArticleReplyListActivity.CreateIntent.of(getActivity(), forumBoardDto, article, IAnalyticsService.ForumArticleFrom.favorite));
        });
        recyclerView.setAdapter(adapter);

        // The spinner is turned off only when the reload's future completes, so it stays visible
        // while the fetch runs.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            adapter.clear();
            tryListJoinedBoardHotArticle().whenComplete(() -> swipeRefreshLayout.setRefreshing(false));
        });

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setOnLoadMoreListener(() -> tryListJoinedBoardHotArticle());
        recyclerView.startLoading();

        return v;
    }

    /**
     * Every trigger runs through throttleOnce under the same fixed key. The returned future lets
     * the refresh callback react to the end of the load.
     */
    final IFuture<?> tryListJoinedBoardHotArticle() {
        return throttleOnce("tryListJoinedBoardHotArticle", () -> {
            return addToSession(CurryManagers.forumDaemon.listJoinedBoardHotArticle(adapter.getItems()))
            .flatMap(forumBoardListMap -> {
                // The reminder appears only when the fetch returns nothing and nothing is shown
                // yet. For example, an empty first load shows the panel and yields an empty list
                // of clicked ids. An empty result while 10 items are shown hides the panel and
                // keeps those 10.
                if (forumBoardListMap.size() == 0 && adapter.getItems().size() == 0) {
                    remindLayout.setVisibility(View.VISIBLE);
                    favoriteRemindExplore.setOnClickListener(v1 -> startActivity(HomeActivity.CreateIntent.of(getActivity(), "favorite", HomeActivity.HomeTab.EXPLORE)));
                    favoriteRemindSearch.setOnClickListener(v1 -> startActivity(SearchBoardActivity.CreateIntent.of(getActivity(), IAnalyticsService.SearchBoardFrom.favorite)));
                    remindLayout.findViewById(R.id.favoriteRemindPromoteCode).setOnClickListener(v1 -> startActivity(new Intent(getActivity(), EnterPromoteCodeActivity.class)));
                    return Futures.value(new ArrayList<>());
                } else {
                    remindLayout.setVisibility(View.GONE);
                }
                // Read marks are saved before the adapter is updated, from the same map.
                saveReadHotArticleId(forumBoardListMap);
                adapter.add(forumBoardListMap);
                // Ids from all boards are flattened into one list so a single listClicked call
                // covers the batch; boards with 2 and 3 articles give 5 ids.
                List<String> articleIds = new ArrayList<>();
                for (List<Article> articleList: forumBoardListMap.values()) {
                    List<String> ids = new ArrayList<>();
                    for (Article article: articleList) {
                        ids.add(article.getArticleId());
                    }
                    articleIds.addAll(ids);
                }
                return CurryManagers.forumManager.listClicked(articleIds);
            }).consume(o -> adapter.addClickedArticleIds(o));
        });
    }

    /**
     * Articles are marked read only when the host is HomeActivity and its hot-article tab is
     * selected. Loads that run while another tab is showing leave read state unchanged.
     */
    private void saveReadHotArticleId(Map<ForumBoard, List<Article>> forumBoardListMap) {
        if (getActivity() instanceof HomeActivity) {
            if (((HomeActivity)getActivity()).getSelectedTab() == HomeActivity.HomeTab.BOARD_HOT_ARTICLE) {
                List<String> readList = new ArrayList<>();
                for (List<Article> articleList : forumBoardListMap.values()) {
                    for (Article article : articleList) {
                        readList.add(article.getArticleId());
                    }
                }
                CurryManagers.forumManager.readArticles(readList);
            }
        }
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return receiver;
    }

    /**
     * The receiver gets only intents with these three actions; each branch in onReceive then
     * narrows them further with its own matcher.
     */
    @Override
    protected List<String> getIntentFilterActions() {
        return Arrays.asList(
                "com.obtazo.curry.util.urlimage.UrlFileTransferEvent.ACTION_NAME",
                "com.obtazo.curry.forum.model.FORUM_EVENT",
                "com.obtazo.curry.regist.REGIST_EVENT");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The offset listener is added here and removed in onDestroyView, so each view instance is
        // registered once and is not called after its views are gone.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).addOffsetChangedListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).removeOffsetChangedListener(this);
        }
    }

    /**
     * AppBarLayout reports 0 when fully expanded and negative values as it collapses, so
     * pull-to-refresh works only with the bar fully open. This keeps a downward drag that should
     * expand the bar from starting a refresh.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }
}
