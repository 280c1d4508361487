/*
 * Backs a ListView where several friends can be ticked, up to memberLimit. Selection is kept apart
 * from the list in a map from account id to Boolean, so it survives reset. Tapping a row's
 * checkbox reads the row position from the checkbox tag and calls toggleChecked. toggleChecked
 * updates the map, calls the checked listener and redraws, and getView then copies the map's value
 * back onto the row's views. Names are highlighted with highlightKey, which resetWithSearchKey
 * sets.
 */
package com.obtazo.curry.friend;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.util.StringLean;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MultipleSelectFriendListAdapter extends BaseAdapter {
    /**
     * The caller's list object is kept as is. reset clears and refills it in place, so the caller
     * sees the same contents.
     */
    protected final List<Account> friendList;

    protected final LayoutInflater mInflater;

    protected final Context context;

    /**
     * Keyed by account id. Deselected or refused ids stay in the map as false, so counts must look
     * at the values, not the size.
     */
    private final Map<String, Boolean> selectedMember;

    private final int memberLimit;
    private OnFriendCheckedListener friendCheckedListener;
    private String highlightKey;

    /**
     * toggleChecked calls this without a null check, so it must be set before any checkbox can be
     * tapped.
     */
    public interface OnFriendCheckedListener {
        void onFriendChecked();
    }

    /**
     * Caches the row's child views. It is stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    private static class BaseViewHolder {
        NetworkImageView icon;

        TextView name;

        TextView friendState;

        ImageView isNewFriendImageView;

        TextView nameFromContact;

        View itemFriendMemberIcon;

        ImageView selectedBg;

        CheckBox checkBox;
    }

    public MultipleSelectFriendListAdapter(Context context, List<Account> friendList, int memberLimit) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.friendList = friendList;
        this.memberLimit = memberLimit;
        this.selectedMember = new HashMap<String, Boolean>();
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    @Override
    public Account getItem(int position) {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable across reset.
        return position;
    }

    /**
     * Counts only true entries. For example, {a:true, b:false, c:true} gives 2.
     */
    public int getSelectedCount() {
        int count = 0;
        for (Map.Entry<String, Boolean> entry : selectedMember.entrySet()) {
            if (entry.getValue()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The order follows HashMap iteration, not the order of the list.
     */
    public List<String> getSelectedMemberIds() {
        List<String> members = new ArrayList<String>();
        for (Map.Entry<String, Boolean> entry : selectedMember.entrySet()) {
            if (entry.getValue()) {
                members.add(entry.getKey());
            }
        }
        return members;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder viewHolder;
        // Inflation and the checkbox listener are set up only for new rows. Recycled rows fetch
        // their holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_selectable_friend, parent, false);
            viewHolder = new BaseViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.itemFriendNameTextView);
            viewHolder.nameFromContact = (TextView) convertView.findViewById(R.id.itemFriendNameFromContactTextView);
            viewHolder.friendState = (TextView) convertView.findViewById(R.id.itemFriendStateTextView);
            viewHolder.icon = (NetworkImageView) convertView.findViewById(R.id.itemFriendIconImageView);
            viewHolder.isNewFriendImageView = (ImageView) convertView.findViewById(R.id.isNewFriendImageView);

            viewHolder.itemFriendMemberIcon = convertView.findViewById(R.id.itemFriendMemberIcon);

            viewHolder.selectedBg = (ImageView) convertView.findViewById(R.id.itemSelectedBg);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.itemFriendSelectCheckBox);
            // One listener per row view, but it reads the position from the tag that every bind
            // resets, so a recycled row toggles the item it currently shows.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    toggleChecked(position);
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag();
        }

        Account friend = getItem(position);
        // An id missing from the map counts as not selected.
        Boolean isSelected = selectedMember.get(friend.getId());
        if (isSelected == null) {
            isSelected = false;
        }
        // Every selection-dependent view is set on every bind, both true and false, so a recycled
        // row never keeps another friend's ticked look.
        viewHolder.selectedBg.setSelected(isSelected);
        viewHolder.checkBox.setChecked(isSelected);
        viewHolder.checkBox.setTag(position);
        viewHolder.name.setSelected(isSelected);
        viewHolder.nameFromContact.setSelected(isSelected);

        updateView(friend, viewHolder);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Selections are untouched because the map lives apart from the list. The highlight is
     * cleared, and resetWithSearchKey sets it again afterwards if needed.
     */
    public void reset(List<Account> friends) {
        friendList.clear();
        friendList.addAll(friends);

        notifyDataSetChanged();

        highlightKey = null;
    }

    public void resetWithSearchKey(List<Account> friends, String searchKey) {
        reset(friends);

        if (StringUtils.isBlank(searchKey)) {
            this.highlightKey = null;
        } else {
            // Lower-cased with the default locale. A blank key becomes null, meaning no highlight.
            this.highlightKey = searchKey.toLowerCase(Locale.getDefault());
        }
    }

    public void setFriendCheckedListener(OnFriendCheckedListener friendCheckedListener) {
        this.friendCheckedListener = friendCheckedListener;
    }

    /**
     * Writes the map directly. It does not check the limit, call the listener or redraw.
     */
    public void setItemChecked(Account account, boolean value) {
        selectedMember.put(account.getId(), value);
    }

    /**
     * A selected id becomes false. An unselected id becomes true only while fewer than memberLimit
     * are selected. For example, with a limit of 3 and 3 already ticked, tapping a fourth shows
     * the limit toast and records false, so the count stays 3.
     */
    public void toggleChecked(int position) {
        Account account = getItem(position);
        Boolean isSelected = selectedMember.get(account.getId());
        if (isSelected != null && isSelected) {
            selectedMember.put(account.getId(), false);
        } else {
            if (getSelectedCount() >= memberLimit) {
                Toast.makeText(
                        context,
                        String.format(
                                context.getText(R.string.exceed_member_limit).toString(),
                                Integer.toString(memberLimit)), Toast.LENGTH_SHORT).show();
                selectedMember.put(account.getId(), false);
            } else {
                selectedMember.put(account.getId(), true);
            }
        }

        // The redraw matters even when nothing was added: the CheckBox ticked itself when tapped,
        // and rebinding sets it back to the map's value.
        this.friendCheckedListener.onFriendChecked();

        notifyDataSetChanged();
    }

    protected void updateView(Account friend, BaseViewHolder viewHolder) {
        // Text is chosen for four states. Whether it shows depends separately on isFriend below.
        switch (friend.getFriendState()) {
            case NONE:
                viewHolder.friendState.setText(R.string.friendstate_none);
                break;
            case WAIT_ACCEPT:
                viewHolder.friendState.setText(R.string.friendstate_wait_accept);
                break;
            case WAIT_CONFIRM:
                viewHolder.friendState.setText(R.string.friendstate_wait_confirm);
                break;
            case FRIEND:
                viewHolder.friendState.setText(R.string.friendstate_friend);
                break;
        }

        // findViewById returns null when the layout has no such view, so this image is optional.
        if (viewHolder.isNewFriendImageView != null) {
            if (friend.isNewFriend()) {
                viewHolder.isNewFriendImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.isNewFriendImageView.setVisibility(View.GONE);
            }
        }

        if (friend.isFriend()) {
            viewHolder.friendState.setVisibility(View.GONE);
        } else {
            viewHolder.friendState.setVisibility(View.VISIBLE);
        }

        // The contact name is shown only when it is not blank and differs from the screen name
        // after trimming and ignoring case. For example, "Taro " next to "taro" is hidden.
        if (!StringLean.isBlank(friend.getNicknameFromContact()) && !friend.getNicknameFromContact().trim().equalsIgnoreCase(friend.getScreenName().trim())) {
            Spannable nameFromContact = CurryUIs.getHighlightedSpannable(friend.getNicknameFromContact(), highlightKey);
            viewHolder.nameFromContact.setText(nameFromContact, TextView.BufferType.SPANNABLE);
            viewHolder.nameFromContact.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameFromContact.setVisibility(View.GONE);
        }
        Spannable name = CurryUIs.getHighlightedSpannable(friend.getScreenName(), highlightKey);
        viewHolder.name.setText(name, TextView.BufferType.SPANNABLE);

        // The account daemon builds the icon URL from the account and draws it into the row's
        // image view.
        CurryManagers.accountDaemon.createUrl(friend).render(viewHolder.icon);
    }

}
