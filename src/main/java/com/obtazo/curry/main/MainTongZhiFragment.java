/*
 * Shows a scrolling list of tong zhi items with stored notices mixed in, loaded a page at a time.
 * Each load goes through tryListTongZhi, which waits on the latest tong zhi after the adapter's
 * last id and on the notices, then appends both. Broadcasts for three events empty the adapter and
 * list again. A pull to refresh or the fragment becoming visible acknowledges up to the latest.
 * Pull to refresh is allowed only while the host's app bar is fully expanded.
 */
package com.obtazo.curry.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.notice.BaseNotice;
import com.obtazo.curry.notice.model.NoticeEvent;
import com.obtazo.curry.regist.RegistEvent;
import com.obtazo.curry.tongzhi.TongZhiEvent;
import com.obtazo.curry.tongzhi.TongZhiItem;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainTongZhiFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Soft cap: appending stops once the adapter holds more than this. At 300 items one more batch
     * of, say, 20 is still added (320), and after that nothing more is added.
     */
    private static final int MAX_TONG_ZHI_COUNT = 300;
    private static final int NUMBER_OF_NOTICE_MESSAGE = 100;
    private MainTongZhiAdapter mainTongZhiAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View remindLayout;
    /**
     * Created with the fragment and handed to the base class through getBroadcastReceiver, so the
     * same instance is used for every registration.
     */
    private ChangeBroadcastReceiver changeBroadcastReceiver = new ChangeBroadcastReceiver();

    private class ChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three events take the same path. Clearing first means the next load starts from
            // an empty adapter, and getNotices sees a notice count of zero and reads the notices
            // again.
            if (TongZhiEvent.match(intent, TongZhiEvent.DIRTY)) {
                clearAdapter();
                relistTongZhi();
            } else if (NoticeEvent.match(intent, NoticeEvent.NOTICE_VIEW_UPDATE)) {
                clearAdapter();
                relistTongZhi();
            } else if (RegistEvent.match(intent, RegistEvent.REGIST_COMPLETE)) {
                clearAdapter();
                relistTongZhi();
            }

        }
    }

    // The throttle may hand back a load that filled the adapter before it was cleared: once that
    // load ends, an adapter left empty is listed again.
    private void relistTongZhi() {
        tryListTongZhi().whenComplete(() -> {
            if (mainTongZhiAdapter.getItemCount() == 0) {
                tryListTongZhi();
            }
        });
    }

    private void clearAdapter() {
        mainTongZhiAdapter.clearAll();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurryManagers.noticeDaemon.tryRefreshImportAndExpireSystemNotices();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tong_zhi_list, container, false);
        mainTongZhiAdapter = new MainTongZhiAdapter(getActivity());

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_accent);
        // The end offset is 66 converted by CurryUIs.toPixel, so the spinner stops that far down
        // the view.
        swipeRefreshLayout.setProgressViewOffset(false, 0, CurryUIs.toPixel(getActivity(), 66));
        // The spinner is turned off when the acknowledge future completes, not when the list
        // reloads.
        swipeRefreshLayout.setOnRefreshListener(() -> addToSession(CurryManagers.tongZhiDaemon.acknowledgeToLatest(true))
                .whenComplete(() -> swipeRefreshLayout.setRefreshing(false)));

        remindLayout = root.findViewById(R.id.remindLayout);
        LoadMoreRecyclerView loadMoreRecyclerView = (LoadMoreRecyclerView) root.findViewById(R.id.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext());
        loadMoreRecyclerView.setLayoutManager(layoutManager);
        loadMoreRecyclerView.setAdapter(mainTongZhiAdapter);

        // Reaching the end of the list asks for the next page through the same throttled loader
        // used by the broadcast relist.
        loadMoreRecyclerView.setOnLoadMoreListener(() -> tryListTongZhi());
        loadMoreRecyclerView.startLoading();
        return root;
    }

    @Override
    protected List<String> getIntentFilterActions() {
        // These action strings must match the actions the event classes broadcast. The receiver
        // then tells the events apart with each event's match check.
        return Arrays.asList("com.obtazo.curry.tongzhi.model.TONG_ZHI_EVENT",
                "com.obtazo.curry.notice.model.NOTICE_EVENT", "com.obtazo.curry.regist.REGIST_EVENT");
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return changeBroadcastReceiver;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Acknowledges only when the page becomes visible, not when it is hidden.
            addToSession(CurryManagers.tongZhiDaemon.acknowledgeToLatest(true));
        }
    }

    final IFuture<?> tryListTongZhi() {
        String key = "tryListTongZhi";
        // Every caller uses the same key, so scroll-triggered loads and relists share one
        // throttle. The two futures are given in a fixed order, which is what the indexes below
        // read.
        return throttleOnce(key, () -> addToSession(Futures.wait(CurryManagers.tongZhiDaemon.listLatest(mainTongZhiAdapter.findLastTongZhiId()),
                getNotices())
                .consume(r -> {
                    // Index 0 holds the listLatest result and index 1 the getNotices result,
                    // matching the argument order above. The unchecked casts depend on that order.
                    List<TongZhiItem> tongZhiItems = (List<TongZhiItem>) r.get(0);
                    List<BaseNotice> baseNotices = (List<BaseNotice>) r.get(1);
                    // Worked out before addAll, so the reminder appears only when this load found
                    // nothing and the adapter was already empty. A later page that comes back
                    // empty hides it when rows are already present.
                    boolean showRemindLayout = tongZhiItems.isEmpty() && baseNotices.isEmpty() && mainTongZhiAdapter.getItemCount() == 0;
                    remindLayout.setVisibility(showRemindLayout ? View.VISIBLE : View.GONE);
                    if ((!tongZhiItems.isEmpty() || !baseNotices.isEmpty()) && mainTongZhiAdapter.getItemCount() <= MAX_TONG_ZHI_COUNT) {
                        mainTongZhiAdapter.addAll(tongZhiItems, baseNotices);
                    }
                })));
    }

    // notices are only loaded while the adapter holds none
    private IFuture<List<BaseNotice>> getNotices() {
        return mainTongZhiAdapter.getNoticeCount() == 0 ? CurryManagers.noticeManager.listNoticesFromDbFuture(NUMBER_OF_NOTICE_MESSAGE, 0) : Futures.value(Collections.<BaseNotice>emptyList());
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is 0 only when the app bar is fully expanded. Any negative offset, when the
        // bar is partly collapsed, disables swipe refresh, so a downward scroll first expands the
        // bar.
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a HomeActivity host delivers offsets. The same check in onDestroyView removes the
        // listener, keeping registration and removal paired per view.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).addOffsetChangedListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).removeOffsetChangedListener(this);
        }
    }
}
