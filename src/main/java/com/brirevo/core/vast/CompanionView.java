/*
 * Shows a VAST companion image inside a VastAdView and reports its view and click beacons. Either
 * constructor fills the creative fields, from Intent extras or from a VastParser, and then
 * setupView applies the layout, installs the touch handler and starts a worker thread that
 * downloads and decodes the image. Once the bitmap is set on the UI thread, the creative-view
 * trackers fire and loaded becomes true, and only after that can a touch open the click-through
 * URL in BrirevoBrowser. A failed download, or a touch when there is no click-through URL, hides
 * the view and notifies the CompanionListener. The parent is cast to VastAdView for visibility
 * checks and tracking, so this view must sit directly inside one.
 */
package com.brirevo.core.vast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brirevo.core.util.DisplayUtils;
import com.brirevo.core.util.FileLogger;
import com.brirevo.core.util.GifDecoder;
import com.brirevo.core.util.VMLog;
import com.brirevo.core.vast.v2.StaticResourceEntity;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class CompanionView extends ImageView {
	private static final String TAG = CompanionView.class.getName();
	/**
	 * Beacon URLs sent once the image is on screen; this is null when the Intent lacks the extra,
	 * and the parent's trackEvents skips a null list.
	 */
	private ArrayList<String> creativeViewTrackers;
	private ArrayList<String> clickTrackingUrls;
	private String clickThroughUrl;
	private String mediaUrl;
	private Bitmap bitmap;
	private int width;
	private int height;
	/**
	 * Creative type; when it equals the GIF media format, loadBitmap keeps only the first decoded
	 * frame.
	 */
	private String format;
	private final CompanionListener listener;
	/**
	 * Written on the UI thread after the image is displayed; touches are ignored while it is
	 * false.
	 */
	private boolean loaded = false;

	public CompanionView(final Context context, Intent intent, CompanionListener listener) {
		super(context);
		this.listener = listener;
		// Missing extras leave the strings and lists null and the sizes 0; a null mediaUrl makes
		// loadBitmap return null, so the view ends in showError.
		creativeViewTrackers = intent.getStringArrayListExtra("companion_creative_view_trackers");
		clickThroughUrl = intent.getStringExtra("companion_click_through_url");
		clickTrackingUrls = intent.getStringArrayListExtra("companion_click_tracking_urls");
		width = intent.getIntExtra("companion_width", 0);
		height = intent.getIntExtra("companion_height", 0);
		format = intent.getStringExtra("companion_format");
		mediaUrl = intent.getStringExtra("companion_media_url");
		setupView(context);
	}

	public CompanionView(final Context context, VastParser parser, CompanionListener listener) {
		super(context);
		this.listener = listener;
		// An exception is only logged, and fields assigned before it keep their values, so
		// setupView still runs and a missing media URL still ends in showError.
		try {
			String id = parser.getCompanionCreativeId();
			// The parser's lists are copied into new ArrayLists.
			creativeViewTrackers = new ArrayList<String>(parser.getCompanionCreativeViewUrls(id));
			clickThroughUrl = parser.getCompanionClickThrough(id);
			clickTrackingUrls = new ArrayList<String>(parser.getCompanionClickTrackings(id));
			width = parser.getCompanionWidth(id);
			height = parser.getCompanionHeight(id);
			format = parser.getCompanionCreativeType(id);
			mediaUrl = parser.getCompanionResource(id);
		} catch (Exception ex) {
			VMLog.e(ex.getMessage(), ex);
		}
		setupView(context);
	}

	private void setupView(final Context context) {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the first ACTION_DOWN is consumed, and only when the parent is mostly
				// visible and the image has loaded; returning false otherwise lets the touch pass
				// through.
				boolean shouldHandle = ((VastAdView) CompanionView.this.getParent()).isMostlyVisible();
				if (event.getAction() == MotionEvent.ACTION_DOWN && shouldHandle && loaded) {
					if (clickThroughUrl != null) {
						trackEvents(clickTrackingUrls, "companion_click_tracking");
						if (listener != null) {
							listener.onClick();
						}

						Intent i = new Intent(context, BrirevoBrowser.class);
						i.putExtra("extra_url", clickThroughUrl);
						FileLogger.appendLog(getContext(), "companion clickthrough: " + clickThroughUrl);
						context.startActivity(i);
					} else {
						// A loaded companion with no click-through URL counts as an error: it is
						// hidden and the listener gets shouldFinish false.
						showError(context);
					}
					return true;
				} else {
					return false;
				}
			}
		});
		this.setBackgroundColor(Color.TRANSPARENT);
		// Full width minus 32 dp on each side, top-centred and at most 64 dp tall;
		// adjustViewBounds with FIT_CENTER keeps the image ratio inside that box.
		int maxHeight = DisplayUtils.dipToPx(getContext(), 64);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		int leftRight = DisplayUtils.dipToPx(getContext(), 32);
		lp.leftMargin = leftRight;
		lp.rightMargin = leftRight;
		this.setLayoutParams(lp);
		this.setMaxHeight(maxHeight);

		this.setAdjustViewBounds(true);
		this.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// the image is downloaded off the UI thread and shown on it
		Runnable getImageTask = new Runnable() {
			@Override
			public void run() {
				bitmap = loadBitmap(mediaUrl);
				if (bitmap != null) {
					Runnable showImageTask = new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
							trackEvents(creativeViewTrackers, "companion_creative_view");
							loaded = true;
						}
					};
					// loaded is set last in the posted task, so a click is accepted only after the
					// creative-view beacons have been sent.
					post(showImageTask);
				} else {
					showError(context);
				}
			}
		};
		new Thread(getImageTask).start();
	}

	/**
	 * Posts its work, so the loader thread can call it safely; the view turns INVISIBLE but keeps
	 * its space in the layout.
	 */
	private void showError(final Context context) {
		Runnable logErrorTask = new Runnable() {
			@Override
			public void run() {
				FileLogger.appendLog(context, "[Error] Companion error");
				setVisibility(View.INVISIBLE);
				if (listener != null) {
					listener.onError(false);
				}
			}
		};
		this.post(logErrorTask);
	}

	/**
	 * Delegates to the parent, which drops beacons while the ad is not mostly visible.
	 */
	private synchronized void trackEvents(List<String> trackers, String category) {
		VastAdView adView = (VastAdView) getParent();
		adView.trackEvents(trackers, category);
	}

	/**
	 * Runs on the worker thread and returns null for a null URL, for any exception, or for data
	 * that BitmapFactory cannot decode.
	 */
	private Bitmap loadBitmap(String fileUrl) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		if (fileUrl != null) {
			try {
				URL url = new URL(fileUrl);
				URLConnection conn = url.openConnection();
				conn.connect();
				inputStream = conn.getInputStream();
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

				if (format != null && (format.equals(StaticResourceEntity.MediaFormat.IMAGE_GIF.toString()))) {
					GifDecoder gifDecoder = new GifDecoder();
					gifDecoder.decode(bufferedInputStream);
					bitmap = gifDecoder.getFirstFrame();
				} else {
					bitmap = BitmapFactory.decodeStream(bufferedInputStream);
				}

				bufferedInputStream.close();
				inputStream.close();
			} catch (Exception e) {
				// a null bitmap is treated as a load failure by the caller
				try {
					if (inputStream != null) inputStream.close();
				} catch (Exception closeException) {
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();

		if (d != null) {
			// keep the drawable's aspect ratio, capped at 64dp height
			int width;
			int height;
			final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			if (heightMode == MeasureSpec.EXACTLY) {
				height = MeasureSpec.getSize(heightMeasureSpec);
				width = (int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight());
			} else {
				width = MeasureSpec.getSize(widthMeasureSpec);
				height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
			}
			int maxHeight = DisplayUtils.dipToPx(getContext(), 64);
			if (height > maxHeight) {
				height = maxHeight;
			}
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * onError is only called from a posted UI-thread task, and here always with false; onClick
	 * fires before the browser opens.
	 */
	public interface CompanionListener {
		void onError(boolean shouldFinish);

		void onClick();
	}
}
