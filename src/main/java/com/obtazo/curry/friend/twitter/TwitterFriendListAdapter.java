/*
 * Binds a list of TwitterFriend rows to a BaseAdapter. reset replaces the rows, removeFriend drops
 * rows by Curry uid, and getView fills a recycled or newly inflated row from the friend at that
 * position. Both changes call notifyDataSetChanged so the list redraws.
 */
package com.obtazo.curry.friend.twitter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.urlimage.UrlFileType;
import com.obtazo.curry.util.urlimage.UrlLoadableImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows of Twitter friends: icon, name and @screen name, and the Curry nickname when an account is
 * linked.
 */
public class TwitterFriendListAdapter extends BaseAdapter {
  private final LayoutInflater inflater;
  private final ImageLoader imageLoader;
  private final List<TwitterFriend> friends;

  public TwitterFriendListAdapter(FragmentActivity activity, ImageLoader imageLoader, ArrayList<TwitterFriend> friends) {
    this.inflater = LayoutInflater.from(activity);
    this.imageLoader = imageLoader;
    // The given list is kept by reference, so reset and removeFriend change the caller's list as
    // well.
    this.friends = friends;
  }

  /**
   * Replaces the rows with a copy of the given list.
   */
  public void reset(List<TwitterFriend> newFriends) {
    friends.clear();
    friends.addAll(newFriends);
    notifyDataSetChanged();
  }

  /**
   * Drops the row linked to the Curry account with this uid.
   */
  public void removeFriend(String uid) {
    // Removing through the iterator lets the loop drop every matching row without a
    // ConcurrentModificationException; rows with no linked account never match.
    for (Iterator<TwitterFriend> it = friends.iterator(); it.hasNext();) {
      if (it.next().isSameCurryAccount(uid)) {
        it.remove();
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return friends.size();
  }

  @Override
  public TwitterFriend getItem(int position) {
    return friends.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The Twitter id serves as the row id.
    return getItem(position).getTwitterId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused as it is; otherwise the row layout is inflated without attaching it
    // to the parent.
    View view = convertView != null ? convertView : inflater.inflate(R.layout.item_twitter_friend, parent, false);
    TwitterFriend friend = getItem(position);
    ((TextView) view.findViewById(R.id.twitterFriendNameTextView)).setText(friend.getName());
    ((TextView) view.findViewById(R.id.twitterFriendScreenNameTextView)).setText("@" + friend.getScreenName());
    TextView curryNameTextView = (TextView) view.findViewById(R.id.twitterFriendCurryNameTextView);
    // Visibility is set in both branches because a recycled row may still show the nickname of the
    // friend it last held.
    if (friend.isConnectedToTwitter()) {
      curryNameTextView.setVisibility(View.VISIBLE);
      curryNameTextView.setText(friend.getAccount().getNickname());
    } else {
      curryNameTextView.setVisibility(View.GONE);
    }
    // The profile icon is loaded at a fixed size of 48 by 48.
    imageLoader.loadImage((ImageView) view.findViewById(R.id.twitterFriendIconImageView),
        UrlLoadableImage.createFixedSize(friend.getProfileImageUrl().toString(), UrlFileType.FORUM_TEMP_IMAGES, 48, 48, false));
    return view;
  }
}
