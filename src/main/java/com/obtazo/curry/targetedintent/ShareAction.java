/*
 * Carries an optional media URI and text for a share action; both stay null until their setters
 * are called, and subclasses read them when decorating the send intent.
 */
package com.obtazo.curry.targetedintent;

import android.net.Uri;

public abstract class ShareAction extends TargetedAction {
    private Uri mediaUri;
    private String text;

    public ShareAction(String trackingKey) {
        super(trackingKey);
    }

    public Uri getMediaUri() {
        return mediaUri;
    }

    public String getText() {
        return text;
    }

    public void setMediaUri(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    public void setText(String text) {
        this.text = text;
    }
}
