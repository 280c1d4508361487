/*
 * Holds the label, icon and component of one resolved activity, and builds an explicit ACTION_SEND
 * intent aimed at that component.
 */
package com.obtazo.curry.targetedintent;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class LaunchableActivity {
    private final String appName;
    private final Drawable appIcon;
    private final String packageName;
    private final String className;

    public LaunchableActivity(String appName, Drawable appIcon, String packageName, String className) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.packageName = packageName;
        this.className = className;
    }

    Drawable getAppIcon() {
        return appIcon;
    }

    String getAppName() {
        return appName;
    }

    /**
     * Each call returns a new intent naming the exact package and class, so no chooser is shown;
     * callers add the MIME type and extras.
     */
    public Intent getTargetedSendIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(packageName, className);
        return intent;
    }
}
