/*
 * Bubble style built around a nine-patch drawable resource. apply sets it as a view background.
 * drawWrapRect draws it around an inner rectangle and returns the outer rectangle it covered.
 * Resource id 0 stands for no bubble: nothing is drawn and the rectangle comes back unchanged. The
 * drawable is cached softly and reloaded once the cache is cleared.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import com.obtazo.curry.R;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;

class PaintBubbleStyle {
	/**
	 * Styles are shared static instances, so the drawable cache of each one is shared by every
	 * caller; the last entry, with id 0, draws no bubble.
	 */
	public static final List<PaintBubbleStyle> ALL_STYLES = Arrays.asList(new PaintBubbleStyle(R.drawable.paint_bubble_style_05),
			new PaintBubbleStyle(R.drawable.paint_bubble_style_06),
			new PaintBubbleStyle(R.drawable.paint_bubble_style_01),
			new PaintBubbleStyle(R.drawable.paint_bubble_style_02),
			new PaintBubbleStyle(R.drawable.paint_bubble_style_03),
			new PaintBubbleStyle(R.drawable.paint_bubble_style_04),
			new PaintBubbleStyle(0) // Null Style
			);

	/**
	 * A soft reference lets the garbage collector reclaim the drawable under memory pressure;
	 * loadDrawable reloads it when get returns null.
	 */
	private SoftReference<NinePatchDrawable> cached;
	private final int resourceId;
	
	public PaintBubbleStyle(int resourceId) {
		this.resourceId = resourceId;
	}
	
	public void apply(View view) {
		view.setBackgroundResource(resourceId);
	}
	
	public Rect drawWrapRect(Context c, Canvas canvas, Rect innerRect) {
		if(resourceId!=0) {
			NinePatchDrawable drawable = loadDrawable(c);
			Rect wrapRect = wrapRect(c, innerRect);
			drawable.setBounds(wrapRect);
			drawable.draw(canvas);
			return wrapRect;
		} else {
			return innerRect;
		}
	}

	private NinePatchDrawable loadDrawable(Context c) {
		final NinePatchDrawable drawable;
		if (cached != null) {
			NinePatchDrawable temp = cached.get();
			if (temp != null) {
				drawable = temp;
				return drawable;
			}
		}
		// The cast requires every nonzero resource id to be a nine-patch drawable.
		drawable = (NinePatchDrawable)c.getResources().getDrawable(resourceId);
		cached = new SoftReference<NinePatchDrawable>(drawable);
		return drawable;
	}
	
	public Rect wrapRect(Context c, Rect in) {
		if(resourceId!=0) {
			NinePatchDrawable drawable = loadDrawable(c);
			float drawableWidth = drawable.getIntrinsicWidth();
			float drawableHeight = drawable.getIntrinsicHeight();
			
			Rect padding = new Rect();
			drawable.getPadding(padding);
			
			// Grows the inner rectangle by the drawable's padding on each side, so the content
			// sits inside the bubble's padded area.
			Rect inside = new Rect(in.left-padding.left, in.top-padding.top, in.right+padding.right, in.bottom+padding.bottom);
			// Any shortfall against the drawable's intrinsic size is split evenly between both
			// sides. Example: inner (10,10,30,20) with padding 5 becomes (5,5,35,25), 30x20. An
			// intrinsic size of 40x20 adds 10 to the width and 0 to the height, giving
			// (0,5,40,25).
			float widthNeedToAdd = Math.max(0, drawableWidth - inside.width());
			float heightNeedToAdd = Math.max(0, drawableHeight - inside.height());
			
			return new Rect(
					Math.round(inside.left-widthNeedToAdd/2), Math.round(inside.top-heightNeedToAdd/2),
					Math.round(inside.right+widthNeedToAdd/2), Math.round(inside.bottom+heightNeedToAdd/2));
		} else {
			return in;
		}
	}

}
