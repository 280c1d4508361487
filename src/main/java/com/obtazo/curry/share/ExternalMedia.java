/*
 * Sharable for media items that came from outside the app, tagged with how they arrived. The
 * constructor accepts only a via from the external set. share sends the items to the chosen chat
 * groups in array order and then logs the analytics event that matches the via.
 */
package com.obtazo.curry.share;

import android.content.Context;

import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.android.provider.MediaInfo;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.util.DesignContract;

import java.util.List;

class ExternalMedia implements Sharable {

	private final MediaInfo[] mediaInfos;
	private final IAnalyticsService.ShareMediaVia shareMediaVia;

	public IAnalyticsService.ShareMediaVia getShareMediaVia() {
		return shareMediaVia;
	}

	public ExternalMedia(MediaInfo[] mediaInfos, IAnalyticsService.ShareMediaVia shareMediaVia) {
		DesignContract.preCondition(IAnalyticsService.ShareMediaVia.EXTERNAL_VIAS.contains(shareMediaVia), "ExternalMedia share only limit to ShareMediaVia.EXTERNAL_VIAS");
		this.mediaInfos = mediaInfos;
		this.shareMediaVia = shareMediaVia;
	}
	
	public MediaInfo get(int index) {
		return mediaInfos[index];
	} 

	@Override
	public boolean share(Context context, List<ChatGroup> chatGroups) {

		boolean success = true;
		for (MediaInfo mediaInfo : mediaInfos) {
			// With &&, once one send returns false the remaining items are not sent and the result
			// stays false.
			success = success && mediaInfo.sendMessages(chatGroups, context);
		}

		switch (this.shareMediaVia) {
		case external_intent:
			AnalyticsServices.getInstance().shareMediaViaExternalIntent(mediaInfos, chatGroups);
			break;
		case detected_external_image:
			AnalyticsServices.getInstance().shareMediaViaDetectedExternalImage(mediaInfos, chatGroups);
			break;
		// Any other external via still sends the messages but logs no analytics event.
		default:
		}

		return success;
	}

	public int size() {
		return mediaInfos.length;
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		for(MediaInfo media: mediaInfos){
			buffer.append(media.toString());
			buffer.append("\n");
		}
		return buffer.toString();
	}

}
