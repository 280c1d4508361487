/*
 * Shares a media item from a content Uri into chat groups, choosing the send path by MIME type
 * prefix. Image types go to the picture sender together with the text. Video types go to the video
 * sender. Any other type sends nothing and reports false.
 */
package com.obtazo.curry.share;

import android.content.Context;
import android.net.Uri;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.group.model.ChatGroup;

import java.util.List;

class Stream implements Sharable {

    public Uri getUri() {
        return uri;
    }

    private final Uri uri;
    private final String mimeType;
    private final String text;

    public Stream(Uri uri, String mimeType, String text) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.text = text;
    }

    public boolean isImage() {
        // Any type beginning with "image", such as "image/png", counts as an image; mimeType must
        // be non-null.
        return this.mimeType.startsWith("image");
    }

    @Override
    public boolean share(Context context, List<ChatGroup> chatGroups) {
        // Stays false for types that are neither image nor video.
        boolean result = false;
        if (isImage()) {
            result = CurryManagers.chattingManager.sendPictureMessages(context, chatGroups, uri, 0, text);
        } else if (mimeType.startsWith("video")) {
            result = CurryManagers.chattingManager.sendVideoMessages(chatGroups, uri);
        }
        return result;
    }
}
