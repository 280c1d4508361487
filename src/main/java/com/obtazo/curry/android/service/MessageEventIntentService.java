/*
 * Handles message-event intents on IntentService's worker thread. For an UPDATE event carrying a
 * paint or picture message, it posts a big-picture status-bar notification. Other events, message
 * types and actions are ignored.
 */
package com.obtazo.curry.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.chat.model.MessageEvent;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.message.model.PictureMessage;

public class MessageEventIntentService extends IntentService {
	
	/**
	 * Copies the incoming intent with its action and extras and retargets the copy at this
	 * service.
	 */
	public static void start(Context context, Intent intentWithMessageEvent){
		Intent intent = new Intent(intentWithMessageEvent);
		intent.setClass(context, MessageEventIntentService.class);
		context.startService(intent);
	}
	
	public MessageEventIntentService() {
		super("MessageEventIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Skips a null intent and any action other than the message-event one.
		if (intent != null && "com.obtazo.curry.chat.model.MESSAGE_EVENT".equals(intent.getAction())) {
			MessageEvent event = (MessageEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
			// Comparing with the constant first also handles a missing event extra.
			if (MessageEvent.UPDATE.equals(event)) {
				IDomainMessage domainMessage = (IDomainMessage) intent.getSerializableExtra("com.obtazo.curry.chat.model.KEY_MESSAGE");
				if(domainMessage instanceof PaintMessage){
					CurryManagers.notifyManager.notifyNewMsgOnStatusBarWithBigPictureStyle(domainMessage);
				}else if(domainMessage instanceof PictureMessage){
				    PictureMessage pictureMessage = (PictureMessage)domainMessage;
					CurryManagers.notifyManager.notifyNewMsgOnStatusBarWithBigPictureStyle(domainMessage);
				}
			}
		}
		
	}
}
