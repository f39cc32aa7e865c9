/*
 * A VideoView that can be built only in code, since it has no AttributeSet constructor for layout
 * inflation.
 */
package com.brirevo.core;

import android.content.Context;
import android.widget.VideoView;

/**
 * The video surface of the linear ad.
 */
public class AdVideoView extends VideoView {

	public AdVideoView(Context context) {
		super(context);
	}
}
