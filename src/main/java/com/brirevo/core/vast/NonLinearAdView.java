/*
 * Shows a VAST non-linear image ad as an ImageView at the bottom of its parent, capped at 48 dp
 * high with 32 dp side margins. Creative data comes from a VastParser or from Intent extras.
 * setupView downloads the image on a background thread, and then on the view's thread it sets the
 * bitmap, reports impression and creative view, and schedules the minimum-duration callback. After
 * each measure that has a drawable, onMeasure posts updateDimensions and markShown; a 1 s delayed
 * check does the same if nothing was measured yet. Touches open the click-through URL in
 * BrirevoBrowser, and errors hide the view and call onAdError(true).
 */
package com.brirevo.core.vast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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

public class NonLinearAdView extends ImageView {
    private final NonLinearListener listener;
    private ArrayList<String> impressionTrackers;
    private ArrayList<String> creativeViewTrackers;
    private String clickThroughUrl;
    private ArrayList<String> clickTrackingUrls;
    private String mediaUrl;
    private int width;
    private int height;
    private String format;

    private boolean displayed = false;
    private boolean impressionSent = false;
    private boolean creativeViewSent = false;

    private Bitmap bitmap;

    private static final String TAG = NonLinearAdView.class.getName();

    /**
     * Rendered size after the image matrix scales the drawable. It stays 0 until updateDimensions
     * runs.
     */
    private int actualWidth = 0;
    private int actualHeight = 0;
    /**
     * Minimum display time in milliseconds, counted from when the bitmap is set. A value of 0
     * means no callback.
     */
    private int minDurationMs = 0;

    public NonLinearAdView(Context context, VastParser vastParser, NonLinearListener l) {
        super(context);
        listener = l;
        try {
            // A parser exception is logged, and setupView still runs. A media URL left null makes
            // the download fail, and that reports the error.
            String nonLinearCreativeGroupId = vastParser.getNonLinearCreativeId();

            impressionTrackers = new ArrayList<>(vastParser.getImpressionUrls());
            creativeViewTrackers = new ArrayList<>(vastParser.getNonLinearCreativeViewUrls(nonLinearCreativeGroupId));
            clickThroughUrl = vastParser.getNonLinearClickThrough(nonLinearCreativeGroupId);
            clickTrackingUrls = new ArrayList<>(vastParser.getNonLinearClickTrackings(nonLinearCreativeGroupId));
            mediaUrl = vastParser.getNonLinearResource(nonLinearCreativeGroupId);
            width = vastParser.getNonLinearWidth(nonLinearCreativeGroupId);
            height = vastParser.getNonLinearHeight(nonLinearCreativeGroupId);
            format = vastParser.getNonLinearCreativeType(nonLinearCreativeGroupId);
            minDurationMs = vastParser.getNonLinearMinDuration(nonLinearCreativeGroupId) * 1000;
        } catch (Exception e) {
            VMLog.e(e.getMessage(), e);
        }

        setupView(context);
    }

