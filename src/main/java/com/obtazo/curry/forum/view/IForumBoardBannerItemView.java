/*
 * Base FrameLayout for banner items. Subclasses build their content and refresh it in updateView.
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class IForumBoardBannerItemView extends FrameLayout {
    public IForumBoardBannerItemView(Context context) {
        super(context);
    }

    public abstract void updateView();
}
