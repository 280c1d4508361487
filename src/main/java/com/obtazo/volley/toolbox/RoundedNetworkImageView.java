/*
 * Shows a network-loaded image as a drawable with rounded corners and a colored border. The corner
 * radius, border color and border width come from XML attributes at construction, or default to 5
 * dp, white and 2 dp. Each time the superclass asks createDrawable to wrap a bitmap, the current
 * values are copied into a new CrRoundedBitmapDrawable.
 */
package com.obtazo.volley.toolbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obtazo.curry.R;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.volley.toolbox.rounded.CrRoundedBitmapDrawable;

public class RoundedNetworkImageView extends NetworkImageView {

    private float radius;
    
    private int borderColor;
    private float borderWidth;

    public RoundedNetworkImageView(Context context) {
        this(context, null);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int defRadius = CurryUIs.toPixel(context, 5);
        int defBorderWidth = CurryUIs.toPixel(context, 2);
        
    	// Without an attribute set, as from the one-argument constructor, the defaults are used
    	// directly.
    	if (attrs == null) {
    	    radius = defRadius;
            borderColor = Color.WHITE;
            borderWidth = defBorderWidth;
    	} else {
    		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundedNetworkImageView, 0, 0);
    		
    		try {
                // styleable indices: 0 = border color, 1 = border width, 2 = corner radius
                radius = a.getDimensionPixelSize(2, defRadius);
                borderColor = a.getColor(0, Color.WHITE);
                // getDimensionPixelSize rounds to whole pixels, so the float field never holds a
                // fraction here.
                borderWidth = a.getDimensionPixelSize(1, defBorderWidth);
    		} finally {
    			// Recycling in finally releases the TypedArray even if reading an attribute
    			// throws.
    			a.recycle();
    		}
    	}
    }

    public void setRadiusInDp(int radius) {
        // The new value takes effect only on the next createDrawable call; a drawable already
        // shown keeps its old radius.
        this.radius = CurryUIs.toPixel(getContext(), radius);
    }
    
    public void setBorderWidthInDp(float borderWidth) {
        this.borderWidth = CurryUIs.toPixel(getContext(), borderWidth);
    }
    
    @Override
    protected Drawable createDrawable(Bitmap bitmap) {
        CrRoundedBitmapDrawable drawable = CrRoundedBitmapDrawable.create(getResources(), bitmap);
        drawable.setBorderColor(borderColor);
        drawable.setBorderWidth(borderWidth);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    @Override
    protected boolean requireBitmapForDraw() {
        return true;
    }

}
