/*
 * Shows the user's past redemptions as a paged list, fetched from the redeem service fifty at a
 * time. Creating the view wires a pull to refresh listener that empties the adapter, resets the
 * paging cursor and loads the first page, and runs that listener once right away. Scrolling near
 * the end calls tryLoadHistory for the next page. Each non-empty page is appended to the adapter
 * and moves the cursor to its last item. An empty page ends paging and, if nothing is listed yet,
 * shows the reminder view. Tapping a copy control of a redeemed row puts its serial number on the
 * clipboard.
 */
package com.obtazo.curry.exp.pointcenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.redeem.RedeemedItemDto;
import com.obtazo.curry.model.redeem.UserRedeemEventDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HistoryRedeemFragment extends BaseFragment {

    /**
     * Sent as the page size with every request; only an empty page ends paging, never a short one.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Paging cursor: the redeemed time uuid of the last item received, or null to ask for the
     * first page.
     */
    private String lastRedeemEventUuid;
    /**
     * Cleared once a page comes back empty. After that, tryLoadHistory returns a completed future
     * and does not call the service again until a pull to refresh sets it.
     */
    private boolean canLoadMore = true;
    private PointCenterAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private View remindLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setTitle(getString(R.string.point_center_tab_history));

        View fragmentView = inflater.inflate(R.layout.fragment_earn_use_point, container, false);

        remindLayout = fragmentView.findViewById(R.id.remindLayout);
        LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) fragmentView.findViewById(R.id.resultListView);
        recyclerView.setOnLoadMoreListener(() -> tryLoadHistory());
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_accent);
        swipeRefreshLayout.setProgressViewOffset(false, 0, CurryUIs.toPixel(getActivity(), 66));

        adapter = new PointCenterAdapter(getContext(), false);

        // Order matters here: clear does not notify the adapter, so the empty addEvents call is
        // what redraws the emptied list before the cursor-less request goes out.
        onRefreshListener = () -> {
            adapter.clear();
            lastRedeemEventUuid = null;
            canLoadMore = true;
            adapter.addEvents(Collections.emptyList());
            tryLoadHistory().whenComplete(() -> swipeRefreshLayout.setRefreshing(false));
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        onRefreshListener.onRefresh();
        // The adapter attaches this one listener to the copy control of redeemed rows and to the
        // redeem button of unredeemed rows, tagging each with its event. Only events that have a
        // redeemed item copy anything, so the redeem button does nothing here.
        adapter.setOnRedeemListener(view -> {
            UserRedeemEventDto userRedeemEventDto = (UserRedeemEventDto) view.getTag();
            RedeemedItemDto redeemedItemDto = userRedeemEventDto.getRedeemedItemDto();
            if (redeemedItemDto != null) {
                String serialNumber = redeemedItemDto.getSerialNumber();
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(serialNumber, serialNumber);
                clipboard.setPrimaryClip(clip);
                CurryUIs.showToast(getContext(), R.string.copy_success);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.startLoading();
        return fragmentView;
    }

    private IFuture<List<UserRedeemEventDto>> reloadHistoryRedeemEvent() {
        return CurryManagers.redeemService.listRedeemedItems(lastRedeemEventUuid, PAGE_SIZE, Locale.getDefault().toString());
    }

    /**
     * Returns the load's future so callers such as the refresh listener can act when it finishes;
     * once paging has ended the request is skipped.
     */
    final IFuture<?> tryLoadHistory() {
        return !canLoadMore ? Futures.value(null) : throttleOnce("LoadRedeemHistory", () ->
                addToSession(reloadHistoryRedeemEvent()
                        .consume(result -> {
                            if (result.size() == 0) {
                                if (adapter.getItemCount() == 0) {
                                    remindLayout.setVisibility(View.VISIBLE);
                                }
                                canLoadMore = false;
                            } else {
                                remindLayout.setVisibility(View.GONE);
                                lastRedeemEventUuid = result.get(result.size() - 1).getRedeemedItemDto().getRedeemedTimeUuid();
                                adapter.addEvents(result);
                                adapter.notifyDataSetChanged();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        })
                )
        );
    }
}
