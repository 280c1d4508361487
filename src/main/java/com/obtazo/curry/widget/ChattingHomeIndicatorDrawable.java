package com.obtazo.curry.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Toolbar navigation icon with the unread count badge of CountDrawable drawn over it.
 */
public class ChattingHomeIndicatorDrawable extends LayerDrawable {

    /**
     * A count of zero shows the icon alone.
     */
    public static ChattingHomeIndicatorDrawable createIndicator(Context context, Drawable navigationDrawable, long unreadCount) {
        return new ChattingHomeIndicatorDrawable(navigationDrawable, new CountDrawable(context, unreadCount));
    }

    private ChattingHomeIndicatorDrawable(Drawable navigationDrawable, Drawable countDrawable) {
        super(new Drawable[]{navigationDrawable, countDrawable});
    }

    /**
     * The icon without the badge, for building the next indicator.
     */
    public Drawable getNavigationDrawable() {
        return getDrawable(0);
    }
}
