/*
 * Chooses black or white to contrast with a colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	/**
	 * Color.WHITE for text or icons on a dark colour, Color.BLACK on a light one (perceived
	 * brightness below half).
	 */
	public static int getContrastColor(final int color) {
		// Pure red gives 76, so white; grey (128,128,128) gives 128, so black.
		final int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}
}
