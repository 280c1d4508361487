/*
 * Shows chat groups in a RecyclerView where tapping a row or its checkbox adds or removes that
 * group's topic in a selection set shared with the caller. reset copies a full list and shows all
 * of it. filter rebuilds the visible list from that full copy by case-insensitive title match and
 * keeps the keyword for highlighting. toggleChecked flips the topic in the shared set, reports the
 * set's new size to the listener and redraws every row. Every position argument indexes the
 * visible list, not the full one.
 */
package com.obtazo.curry.share;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.volley.toolbox.CircleNetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SelectSharingChatGroupAdapter extends RecyclerView.Adapter<SelectSharingChatGroupAdapter.ViewHolder> {


    /**
     * Only the base constructor runs here; onCreateViewHolder fills the three view fields right
     * after construction.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView topicTextView;
        CircleNetworkImageView memberIcon;
        CheckBox checkBox;

        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Unfiltered source for filter; only reset replaces its contents.
     */
    private final List<ChatGroup> allChatGroupList = new ArrayList<>();
    /**
     * Rows currently shown; getItemCount, onBindViewHolder and toggleChecked all index into this
     * list.
     */
    private final List<ChatGroup> visibleChatGroupList = new ArrayList<ChatGroup>();
    /**
     * Holds topics, not titles, of selected groups; the caller's set is changed in place, so the
     * caller sees every toggle without a callback.
     */
    private final Set<String> selectedChatGroup;
    private OnSelectedCountChangeListener onSelectedCountChangeListener;
    /**
     * Lowercased keyword handed to the title highlighter; null while no filter is active.
     */
    private String highlightKey;


    public SelectSharingChatGroupAdapter(Set<String> selectedChatGroup) {
        this.selectedChatGroup = selectedChatGroup;
    }

    /**
     * A null, empty or whitespace keyword restores every group. Otherwise, keyword "Lun" keeps
     * title "Team lunch" because the match ignores case, and highlightKey becomes "lun" under the
     * default locale.
     */
    public void filter(final String searchKeyword) {
        visibleChatGroupList.clear();
        if (StringUtils.isBlank(searchKeyword)) {
            highlightKey = null;
            visibleChatGroupList.addAll(allChatGroupList);
        } else {
            highlightKey = searchKeyword.toLowerCase(Locale.getDefault());
            for (ChatGroup chatGroup : allChatGroupList) {
                if (StringUtils.containsIgnoreCase(chatGroup.getTitle(), searchKeyword)) {
                    visibleChatGroupList.add(chatGroup);
                }
            }
        }

        // The visible list can change in any way, so the whole list is refreshed.
        notifyDataSetChanged();
    }


    @Override
    public SelectSharingChatGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_sharing_chat_group, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.topicTextView = (TextView) v.findViewById(R.id.itemTopicTitleTextView);
        viewHolder.memberIcon = (CircleNetworkImageView) v.findViewById(R.id.itemFriendIconImageView);
        viewHolder.checkBox = (CheckBox) v.findViewById(R.id.selectChatGroupCheckBox);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Checkbox and row clicks both go through toggleChecked, so the checkbox's shown state
        // always comes from the selection set on the next bind.
        holder.checkBox.setOnClickListener((v) -> {
            toggleChecked(position);
        });
        final ChatGroup chatGroup = visibleChatGroupList.get(position);

        // Row selection follows membership of the group's topic in the shared set.
        holder.itemView.setSelected(selectedChatGroup.contains(chatGroup.getTopic()));
        Spannable spannable = CurryUIs.getHighlightedSpannable(chatGroup.getTitle(), highlightKey);
        holder.topicTextView.setText(spannable, TextView.BufferType.SPANNABLE);

        updateSelectedItemView(holder, position, selectedChatGroup.contains(chatGroup.getTopic()));

        // The group icon is rendered from the URL that the chat group daemon builds for this
        // group.
        CurryManagers.chatGroupDaemon.createUrl(chatGroup).render(holder.memberIcon);

        holder.itemView.setOnClickListener(v -> {
            toggleChecked(position);

        });

    }

    /**
     * Ids equal positions, so the same group gets a different id after filtering.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null list is ignored and the old contents stay. Otherwise both lists get copies of the
     * given elements, so later changes to the caller's list don't reach the adapter.
     */
    public void reset(List<ChatGroup> chatGroupList) {
        if (chatGroupList != null) {
            visibleChatGroupList.clear();
            visibleChatGroupList.addAll(chatGroupList);
            allChatGroupList.clear();
            allChatGroupList.addAll(chatGroupList);
            notifyDataSetChanged();
        }
    }

    public final void setOnSelectedCountChangeListener(OnSelectedCountChangeListener onSelectedCountChangeListener) {
        this.onSelectedCountChangeListener = onSelectedCountChangeListener;
    }

    /**
     * The listener gets the size of the whole set, which can count topics that the current filter
     * hides.
     */
    public void toggleChecked(int clickPostion) {
        final ChatGroup chatGroup = visibleChatGroupList.get(clickPostion);

        if (selectedChatGroup.contains(chatGroup.getTopic())) {
            selectedChatGroup.remove(chatGroup.getTopic());
        } else {
            selectedChatGroup.add(chatGroup.getTopic());
        }

        if (onSelectedCountChangeListener != null) {
            onSelectedCountChangeListener.onSelectedCountChange(selectedChatGroup.size());
        }

        // A full refresh rebinds every row, so checkbox and selected states match the set again.
        notifyDataSetChanged();
    }

    /**
     * Marks the title and checkbox as checked or not, and tags the checkbox with the row's
     * position.
     */
    protected void updateSelectedItemView(ViewHolder itemView, int position, boolean isChecked) {
        itemView.topicTextView.setSelected(isChecked);
        itemView.checkBox.setChecked(isChecked);
        itemView.checkBox.setTag(position);
    }

    @Override
    public int getItemCount() {
        return this.visibleChatGroupList.size();
    }


    /**
     * Called after each toggle with the selection set's total size.
     */
    public static interface OnSelectedCountChangeListener {
        void onSelectedCountChange(int selectedCount);
    }

}
