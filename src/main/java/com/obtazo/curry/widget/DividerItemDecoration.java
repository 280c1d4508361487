package com.obtazo.curry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider above, or above and below, every row of a vertical list, and
 * makes room for it in the row offsets.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public enum Type {
        /**
         * A divider above each row.
         */
        TOP,
        /**
         * A divider above and one below each row, so two meet between rows.
         */
        BOTH
    }

    private final Drawable divider;
    private final Type type;
    private final int height;

    /**
     * The divider is as high as the theme's listDivider drawable.
     */
    public DividerItemDecoration(Context context, Type type) {
        this.divider = getListDivider(context);
        this.type = type;
        this.height = divider.getIntrinsicHeight();
    }

    public DividerItemDecoration(Context context, Type type, int heightInDp) {
        this.divider = getListDivider(context);
        this.type = type;
        this.height = (int) (heightInDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Drawable getListDivider(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, height, 0, type == Type.BOTH ? height : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Translation is added so the dividers follow rows while they animate.
            int childTop = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, childTop - height, right, childTop);
            divider.draw(canvas);
            if (type == Type.BOTH) {
                int childBottom = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(left, childBottom, right, childBottom + height);
                divider.draw(canvas);
            }
        }
    }
}
