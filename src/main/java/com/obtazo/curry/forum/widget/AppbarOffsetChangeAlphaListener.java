/*
 * Listens to AppBarLayout offset changes and turns each offset into a fraction from 0 to 1. That
 * fraction drives a colour blend from iconColor to white and an alpha for the toolbar title. On
 * each event the subclass gets alpha and fraction through onScroll first, then the menu icons, the
 * navigation and overflow icons, and the title are tinted. The menu is optional state supplied
 * later through setMenu, and until then only toolbar icons are tinted. setIconDefaultColor and
 * setMenu apply the resting colour immediately, so icons are coloured before the first scroll.
 */
package com.obtazo.curry.forum.widget;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.obtazo.curry.util.ImageUtils;

/**
 * 随AppBar滚动，将Toolbar图标、菜单图标与标题颜色由iconColor渐变为白色，标题透明度随滚动比例变化。
 */
public abstract class AppbarOffsetChangeAlphaListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Start colour of the blend. It stays 0 only until the constructor assigns white.
     */
    private int iconColor;

    private final Toolbar toolbar;

    private Menu menu;

    public AppbarOffsetChangeAlphaListener(Toolbar toolbar) {
        this.toolbar = toolbar;
        // The field has no initialiser, so it is 0 here and this branch always runs. The start
        // colour is white until setIconDefaultColor replaces it.
        if (iconColor == 0) {
            this.iconColor = toolbar.getContext().getResources().getColor(android.R.color.white);

            // menu is still null at this point, so this call tints nothing.
            changeMenuIconColor(iconColor);
            changeToolbarIcon(iconColor);

        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // verticalOffset runs from 0 down to minus the total scroll range. For example, an offset
        // of -150 with a range of 300 gives 0.5.
        float percentage = (float) Math.abs(verticalOffset) / maxScroll;
        int whiteAnimatedFraction = ImageUtils.interpolateColor(iconColor, Color.WHITE, percentage);
        // A fraction of 0.5 gives round(127.5) = 128, and a fully collapsed bar gives 255.
        int alpha = Math.round(255.0f * percentage);
        onScroll(alpha, percentage);
        changeMenuIconColor(whiteAnimatedFraction);
        changeToolbarIcon(whiteAnimatedFraction);
        changeToolbarTitleColor(alpha, whiteAnimatedFraction);
    }

    private void changeToolbarTitleColor(int alpha, int whiteAnimatedFraction) {
        // Keeps the blended RGB but replaces its alpha, so the title fades in while it shifts
        // toward white.
        toolbar.setTitleTextColor(
                Color.argb(alpha, Color.red(whiteAnimatedFraction), Color.green(whiteAnimatedFraction), Color.blue(whiteAnimatedFraction)));
    }

    private void changeMenuIconColor(int color) {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    // mutate gives this drawable its own state, so the colour filter does not
                    // spread to other drawables sharing the same resource.
                    drawable.mutate();
                    // SRC_ATOP paints the colour only over the icon's opaque pixels, so the icon's
                    // shape is kept.
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    private void changeToolbarIcon(int color) {
        Drawable drawable = toolbar.getNavigationIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.mutate();
            overflowIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Changes the start colour and tints menu and toolbar icons at once. The title changes only on
     * the next offset event.
     */
    public void setIconDefaultColor(int iconColor) {
        this.iconColor = iconColor;
        changeMenuIconColor(iconColor);
        changeToolbarIcon(iconColor);
    }

    /**
     * Called on every offset change before any tinting, with alpha from 0 to 255 and the same
     * fraction used for the colours.
     */
    public abstract void onScroll(int alpha, float percentage);

    public Menu getMenu() {
        return menu;
    }

    /**
     * Tints the new menu's icons with the current start colour right away. Later offset events
     * re-tint them with the blended colour.
     */
    public void setMenu(Menu menu) {
        this.menu = menu;
        changeMenuIconColor(iconColor);
    }

}