    public NonLinearAdView(Context context, Intent intent, NonLinearListener l) {
        super(context);
        listener = l;
        impressionTrackers = intent.getStringArrayListExtra("impression_trackers");
        creativeViewTrackers = intent.getStringArrayListExtra("non_linear_creative_view_trackers");
        clickThroughUrl = intent.getStringExtra("non_linear_click_through_url");
        clickTrackingUrls = intent.getStringArrayListExtra("non_linear_click_tracking_urls");
        mediaUrl = intent.getStringExtra("non_linear_media_url");
        width = intent.getIntExtra("non_linear_width", 0);
        height = intent.getIntExtra("non_linear_height", 0);
        format = intent.getStringExtra("non_linear_format");
        // Seconds converted to milliseconds; 15 becomes 15000.
        minDurationMs = intent.getIntExtra("non_linear_min_suggested_duration", 0) * 1000;

        setupView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            int width;
            int height;
            // The size follows the image's aspect ratio. For example, a width of 1000 px and a
            // 728x90 image give a height of ceil(1000 * 90 / 728) = 124 px.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                height = MeasureSpec.getSize(heightMeasureSpec);
                width = (int) Math.ceil(height * (float) d.getIntrinsicWidth() / d.getIntrinsicHeight());
            } else {
                width = MeasureSpec.getSize(widthMeasureSpec);
                height = (int) Math.ceil(width * (float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
            }

            int maxHeight = DisplayUtils.dipToPx(this.getContext(), 48);
            // The height is then capped at 48 dp while the width stays as computed, so FIT_CENTER
            // fits the image inside the shorter box.
            if (height > maxHeight) {
                height = maxHeight;
            }
            setMeasuredDimension(width, height);

            // Posted so the dimensions are read from the image matrix after this layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    updateDimensions();
                    markShown();
                }
            });
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void setupView(final Context context) {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean mostlyVisible = ((VastAdView) getParent()).isMostlyVisible();
                // Only ACTION_DOWN counts, and only while the parent is mostly visible and the
                // creative view has been sent. The creative view in turn needs the impression.
                if (event.getAction() == MotionEvent.ACTION_DOWN && mostlyVisible && creativeViewSent) {
                    if (clickThroughUrl != null) {
                        // Click trackers are sent before the impression check, which is why
                        // trackClickTracking repeats that check itself.
                        NonLinearAdView.this.trackClickTracking();
                        if (impressionSent) {
                            if (listener != null) {
                                listener.onClickThrough();
                            }

                            Intent intent = new Intent(context, BrirevoBrowser.class);
                            intent.putExtra("extra_url", clickThroughUrl);
                            FileLogger.appendLog(getContext(), "nonlinear clickthrough: " + clickThroughUrl);
                            context.startActivity(intent);
                        }
                    } else {
                        // A touch with no click-through URL is reported as an ad error, and the
                        // event is still consumed.
                        reportError(context);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        setBackgroundColor(Color.TRANSPARENT);
        int maxHeight = DisplayUtils.dipToPx(this.getContext(), 48);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        int margin = DisplayUtils.dipToPx(this.getContext(), 32);
        p.leftMargin = margin;
        p.rightMargin = margin;
        setLayoutParams(p);

        setMaxHeight(maxHeight);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);

        // Loads the image off the UI thread, then shows it and starts tracking
        Runnable bitmapRunnable = new Runnable() {
            public void run() {
                bitmap = loadBitmap(mediaUrl);
                if (bitmap != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                            trackImpression();
                            trackCreativeView();
                            // A fallback for when no measure with a drawable has marked the ad as
                            // shown: after 1 s it records the size and marks it shown.
                            if (isNotDisplayed()) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isNotDisplayed()) {
                                            updateDimensions();
                                            markShown();
                                        }
                                    }
                                }, 1000);
                            }

                            if (minDurationMs > 0) {
                                postDelayed(minDurationRunnable, minDurationMs);
                            }
                        }
                    });
                } else {
                    reportError(context);
                }
            }
        };
        // Each view starts its own thread for the download. The UI work is posted back to the
        // view.
        new Thread(bitmapRunnable).start();
    }

    /**
     * Posted so the loader thread can call it. The view is hidden and the host is told to finish.
     */
    private void reportError(final Context context) {
        post(new Runnable() {
            @Override
            public void run() {
                FileLogger.appendLog(context, "[Error] NonLinear error");
                setVisibility(INVISIBLE);
                if (listener != null) {
                    listener.onAdError(true);
                }
            }
        });
    }

    private void markShown() {
        displayed = true;
        if (listener != null) {
            listener.onAdShown();
        }
    }

    private boolean isNotDisplayed() {
        return !displayed;
    }

    /**
     * Returns null on any exception and closes the stream when it was opened. For GIF creatives
     * only the first frame is decoded.
     */
    private Bitmap loadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(imageUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            inputStream = urlConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

            // The creative type is compared with the GIF format's string form. Any other or null
            // type goes to BitmapFactory, which returns null for data it cannot decode.
            if (format != null && format.equals(StaticResourceEntity.MediaFormat.IMAGE_GIF.toString())) {
                GifDecoder gifDecoder = new GifDecoder();
                gifDecoder.decode(bufferedInputStream);
                bitmap = gifDecoder.getFirstFrame();
            } else {
                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            }

            bufferedInputStream.close();
            inputStream.close();

        } catch (Exception exception) {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception closeException) {
            }
        }

        return bitmap;
    }

    /**
     * Synchronized on this view, and it delegates to the parent, which must be a VastAdView.
     */
    private synchronized void reportTrackers(List<String> trackers, String event) {
        ((VastAdView) getParent()).trackEvents(trackers, event);
    }

    public int getActualWidth() {
        return this.actualWidth;
    }

    public int getActualHeight() {
        return this.actualHeight;
    }

    /**
     * Multiplies the intrinsic size by the matrix scale factors. For example, a 728x90 image at
     * scale 0.5 gives 364x45. Without a drawable it reports an error.
     */
    private void updateDimensions() {
        float[] mtx = new float[9];

        getImageMatrix().getValues(mtx);

        float sX = mtx[Matrix.MSCALE_X];
        float sY = mtx[Matrix.MSCALE_Y];

        Drawable d = getDrawable();
        if (d != null) {
            int origW = d.getIntrinsicWidth();
            int origH = d.getIntrinsicHeight();
            this.actualWidth = Math.round(origW * sX);
            this.actualHeight = Math.round(origH * sY);
        } else {
            reportError(getContext());
        }
    }

    private void trackClickTracking() {
        if (impressionSent) {
            reportTrackers(clickTrackingUrls, "nonlinear_click_tracking");
        }
    }

    private void trackCreativeView() {
        if (impressionSent && !creativeViewSent) {
            reportTrackers(creativeViewTrackers, "nonlinear_creative_view");
            creativeViewSent = true;
        }
    }

    /**
     * Unlike the linear view, the impression is marked sent without checking whether the list is
     * empty.
     */
    private void trackImpression() {
        if (!impressionSent) {
            reportTrackers(impressionTrackers, "impression");
            impressionSent = true;
        }
    }

    /**
     * Posted with the minimum duration once the bitmap is shown. When it runs, it tells the
     * listener the ad may now be dismissed.
     */
    private Runnable minDurationRunnable = new Runnable() {
        public void run() {
            if (listener != null) {
                listener.onMinDurationReached();
            }
        }
    };

    public interface NonLinearListener {
        void onAdShown();

        void onAdError(boolean shouldFinish);

        void onClickThrough();

        void onMinDurationReached();
    }
}
