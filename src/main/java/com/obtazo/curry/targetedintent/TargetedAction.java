/*
 * Base for a share or invite aimed at one app: setTarget attaches a resolved activity, then
 * startActivity tracks, builds the explicit send intent, lets the subclass add type and extras,
 * and launches it.
 */
package com.obtazo.curry.targetedintent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

public abstract class TargetedAction {
    protected final String trackingKey;
    private LaunchableActivity launchableActivity;

    public TargetedAction(String trackingKey) {
        this.trackingKey = trackingKey;
    }

    /**
     * setTarget must be called first, because these getters and startActivity use the target
     * without a null check.
     */
    public Drawable getAppIcon() {
        return launchableActivity.getAppIcon();
    }

    public String getAppName() {
        return launchableActivity.getAppName();
    }

    public void setTarget(LaunchableActivity launchableActivity) {
        this.launchableActivity = launchableActivity;
    }

    protected void track() {
        // default do nothing
    }

    protected abstract void decorate(Intent intent);

    public void startActivity(Context context) {
        track();
        Intent intent = launchableActivity.getTargetedSendIntent();
        decorate(intent);
        context.startActivity(intent);
    }
}
