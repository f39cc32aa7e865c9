/*
 * Converts density-independent sizes to pixels and reads the physical screen size from the default
 * display, using only static calls on a Context.
 */
package com.brirevo.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * Display related convenience methods.
 * 
 */
public class DisplayUtils {

	/**
	 * Converts dip sized to pixel sized numbers based on display resolution.
	 */
	public static int dipToPx(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 gives
		// 4.5 + 0.5 = 5.0, so 5.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * Returns the screen size. index 0 = width. index 1 = height.
	 */
	@SuppressLint("NewApi")
	public static int[] getScreenSize(Context context) {
		int width = 0;
		int height = 0;
		WindowManager w = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();

		// From API 17 getRealSize reports the full display size, including system decorations;
		// earlier releases use getWidth and getHeight instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point p = new Point();
			d.getRealSize(p);
			width = p.x;
			height = p.y;
		} else {

			width = d.getWidth();
			height = d.getHeight();
		}

		return new int[] { width, height };
	}

}
