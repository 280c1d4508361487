/*
 * Screen that shows the journal as a list that loads more pages on demand. After login it binds a
 * JournalAdapter to the load-more list, and each load request runs listJournal. listJournal asks
 * for the page after the adapter's last journal id and appends the result.
 */
package com.obtazo.curry.exp.journal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.IFuture;

public class JournalActivity extends BaseActivity {


    private JournalAdapter journalAdapter;

    @Override
    protected int getTitleResId() {
        return R.string.menu_karma_journal;
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_journal);
        AnalyticsServices.getInstance().enterJournal();

        LoadMoreRecyclerView loadMoreRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.loadMoreRecyclerView);
        loadMoreRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        journalAdapter = new JournalAdapter();
        loadMoreRecyclerView.setAdapter(journalAdapter);

        loadMoreRecyclerView.setOnLoadMoreListener(this::listJournal);

        // This triggers the first load while the adapter is empty, so the start id is null.
        loadMoreRecyclerView.startLoading();
    }

    @SuppressWarnings("unchecked")
    final IFuture<?> listJournal() {
        // The start id is null for the first page and the last entry's id afterwards, which chains
        // pages in order. The future goes back to the load-more listener.
        return CurryManagers.expDaemon.listLatestJournal(journalAdapter.getLastJournalId()).consume(result -> journalAdapter.addAll(result));
    }

}
