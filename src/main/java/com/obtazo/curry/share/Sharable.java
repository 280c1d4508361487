/*
 * Content that sends itself to a list of chat groups, reporting success.
 */
package com.obtazo.curry.share;

import android.content.Context;

import com.obtazo.curry.group.model.ChatGroup;

import java.util.List;

public interface Sharable {
	public boolean share(Context context ,List<ChatGroup> chatGroupList);
}
