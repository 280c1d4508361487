/*
 * Shows a paged list of standard-feed videos for one category and hands a tapped video to
 * YoutubeSendActivity for a result. onCreateView reads the category from the arguments, wires the
 * adapter and the load-more listener, and then calls startLoading on the list. Each
 * tryListYoutubes call asks the API client for 25 items and passes the token returned by the
 * previous page, so successive calls depend on three shared fields: the page token, the
 * no-more-data flag and the time of the last failure.
 */
package com.obtazo.curry.chat;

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
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.curry.youtube.YoutubeApiClient;
import com.obtazo.curry.youtube.YoutubeResponseData;
import com.obtazo.curry.youtube.YoutubeVideo;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

public class YoutubePickerFragment extends BaseFragment {

    private static final int MAX_RESULTS = 25;
    /**
     * After a failed request, load calls within 2000 ms return at once without a request: a
     * failure at t=10000 blocks calls until t=12000.
     */
    private static final long MIN_RETRY_INTERVAL = 2000L;
    private final YoutubeApiClient apiClient = new YoutubeApiClient(CurryManagers.asyncHttpClient);
    private YoutubeApiClient.Category category;
    private LoadMoreRecyclerView recyclerView;
    private YoutubePickerAdapter adapter;
    /**
     * Null before the first page, then the token from the last response, so each request continues
     * where the previous one stopped.
     */
    private String nextPageToken;
    private boolean noMoreData = false;
    private long lastFail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube_picker, container, false);
        category = YoutubePickerActivity.getCategory(getArguments());

        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new YoutubePickerAdapter(o -> onItemClick(o));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(() -> tryListYoutubes());
        recyclerView.startLoading();

        return view;
    }

    @SuppressWarnings("unchecked")
    final IFuture<?> tryListYoutubes() {
        // Both gates return an already-completed future holding null, so the caller gets a future
        // on every path.
        if (noMoreData || System.currentTimeMillis() - lastFail < MIN_RETRY_INTERVAL) {
            return Futures.value(null);
        }

        return addToSession(apiClient.getStandardFeed(category, nextPageToken, MAX_RESULTS))
                .consume((YoutubeResponseData responseData) -> {
                    nextPageToken = responseData.getNextPageToken();
                    // A null token marks the last page, after which every later call returns at
                    // the first check.
                    noMoreData = responseData.getNextPageToken() == null;

                    // The token is updated before this check, so an empty page still advances
                    // paging but only shows a toast.
                    if (responseData.getItems().isEmpty()) {
                        CurryUIs.showToast(getActivity(), R.string.empty_search_result);
                    } else {
                        adapter.add(responseData.getItems());
                    }
                })
                .consumeError(Exception.class, e -> {
                    // Recording the time arms the retry gate above. The page token is left
                    // unchanged, so the next allowed attempt asks for the same page again.
                    lastFail = System.currentTimeMillis();
                    CurryUIs.showToast(getActivity(), R.string.error_please_try_later);
                });
    }

    final void onItemClick(YoutubeVideo item) {
        Intent intent = YoutubeSendActivity.createIntent(getActivity(), item);
        // Started from the host activity with PICK_YOUTUBE's ordinal as the request code, so the
        // activity receives the chosen video.
        getActivity().startActivityForResult(intent, ChattingRequestCode.PICK_YOUTUBE.ordinal());
    }

}
