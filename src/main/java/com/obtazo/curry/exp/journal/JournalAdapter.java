/*
 * Turns journal entries into a flat list of time-separator rows and entry rows for a RecyclerView.
 * addAll converts each page into items and inserts a separator whenever an entry's relative time
 * text differs from the one before it. getItemViewType maps item classes to ViewType ordinals,
 * onCreateViewHolder maps those back to holders, and onBindViewHolder fills each holder from its
 * item. After any non-empty addAll the last item is an entry, which getLastJournalId relies on.
 */
package com.obtazo.curry.exp.journal;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.model.exp.ExpJournalDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class JournalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private enum ViewType {
        TimeSeparator, Journal
    }

    /**
     * Items are kept in display order, and every separator is immediately followed by an entry.
     */
    private List<JournalItem> journalItems = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is an ordinal from getItemViewType, so the enum order must stay in step with
        // it.
        ViewType type = ViewType.values()[viewType];
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case TimeSeparator:
                holder = new TimeSeparatorViewHolder(inflater.inflate(R.layout.item_journal_time_separator, viewGroup, false));
                break;
            case Journal:
                holder = new JournalViewHolder(inflater.inflate(R.layout.item_journal, viewGroup, false));
                break;
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This dispatches on the holder class, which onCreateViewHolder chose from the same item's
        // view type.
        if (holder instanceof JournalViewHolder) {
            ExpJournalDto journalDto = journalItems.get(position).getJournalDto();
            ((JournalViewHolder) holder).summaryTextView.setText(journalDto.getSummary());

            long karma = journalDto.getKarma();
            TextView karmaTextView = ((JournalViewHolder) holder).karmaTextView;
            // Zero karma hides the row instead of showing +0.
            if (karma == 0L) {
                karmaTextView.setVisibility(View.GONE);
            } else {
                karmaTextView.setVisibility(View.VISIBLE);
                // Positive values get an explicit plus sign and negative values keep their minus,
                // so 5 becomes +5 and -3 stays -3.
                String karmaDesc = karmaTextView.getContext().getString(R.string.journal_karma, String.format("%s%s", karma > 0 ? "+" : "", String.valueOf(karma)));
                karmaTextView.setText(karmaDesc);
            }

            long point = journalDto.getGamilyPoint();
            TextView pointTextView = ((JournalViewHolder) holder).pointTextView;
            // Points use the same hide-on-zero and sign rules as karma.
            if (point == 0L) {
                pointTextView.setVisibility(View.GONE);
            } else {
                pointTextView.setVisibility(View.VISIBLE);
                String pointDesc = pointTextView.getContext().getString(R.string.journal_points, String.format("%s%s", point > 0 ? "+" : "", String.valueOf(point)));
                pointTextView.setText(pointDesc);
            }
        } else if (holder instanceof TimeSeparatorViewHolder) {
            // Separator text is recomputed against the current clock at bind time, so it can
            // differ from the text that addAll compared.
            String createTime = journalItems.get(position).getCreateTimeString();
            ((TimeSeparatorViewHolder) holder).timeTextView.setText(createTime);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // By ordinal, TimeSeparator is 0 and Journal is 1.
        return journalItems.get(position) instanceof JournalTimeItem ? ViewType.TimeSeparator.ordinal() : journalItems.get(position) instanceof JournalExpItem ? ViewType.Journal.ordinal() : -1;
    }

    public void addAll(List<ExpJournalDto> expJournalDtos) {
        String createTime;
        if (journalItems.isEmpty()) {
            createTime = "";
        } else {
            // Comparison starts from the last existing item's text, so a new page whose first
            // entry has the same relative text as the previous page's last entry gets no
            // separator.
            createTime = journalItems.get(journalItems.size() - 1).getCreateTimeString();
        }
        for (ExpJournalDto expJournalDto : expJournalDtos) {
            // This is the same DateUtils call as getCreateTimeString in the item classes, so
            // entries are grouped by identical relative text.
            String timeString = DateUtils.getRelativeTimeSpanString(expJournalDto.getCreateTime(), new Date().getTime(), 0, DateUtils.FORMAT_ABBREV_ALL).toString();
            if (!timeString.equals(createTime)) {
                journalItems.add(new JournalTimeItem(expJournalDto.getCreateTime()));
            }
            // The text is updated on every entry, so only consecutive entries are grouped. If a
            // text returns after a different one, it gets another separator.
            createTime = timeString;
            journalItems.add(new JournalExpItem(expJournalDto));
        }
        // This refreshes the whole list rather than only the inserted range.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return journalItems.size();
    }

    String getLastJournalId() {
        // An empty list yields null, which JournalActivity passes as the start id for the first
        // page.
        if (journalItems.isEmpty())
            return null;
        else
            return journalItems.get(journalItems.size() - 1).getJournalDto().getJournalId();
    }

    private static class TimeSeparatorViewHolder extends RecyclerView.ViewHolder {
        final TextView timeTextView;

        TimeSeparatorViewHolder(View itemView) {
            super(itemView);
            timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
        }
    }

    private static class JournalViewHolder extends RecyclerView.ViewHolder {

        TextView summaryTextView;
        TextView karmaTextView;
        TextView pointTextView;

        JournalViewHolder(View itemView) {
            super(itemView);
            summaryTextView = (TextView) itemView.findViewById(R.id.summaryTextView);
            // Karma and points use the titleTextView and descTextView ids of the item layout.
            karmaTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            pointTextView = (TextView) itemView.findViewById(R.id.descTextView);
        }
    }
}
