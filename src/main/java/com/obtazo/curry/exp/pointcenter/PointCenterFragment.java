/*
 * Shows a pull-to-refresh list of published redeem events for the user's country and locale, and
 * lets the user redeem or copy items from it. onCreateView wires everything and triggers the first
 * load right away. A refresh clears the adapter and fills it from reloadRedeemEvent. Tapping a row
 * either copies a serial number already received or asks for confirmation and then calls
 * redeemItem. After a successful redeem, redeemItem reruns the same refresh listener, broadcasts a
 * point refresh and opens the redeem history screen.
 */
package com.obtazo.curry.exp.pointcenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PointCenterFragment extends BaseFragment {

    private View fragmentView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept as a field so redeemItem can rerun exactly the same reload after a redeem; it stays
     * null until onCreateView has run.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private PointCenterAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_earn_use_point, container, false);
        LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) fragmentView.findViewById(R.id.resultListView);
        // All events come in on refresh, so loading more yields nothing
        recyclerView.setOnLoadMoreListener(() -> Futures.value(new ArrayList<>()));

        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_accent);
        swipeRefreshLayout.setProgressViewOffset(false, 0, CurryUIs.toPixel(getActivity(), 66));
        adapter = new PointCenterAdapter(getContext(), true);

        onRefreshListener = () -> {
            // The old rows are dropped at once, before the request starts, so stale events are not
            // shown while waiting.
            adapter.clear();
            adapter.addEvents(Collections.emptyList());
            // A null result is skipped so addEvents is never handed null; the spinner is switched
            // off once the future completes.
            reloadRedeemEvent().consume(redeemEventDto -> { if (redeemEventDto != null) adapter.addEvents(redeemEventDto); })
                    .whenComplete(() -> swipeRefreshLayout.setRefreshing(false));
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // Runs the first load directly, so data appears without the user swiping.
        onRefreshListener.onRefresh();


        // Relies on the tapped view's tag holding that row's UserRedeemEventDto; any other tag
        // type makes this cast throw ClassCastException.
        adapter.setOnRedeemListener(view -> {
            UserRedeemEventDto userRedeemEventDto = (UserRedeemEventDto) view.getTag();
            RedeemedItemDto redeemedItemDto = userRedeemEventDto.getRedeemedItemDto();
            if (redeemedItemDto != null) {
                // Already redeemed: copy the serial number
                String serialNumber = redeemedItemDto.getSerialNumber();

                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The serial number serves as both the clip label and the copied text.
                ClipData clip = ClipData.newPlainText(serialNumber, serialNumber);
                clipboard.setPrimaryClip(clip);

                CurryUIs.showToast(getContext(), R.string.copy_success);
            } else {
                // Not yet redeemed, so the dialog shows the event title and its point cost; only
                // OK calls redeemItem, and Cancel has a null listener so it just closes.
                CustomAlertDialogBuilder.create(getContext())
                        .setTitle(getString(R.string.redeem_item_of_event, userRedeemEventDto.getRedeemEventDto().getI18nDto().getTitle()))
                        .setMessage(getString(R.string.redeem_confirm_message, Long.toString(userRedeemEventDto.getRedeemEventDto().getGamilyPoint())))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, (dialog, which) -> redeemItem(userRedeemEventDto))
                        .show();
            }
        });
        recyclerView.setAdapter(adapter);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.startLoading();

        // The point refresh broadcast goes out on creation as well as after each successful
        // redeem.
        refreshGamilyPoint();

        return fragmentView;
    }

    private void redeemItem(UserRedeemEventDto userRedeemEventDto){
        // The progress dialog is keyed by id 4, and removeDialog in whenComplete must use the same
        // id to close it.
        showDialog(4);
        CurryManagers.redeemService
                .redeem(userRedeemEventDto.getRedeemEventId(), Locale.getDefault().toString())
                .consume((input) -> {
                    // A null response means no item was handed out, so only a toast is shown and
                    // the list is left as it is.
                    if (input == null) {
                        CurryUIs.showToast(getContext(), R.string.event_no_item);
                    } else {
                        // Reloads the events and the point total before opening the history
                        // screen.
                        onRefreshListener.onRefresh();
                        refreshGamilyPoint();

                        CurryUIs.showToast(getContext(), R.string.redeem_success);
                        Intent intent = new Intent(getContext(), HistoryRedeemActivity.class);
                        startActivity(intent);
                    }
                })
                .whenComplete(() -> removeDialog(4));
    }

    private void refreshGamilyPoint() {
        // Any receiver must register for exactly this action string to get the refresh.
        Intent intent = new Intent("com.obtazo.curry.exp.REFRESH");
        getContext().sendBroadcast(intent);
    }

    /**
     * Locale.toString gives strings such as "en_US", which are sent along with the country from
     * forumDaemon.
     */
    private IFuture<List<UserRedeemEventDto>> reloadRedeemEvent() {
        return CurryManagers.redeemService.listPublishedEvents(
                CurryManagers.forumDaemon.getCountry(),
                Locale.getDefault().toString()
        );
    }
}
