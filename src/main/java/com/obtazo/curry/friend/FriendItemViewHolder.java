/*
 * Caches the child views of one friend list row, looked up once by id from the row view, and
 * offers setters that fill them. Optional parts are shown or removed with VISIBLE and GONE, so a
 * hidden part takes no space. These parts are the contact name, the friend state, the new marker,
 * and the triangle and pressed mask. The member icon view carries its own tag and click listener,
 * separate from the row.
 */
package com.obtazo.curry.friend;

import android.view.View;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.LoadableImage;
import com.obtazo.volley.toolbox.NetworkImageView;

import org.apache.commons.lang3.StringUtils;

public class FriendItemViewHolder {
    private final TextView name;
    private final TextView nameFromContact;
    private final TextView friendState;
    private final View isNewFriendImageView;
    private final View itemFriendMemberIcon;
    private final View itemFriendTriangle;
    private final View itemFriendPressedMask;
    private final View background;
    
    /**
     * Public, unlike the other views. setIcon loads into this same view.
     */
    public final NetworkImageView icon;

    
    public FriendItemViewHolder(View convertView) {
        background = convertView.findViewById(R.id.itemFriendBackground);
        name = (TextView) convertView.findViewById(R.id.itemFriendNameTextView);
        nameFromContact = (TextView) convertView.findViewById(R.id.itemFriendNameFromContactTextView);
        friendState = (TextView) convertView.findViewById(R.id.itemFriendStateTextView);
        icon = (NetworkImageView) convertView.findViewById(R.id.itemFriendIconImageView);
        isNewFriendImageView = convertView.findViewById(R.id.isNewFriendImageView);
        itemFriendMemberIcon = convertView.findViewById(R.id.itemFriendMemberIcon);
        itemFriendTriangle = convertView.findViewById(R.id.itemFriendTriangle);
        itemFriendPressedMask = convertView.findViewById(R.id.itemFriendPressedMask);
    }

    public void setBackground(int res) {
        background.setBackgroundResource(res);
    }

    public void setFriendState(CharSequence t) {
        // Blank text, including null, hides the state label instead of showing it empty.
        if (StringUtils.isBlank(t)) {
            friendState.setVisibility(View.GONE);
        } else {
            friendState.setVisibility(View.VISIBLE);
            friendState.setText(t);
        }
    }

    public void setIcon(ImageLoader iconLoader, LoadableImage image) {
        iconLoader.loadImage(icon, image);
    }

    public void setIconClickable(boolean clickable) {
        // The triangle and the pressed mask always share one visibility.
        itemFriendTriangle.setVisibility(clickable ? View.VISIBLE : View.GONE);
        itemFriendPressedMask.setVisibility(clickable ? View.VISIBLE : View.GONE);
    }

    public void setIconTag(Object tag) {
        // The listener set by setOnIconClickListener can read this tag to tell which row's icon
        // was tapped.
        itemFriendMemberIcon.setTag(tag);
    }

    public void setIsNew(boolean isNew) {
        isNewFriendImageView.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }

    public void setName(CharSequence t) {
        // SPANNABLE makes the TextView hold the text as a Spannable, which can take more spans
        // later.
        name.setText(t, TextView.BufferType.SPANNABLE);
    }

    public void setName(CharSequence t1, CharSequence t2) {
        setName(t1);
        // The contact name line is removed when blank and otherwise gets the same SPANNABLE
        // buffer.
        if (StringUtils.isBlank(t2)) {
            nameFromContact.setVisibility(View.GONE);
        } else {
            nameFromContact.setVisibility(View.VISIBLE);
            nameFromContact.setText(t2, TextView.BufferType.SPANNABLE);
        }
    }

    public void setOnIconClickListener(View.OnClickListener onIconClickListener) {
        itemFriendMemberIcon.setOnClickListener(onIconClickListener);
    }
}
