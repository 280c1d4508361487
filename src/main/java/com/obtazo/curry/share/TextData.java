/*
 * Shares plain text to chat groups, sending one text message to each group. When a title is
 * present and the text is an http or https URL, the URL is shortened first, and the title plus a
 * space is put in front. Each group also gets an analytics event with its member count.
 */
package com.obtazo.curry.share;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.util.BitlyService;

import java.util.Collections;
import java.util.List;

class TextData implements Sharable {
    private final String text;
    private final String title;

    public TextData(String text, String title) {
        this.text = text;
        this.title = title;
    }

    @Override
    public boolean share(Context context, List<ChatGroup> chatGroups) {

        String content = text;

        // Shortening happens only when a title is set, so untitled URLs go out unchanged.
        if (title != null && (text.startsWith("http://") || text.startsWith("https://"))) {
            try {
                BitlyService bitlyService = new BitlyService();
                content = bitlyService.getShortUrl(text);
            } catch (Exception e) {
                // keep the original URL when shortening fails
            }
        }

        String msg = (title != null) ? title + " " + content : content;

        for (ChatGroup chatGroup : chatGroups) {
            AnalyticsServices.getInstance().chattingSendTextMessage(chatGroup.getMembers().size(), IAnalyticsService.ShareTextOrStickerVia.intent);
            CurryManagers.chattingManager.sendTextMessage(chatGroup, msg, Collections.<String>emptyList());
        }
        // Returns true even for an empty group list, because the sends report no result here.
        return true;
    }

}
