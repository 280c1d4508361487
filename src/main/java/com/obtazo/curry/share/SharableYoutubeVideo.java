/*
 * Builds a YouTube video share from an incoming share intent and sends it to the chosen chat
 * groups. createFromIntent searches the intent text for a YouTube link, takes its video id, and
 * pairs that id with the trimmed subject as the title. share logs an analytics event, then hands
 * the title and id to the chatting manager.
 */
package com.obtazo.curry.share;

import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.group.model.ChatGroup;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

class SharableYoutubeVideo implements Sharable {

    private final String title;

    private final String videoId;

    /**
     * Returns null instead of throwing when the text is blank, no link matches or the id is blank,
     * so callers must check. Only the first link found in the text is used.
     */
    public static SharableYoutubeVideo createFromIntent(final Intent intent) {
        SharableYoutubeVideo ret = null;

        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!StringUtils.isBlank(text)) {
            Matcher matcher = URL_PATTERN.matcher(text);
            if (matcher.find()) {
                // Group 5 is the id after youtu.be/, watch?...v=, embed/ or v/. It stops before ?,
                // &, a quote, > or whitespace, so "youtu.be/abc12?t=5" gives "abc12".
                String videoId = matcher.group(5);
                if (!StringUtils.isBlank(videoId)) {
                    // A missing subject becomes an empty title rather than null.
                    String title = StringUtils.trimToEmpty(intent.getStringExtra(Intent.EXTRA_SUBJECT));
                    ret = new SharableYoutubeVideo(title, videoId);
                }
            }
        }

        return ret;
    }

    public SharableYoutubeVideo(final String title, final String videoId) {
        this.title = title;
        this.videoId = videoId;
    }

    /**
     * Group 1 is the whole prefix and group 2 the youtube.com part; group 3 allows earlier query
     * parameters before v=, and group 4 is embed or v. This puts the id in group 5.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("(youtu\\.be\\/|youtube\\.com\\/(watch\\?(.*&)?v=|(embed|v)\\/))([^\\?&\"'>\\s]+)");

    @Override
    public boolean share(final Context context, List<ChatGroup> chatGroupList) {
        AnalyticsServices.getInstance().chattingSendYoutubeMessage(chatGroupList, "external_intent");
        CurryManagers.chattingManager.sendYoutubeMessage(chatGroupList, title, videoId);
        // The result is always true, so the caller's success branch runs whenever the send call
        // returns.
        return true;
    }

}
