/*
 * Builds the brush palette as a map from a button drawable resource to the opaque ARGB color it
 * paints. ColorSelectorWidget turns each entry into one button and keys its reverse lookup by the
 * color value.
 */
package com.obtazo.curry.chat.paint;

import com.obtazo.curry.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class BrushColorUtils {

	/**
	 * A new map is built on each call, so callers may change it freely. LinkedHashMap keeps
	 * insertion order, so buttons appear in exactly the order of the put calls below. All 27 color
	 * values differ, so a color-keyed reverse map never loses a button.
	 */
	public static Map<Integer, Integer> getColors() {
		Map<Integer, Integer> mapping = new LinkedHashMap<Integer, Integer>();
		// Values are 0xAARRGGBB with alpha 0xff, fully opaque; for example 0xffee1c20 has red
		// 0xee, green 0x1c and blue 0x20.
		mapping.put(R.drawable.btn_color_black, 0xff000000);
		mapping.put(R.drawable.btn_color_gray, 0xffb5b5b5);
		mapping.put(R.drawable.btn_color_white, 0xffffffff);
		mapping.put(R.drawable.btn_color_red, 0xffee1c20);
		mapping.put(R.drawable.btn_color_19, 0xffff7575);
		mapping.put(R.drawable.btn_color_pink, 0xffff5994);
		mapping.put(R.drawable.btn_color_orange, 0xffff8400);
		mapping.put(R.drawable.btn_color_20, 0xffffaa00);
		mapping.put(R.drawable.btn_color_skin, 0xffffbf8b);
		mapping.put(R.drawable.btn_color_yellow, 0xffffde18);
		mapping.put(R.drawable.btn_color_17, 0xff00943b);
		mapping.put(R.drawable.btn_color_13, 0xff0dd984);
		mapping.put(R.drawable.btn_color_green, 0xff84d801);
		mapping.put(R.drawable.btn_color_24, 0xffcdff1f);
		mapping.put(R.drawable.btn_color_14, 0xffb7bf00);
		mapping.put(R.drawable.btn_color_27, 0xffacba79);
		mapping.put(R.drawable.btn_color_blue, 0xff0081e6);
		mapping.put(R.drawable.btn_color_22, 0xff7abfff);
		mapping.put(R.drawable.btn_color_23, 0xff00eeff);
		mapping.put(R.drawable.btn_color_25, 0xff586673);
		mapping.put(R.drawable.btn_color_purple, 0xff8b3fd9);
		mapping.put(R.drawable.btn_color_16, 0xffb475ff);
		mapping.put(R.drawable.btn_color_15, 0xfffe38ff);
		mapping.put(R.drawable.btn_color_21, 0xffb34719);
		mapping.put(R.drawable.btn_color_18, 0xffbf8900);
		mapping.put(R.drawable.btn_color_palm, 0xff8b5d39);
		mapping.put(R.drawable.btn_color_26, 0xffbaa388);
		return mapping;
	}

}
