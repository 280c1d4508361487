/*
 * Sharable that re-sends an existing chat message to the chosen chat groups. exists checks whether
 * an intent carries a message id. fromIntent looks that message up through the chatting manager
 * and keeps the sender extra for analytics. The constructor is private, so instances come only
 * from fromIntent.
 */
package com.obtazo.curry.share;

import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;

import java.util.List;

class Forward implements Sharable {
	
	private final DomainMessage domainMessage;
	private final String from;
	
	public static boolean exists(Intent intent) {
		return intent.getStringExtra("MSG_UID") != null;
	}
	
	public static Forward fromIntent(Intent intent) {
		
		String messageId = intent.getStringExtra("MSG_UID");
		DomainMessage message = CurryManagers.chattingManager.findMessage(messageId);
		String messageFrom = intent.getStringExtra("MSG_FROM");
		return new Forward(message, messageFrom);
	}
	
	private Forward(DomainMessage domainMessage, String from) {
		
		this.domainMessage = domainMessage;
		this.from = from;
	}
	
	@Override
	public boolean share(Context context, List<ChatGroup> chatGroups) {
		
		boolean forwardResult = CurryManagers.chattingManager.forwardMessage(domainMessage, chatGroups);
		// Analytics records only successful forwards, with the count of target groups and the
		// sender extra.
		if (forwardResult) {
			AnalyticsServices.getInstance().forwardMessage(domainMessage, chatGroups.size(), from);
		}
		return forwardResult;
	}

}
