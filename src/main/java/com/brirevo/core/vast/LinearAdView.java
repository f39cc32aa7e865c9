/*
 * Plays a VAST linear video ad and reports its tracking events through the parent VastAdView.
 * Tracker lists, the click-through URL, the skip offset and the media URL come either from a
 * VastParser or from Intent extras. setupPlayer wires the MediaPlayer callbacks and the touch
 * handler, and then startVideo, pauseVideo and resumeVideo drive playback. Two Handler loops tick
 * every 50 ms and share the view's state: one sends quartile events and skip or close countdowns,
 * and the other reports an error when buffering outlasts a configured timeout. Once-only events
 * are guarded by Sent flags, and most trackers wait for impressionSent, so little is reported
 * before the impression goes out.
 */
package com.brirevo.core.vast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.brirevo.core.AdVideoView;
import com.brirevo.core.database.AppSettingsLoader;
import com.brirevo.core.json.entity.AppSettings;
import com.brirevo.core.json.entity.enums.AppSettingsInteger;
import com.brirevo.core.util.FileLogger;
import com.brirevo.core.util.VMLog;

import java.util.ArrayList;
import java.util.List;

public class LinearAdView extends AdVideoView {
    private final PlaybackListener listener;
    private ArrayList<String> impressionTrackers;
    private ArrayList<String> startTrackers;
    private ArrayList<String> firstQuartileTrackers;
    private ArrayList<String> midpointTrackers;
    private ArrayList<String> thirdQuartileTrackers;
    private ArrayList<String> completeTrackers;
    private ArrayList<String> muteTrackers;
    private ArrayList<String> unmuteTrackers;
    private ArrayList<String> fullscreenTrackers;
    private ArrayList<String> exitFullscreenTrackers;
    private ArrayList<String> creativeViewTrackers;
    private ArrayList<String> pauseTrackers;
    private ArrayList<String> resumeTrackers;
    private ArrayList<String> closeTrackers;
    private ArrayList<String> skipTrackers;
    private String clickThroughUrl;
    private ArrayList<String> clickTrackingUrls;

    /**
     * Skip threshold in milliseconds. A value above 0 sends the progress loop down the skip-button
     * path, and 0 sends it down the close-button path instead, so the two paths never run
     * together.
     */
    private int skipOffsetMs = 0;
    /**
     * Close threshold in milliseconds, taken from a setting given in seconds. A value of 0 or less
     * disables both the close countdown and the close button.
     */
    private Integer closeButtonShowTimeMs = 0;
    private Handler handler;
    private Runnable progressRunnable;
    /**
     * Checked at the end of each progress tick before it reposts itself, so clearing it ends the
     * loop even while a tick is already running.
     */
    private boolean progressActive = true;
    private Runnable timeoutRunnable;
    /**
     * Checked at the start of each timeout tick. A tick that reposts itself after stopTimeout then
     * finds this false and stops without posting again.
     */
    private boolean timeoutActive = true;

    private MediaPlayer mediaPlayer;
    private String adFormat = null;
    /**
     * Set when the close button is shown or an error is reported, and it stops further
     * close-countdown updates.
     */
    private boolean closeShown = false;
    private boolean skipShown = false;

    private boolean impressionSent;
    private boolean startSent;
    private boolean firstQuartileSent;
    private boolean midpointSent;
    private boolean thirdQuartileSent;
    private boolean completeSent;
    private boolean creativeViewSent;

    /**
     * Position in milliseconds that startVideo seeks to. setupPlayer sets it to 1, onPrepared
     * treats any value of 1 or less as the first playback, and pauseVideo replaces it with the
     * current position.
     */
    private int seekPosition;
    /**
     * Stays true until startVideo and is set again on completion, so resumeVideo does not restart
     * an ad that has not started or has already finished.
     */
    private boolean stopped = true;

    private VolumeObserver volumeObserver;

    private String mediaUrl;
    /**
     * Both constructors overwrite this with the buffering-timeout setting converted to
     * milliseconds.
     */
    private long bufferingTimeoutMs = 60;
    /**
     * A value of 0 means no buffering interval is being timed yet. The first timeout tick stamps
     * the start time, and stopTimeout resets the value to 0.
     */
    private long bufferingStartMs = 0;
    private long bufferingNowMs = 0;

    private static final String TAG = LinearAdView.class.getName();

    public LinearAdView(Context context, VastParser vastParser, PlaybackListener l) {
        super(context);
        AppSettings settings = AppSettingsLoader.getSettings(getContext());
        // Settings hold seconds, so a close time of 5 becomes 5000 ms here.
        closeButtonShowTimeMs = settings.getIntegerSetting(AppSettingsInteger.CLOSE_BUTTON_SHOW_TIME) * 1000;
        bufferingTimeoutMs = settings.getIntegerSetting(AppSettingsInteger.AD_VIDEO_BUFFERING_TIMEOUT) * 1000;
        listener = l;

        // Any exception thrown by the parser is logged. Fields not yet assigned when it happens
        // stay null or 0.
        try {
            adFormat = vastParser.getAdFormat();
            // Every per-creative lookup below is keyed by this id. Impression URLs are the only
            // lookup that is not per creative.
            String linearCreativeGroupId = vastParser.getLinearCreativeId();

            impressionTrackers = new ArrayList<>(vastParser.getImpressionUrls());
            startTrackers = new ArrayList<>(vastParser.getStartUrls(linearCreativeGroupId));
            firstQuartileTrackers = new ArrayList<>(vastParser.getFirstQuartileUrls(linearCreativeGroupId));
            midpointTrackers = new ArrayList<>(vastParser.getMidpointUrls(linearCreativeGroupId));
            thirdQuartileTrackers = new ArrayList<>(vastParser.getThirdQuartileUrls(linearCreativeGroupId));
            completeTrackers = new ArrayList<>(vastParser.getCompleteUrls(linearCreativeGroupId));
            muteTrackers = new ArrayList<>(vastParser.getMuteUrls(linearCreativeGroupId));
            unmuteTrackers = new ArrayList<>(vastParser.getUnmuteUrls(linearCreativeGroupId));
            fullscreenTrackers = new ArrayList<>(vastParser.getFullscreenUrls(linearCreativeGroupId));
            exitFullscreenTrackers = new ArrayList<>(vastParser.getExitFullscreenUrls(linearCreativeGroupId));
            creativeViewTrackers = new ArrayList<>(vastParser.getCreativeViewUrls(linearCreativeGroupId));
            pauseTrackers = new ArrayList<>(vastParser.getPauseUrls(linearCreativeGroupId));
            resumeTrackers = new ArrayList<>(vastParser.getResumeUrls(linearCreativeGroupId));
            closeTrackers = new ArrayList<>(vastParser.getCloseUrls(linearCreativeGroupId));
            skipTrackers = new ArrayList<>(vastParser.getSkipUrls(linearCreativeGroupId));
            clickThroughUrl = vastParser.getLinearClickThrough(linearCreativeGroupId);
            clickTrackingUrls = new ArrayList<>(vastParser.getLinearClickTrackings(linearCreativeGroupId));
            // Skip offset arrives in seconds; 15 becomes 15000 ms.
            skipOffsetMs = vastParser.getLinearSkipOffset(linearCreativeGroupId) * 1000;
            mediaUrl = vastParser.getLinearMediaUrl(linearCreativeGroupId);

            // A creative that has skip trackers but no skip offset borrows the close time. For
            // example, an offset of 0 with a close time of 5000 ms shows the skip button after
            // 5000 ms.
            if (skipOffsetMs == 0 && skipTrackers != null && skipTrackers.size() > 0) {
                skipOffsetMs = closeButtonShowTimeMs;
            }

        } catch (Exception e) {
            VMLog.e(e.getMessage(), e);
        }
    }

    /**
     * Mirrors the parser constructor but reads the values from extras. A missing list extra leaves
     * its field null, and a missing skip offset defaults to 0.
     */
    public LinearAdView(Context context, Intent intent, PlaybackListener l) {
        super(context);
        AppSettings settings = AppSettingsLoader.getSettings(getContext());
        closeButtonShowTimeMs = settings.getIntegerSetting(AppSettingsInteger.CLOSE_BUTTON_SHOW_TIME) * 1000;
        bufferingTimeoutMs = settings.getIntegerSetting(AppSettingsInteger.AD_VIDEO_BUFFERING_TIMEOUT) * 1000;
        listener = l;
        adFormat = intent.getStringExtra("ad_format");
        impressionTrackers = intent.getStringArrayListExtra("impression_trackers");

        startTrackers = intent.getStringArrayListExtra("linear_start_trackers");
        firstQuartileTrackers = intent.getStringArrayListExtra("linear_first_quarter_trackers");
        midpointTrackers = intent.getStringArrayListExtra("linear_mid_point_trackers");
        thirdQuartileTrackers = intent.getStringArrayListExtra("linear_third_quarter_trackers");
        completeTrackers = intent.getStringArrayListExtra("linear_complete_trackers");
        muteTrackers = intent.getStringArrayListExtra("linear_mute_trackers");
        unmuteTrackers = intent.getStringArrayListExtra("linear_unmute_trackers");
        fullscreenTrackers = intent.getStringArrayListExtra("linear_fulscreen_trackers");
        exitFullscreenTrackers = intent.getStringArrayListExtra("linear_exit_fulscreen_trackers");
        creativeViewTrackers = intent.getStringArrayListExtra("linear_creative_view_trackers");
        pauseTrackers = intent.getStringArrayListExtra("linear_pause_trackers");
        resumeTrackers = intent.getStringArrayListExtra("linear_resume_trackers");
        closeTrackers = intent.getStringArrayListExtra("linear_close_trackers");
        skipTrackers = intent.getStringArrayListExtra("linear_skip_trackers");

        clickThroughUrl = intent.getStringExtra("linear_click_through_url");
        clickTrackingUrls = intent.getStringArrayListExtra("linear_click_tracking_urls");
        skipOffsetMs = intent.getIntExtra("linear_skip_offset", 0) * 1000;
        mediaUrl = intent.getStringExtra("linear_media_url");

        if (skipOffsetMs == 0 && skipTrackers != null && skipTrackers.size() > 0) {
            skipOffsetMs = closeButtonShowTimeMs;
        }
    }

    /**
     * The buffering timeout starts on every call. Seeking, starting and progress tracking run only
     * when the video is not already playing. The buffering end that matches the onBufferingStart
     * here comes from onSeekComplete, which also stops the timeout.
     */
    void startVideo() {
        stopped = false;
        startTimeout();
        if (!isPlaying()) {
            listener.onBufferingStart();
            seekTo(seekPosition);
            start();
            startProgressTracking();
        }
    }

    /**
     * Must run before startVideo, pauseVideo or resumeVideo, because the Handler used
     * by both polling loops is created here.
     */
    void setupPlayer(final Context context) {
        handler = new Handler();
        progressActive = true;

        // On the first start, startVideo seeks to 1 ms, and onPrepared reads this low value as the
        // marker for first playback.
        seekPosition = 1;
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        p.gravity = Gravity.CENTER;
        setLayoutParams(p);

        // The black background hides the empty surface. It turns transparent once frames render,
        // buffering ends or a seek completes, and pauseVideo turns it black again.
        setBackgroundColor(Color.BLACK);
        setZOrderMediaOverlay(true);

        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Keeps the prepared player so the seek and info listeners can be attached to it.
                mediaPlayer = mp;

                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        // A completed seek counts as the end of buffering and stops the timeout
                        // loop, which startVideo restarts on each call.
                        listener.onBufferingEnd();
                        setBackgroundColor(Color.TRANSPARENT);
                        stopTimeout();
                    }
                });

                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                listener.onBufferingStart();
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                listener.onBufferingEnd();
                                setBackgroundColor(Color.TRANSPARENT);
                                break;
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                setBackgroundColor(Color.TRANSPARENT);
                                break;
                        }
                        // Returning false leaves the info event marked as not handled.
                        return false;
                    }
                });

                listener.onBufferingEnd();

                // First-time events go out in the order impression, creative view, start. The last
                // two need impressionSent, so if the impression list is empty, trackImpression
                // reports an error and both of them are skipped.
                if (seekPosition <= 1) {
                    trackImpression();
                    trackCreativeView();
                    trackStart();
                    // The observer exists only after resumeVideo. Before that, no
                    // initial mute is reported.
                    if (volumeObserver != null && volumeObserver.isMuted()) {
                        trackMute();
                    }
                    startProgressTracking();
                }
            }
        });

        // Reacts only to ACTION_DOWN while the parent, which must be a VastAdView, is mostly
        // visible and the start event has been sent. The event is consumed in that case even when
        // the impression is missing and nothing else happens.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean mostlyVisible = ((VastAdView) getParent()).isMostlyVisible();
                if (event.getAction() == MotionEvent.ACTION_DOWN && mostlyVisible && startSent) {

                    if (impressionSent) {
                        if (clickThroughUrl != null) {
                            // Click trackers are sent before the listener is told and before the
                            // browser activity opens with the URL in the extra_url extra.
                            trackClickTracking();

                            if (listener != null) {
                                listener.onClickThrough();
                            }

                            Intent intent = new Intent(context, BrirevoBrowser.class);
                            intent.putExtra("extra_url", clickThroughUrl);
                            FileLogger.appendLog(getContext(), "linear clickthrough: " + clickThroughUrl);
                            context.startActivity(intent);
                        } else {
                            // A click with no click-through URL is reported as an ad error.
                            reportError(context);
                        }
                    }

                    return true;
                }
                return false;
            }
        });

        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clicks are disabled once the video ends. The progress loop already does the same
                // in the last 200 ms.
                setOnTouchListener(null);
                stopTimeout();
                mediaPlayer = mp;
                stopProgressTracking();
                // The close button appears here only if the position has passed the close time. A
                // video shorter than the close time ends without it.
                if (isCloseTimeReached()) {
                    showCloseButton();
                }
                trackComplete();
                // Marks playback as finished so a later resumeVideo does not call startVideo
                // again.
                stopped = true;
                if (listener != null) {
                    listener.onPlaybackFinished(false);
                }
            }
        });

        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Cleanup sits in try and reportError in finally, so the host hears about the
                // error even if cleanup throws.
                try {
                    mediaPlayer = mp;
                    stopTimeout();
                    stopProgressTracking();
                    listener.onBufferingEnd();
                } finally {
                    reportError(context);
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the OnCompletionListener.
                return true;
            }
        });

        // Without a media URL, nothing is loaded and the error is reported instead. The buffering
        // start below is still announced.
        if (mediaUrl != null) {
            setVideoPath(mediaUrl);
        } else {
            reportError(context);
        }

        listener.onBufferingStart();
    }

    /**
     * The body is posted to the view's thread, so callers on any thread or inside player callbacks
     * get the same handling. It also stops the close countdown by setting closeShown.
     */
    private void reportError(final Context context) {
        post(new Runnable() {
            @Override
            public void run() {
                FileLogger.appendLog(context, "[Error] Linear error");
                closeShown = true;
                if (listener != null) {
                    listener.onErrorHandled(true);
                }
            }
        });
    }

    // Close button

    private void showCloseButton() {
        closeShown = true;
        if (listener != null) {
            listener.onCloseShown();
        }
    }

    /**
     * Reports whole seconds left, with integer division truncating. For example, a close time of
     * 5000 ms at position 3200 gives 1800 / 1000 = 1.
     */
    private void updateCloseCountdown() {
        if (listener != null && getCurrentPosition() <= closeButtonShowTimeMs) {
            listener.onCloseCountdown((closeButtonShowTimeMs - getCurrentPosition()) / 1000);
        }
    }

    private void showSkipButton() {
        skipShown = true;
        if (listener != null) {
            listener.onSkipShown();
        }
    }

    /**
     * Same countdown rule as the close button. A skip offset of 10000 ms at position 2500 gives 7.
     */
    private void updateSkipCountdown() {
        if (listener != null && getCurrentPosition() <= skipOffsetMs) {
            listener.onSkipCountdown((skipOffsetMs - getCurrentPosition()) / 1000);
        }
    }

    /**
     * A countdown is shown only while the close button is hidden and the threshold fits within the
     * video. A 30 s close time on a 20 s video shows no countdown.
     */
    private boolean shouldShowCloseButton() {
        return !closeShown && closeButtonShowTimeMs > 0 && closeButtonShowTimeMs <= getDuration();
    }

    /**
     * The comparison is strict, so at exactly 5000 ms with a 5000 ms close time the button is not
     * shown yet.
     */
    private boolean isCloseTimeReached() {
        return closeButtonShowTimeMs > 0 && getCurrentPosition() > closeButtonShowTimeMs;
    }

    private boolean shouldShowSkipButton() {
        return !skipShown && skipOffsetMs > 0 && skipOffsetMs <= getDuration();
    }

    private boolean isSkipTimeReached() {
        return skipOffsetMs > 0 && getCurrentPosition() > skipOffsetMs;
    }

    /**
     * True during the last 200 ms. The progress loop uses it to turn off clicks before completion.
     */
    private boolean isNearEnd() {
        return getCurrentPosition() > (getDuration() - 200);
    }

    /**
     * Pauses, saves the position for the next startVideo, stops both polling loops and
     * unregisters the volume observer. resumeVideo resumes.
     */
    public void pauseVideo() {
        stopTimeout();
        pause();
        trackPause();
        setBackgroundColor(Color.BLACK);
        // Saved so the next startVideo seeks back here. This also stops onPrepared from treating a
        // later preparation as first playback, unless the position is 1 ms or less.
        seekPosition = getCurrentPosition();
        stopProgressTracking();

        // The observer stays in its field, so resumeVideo registers the same instance again and
        // keeps its last volume.
        getContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }

    public void resumeVideo() {
        // Restarts only an ad that has been started and has not finished or been paused in the
        // playing state. The resume tracker is still posted on every call.
        if (!stopped && !isPlaying()) {
            startVideo();
        }
        trackResume();

        if (volumeObserver == null) {
            // Built lazily on the first resume. Its starting volume is read here, which is why
            // onPrepared can see a null observer before the first resume.
            volumeObserver = new VolumeObserver(getContext(), new Handler(), new VolumeObserver.VolumeListener() {
                @Override
                public void onUnmuted() {
                    trackUnmute();
                }

                @Override
                public void onMuted() {
                    trackMute();
                }
            });
        }
        // notifyForDescendants is true, so a change anywhere under Settings.System triggers
        // onChange. The observer then decides for itself whether the music volume crossed zero.
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }

    /**
     * Drops the observer, so the next resumeVideo builds a fresh one with a fresh
     * starting volume.
     */
    void releaseVolumeObserver() {
        getContext().getContentResolver().unregisterContentObserver(volumeObserver);
        volumeObserver = null;
    }

    // Reports an error once buffering has lasted longer than the configured timeout
    private void startTimeout() {
        // The runnable is built once and reused by later startTimeout calls.
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (timeoutActive) {
                        // The first tick after a start or a reset stamps the start time. Elapsed
                        // time is measured from that moment, not from when startTimeout was
                        // called.
                        if (bufferingStartMs == 0) {
                            bufferingStartMs = System.currentTimeMillis();
                        }

                        bufferingNowMs = System.currentTimeMillis();
                        // With a 10 s timeout, the error fires on the first tick where more than
                        // 10000 ms have passed since the stamp.
                        if (bufferingNowMs - bufferingStartMs > bufferingTimeoutMs) {
                            reportError(getContext());
                            stopTimeout();
                        }

                        // This reposts even right after stopTimeout. The next tick then sees
                        // timeoutActive false and ends the loop.
                        handler.postDelayed(timeoutRunnable, 50);
                    }
                }
            };
        }
        timeoutActive = true;
        handler.post(timeoutRunnable);
    }

    private void stopTimeout() {
        timeoutActive = false;
        // Resetting the start time means the next buffering period is timed from scratch.
        bufferingStartMs = 0;
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Every 50 ms this sends quartile events, disables clicks near the end, and drives either the
     * skip or the close countdown. The Sent flags inside the track methods keep each quartile to a
     * single report.
     */
    private void startProgressTracking() {
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Before preparation the duration is 0 or less, so the checks are skipped, but
                    // the loop keeps running until it is stopped.
                    float duration = getDuration();
                    if (duration > 0) {
                        float progress = getCurrentPosition() / duration;
                        // The thresholds are strict. On a 20 s video, position 5001 gives 0.25005
                        // and sends the first quartile, but position 5000 does not.
                        if (progress > 0.25F) {
                            trackFirstQuartile();
                        }
                        if (progress > 0.5F) {
                            trackMidpoint();
                        }
                        if (progress > 0.75F) {
                            trackThirdQuartile();
                        }
                        if (isNearEnd()) {
                            setOnTouchListener(null);
                        }

                        // With a skip offset, the close button is never shown from this loop.
                        // Completion can still show it.
                        if (skipOffsetMs > 0) {
                            if (LinearAdView.this.shouldShowSkipButton()) {
                                updateSkipCountdown();
                            }
                            if (isSkipTimeReached()) {
                                showSkipButton();
                            }
                        } else {
                            if (LinearAdView.this.shouldShowCloseButton()) {
                                updateCloseCountdown();
                            }

                            if (isCloseTimeReached()) {
                                showCloseButton();
                            }
                        }
                    }
                    if (progressActive) {
                        handler.postDelayed(progressRunnable, 50);
                    }
                }
            };
        }
        progressActive = true;
        handler.post(progressRunnable);
    }

    private void stopProgressTracking() {
        progressActive = false;
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Synchronized on this view, and it hands each list and event label to the parent, which must
     * be a VastAdView.
     */
    private synchronized void reportTrackers(List<String> trackers, String event) {
        ((VastAdView) getParent()).trackEvents(trackers, event);
    }

    /**
     * Called from outside this class. Unlike the quartile events, close and skip have no once-only
     * flag and are sent each time they are called after the impression.
     */
    void trackClose() {
        if (impressionSent) {
            reportTrackers(closeTrackers, "close");
        }
    }

    void trackSkip() {
        if (impressionSent) {
            reportTrackers(skipTrackers, "skip");
        }
    }

    /**
     * Mute, unmute and pause stop being reported once the complete event has gone out.
     */
    private void trackMute() {
        if (impressionSent && !completeSent) {
            reportTrackers(muteTrackers, "mute");
        }
    }

    private void trackUnmute() {
        if (impressionSent && !completeSent) {
            reportTrackers(unmuteTrackers, "unmute");
        }
    }

    /**
     * Fullscreen events do not wait for the impression.
     */
    void trackFullscreen() {
        reportTrackers(fullscreenTrackers, "fullscreen");
    }

    void trackExitFullscreen() {
        reportTrackers(exitFullscreenTrackers, "exitFullscreen");
    }

    private void trackPause() {
        if (impressionSent && !completeSent) {
            reportTrackers(pauseTrackers, "pause");
        }
    }

    /**
     * The report is posted to the view's thread rather than sent directly.
     */
    private void trackResume() {
        if (impressionSent) {
            post(new Runnable() {
                @Override
                public void run() {
                    reportTrackers(resumeTrackers, "resume");
                }
            });
        }
    }

    private void trackClickTracking() {
        if (impressionSent) {
            reportTrackers(clickTrackingUrls, "linear_click_tracking");
        }
    }

    private void trackComplete() {
        if (impressionSent && !completeSent) {
            reportTrackers(completeTrackers, "complete");
            completeSent = true;
        }
    }

    private void trackThirdQuartile() {
        if (impressionSent && !thirdQuartileSent) {
            reportTrackers(thirdQuartileTrackers, "third_quartile");
            thirdQuartileSent = true;
        }
    }

    private void trackMidpoint() {
        if (impressionSent && !midpointSent) {
            reportTrackers(midpointTrackers, "midpoint");
            midpointSent = true;
        }
    }

    private void trackFirstQuartile() {
        if (impressionSent && !firstQuartileSent) {
            reportTrackers(firstQuartileTrackers, "first_quartile");
            firstQuartileSent = true;
        }
    }

    /**
     * An empty or null impression list is treated as an ad error and leaves impressionSent false.
     * That blocks every tracker that needs the impression, as well as the click-through.
     */
    private void trackImpression() {
        if (!impressionSent) {
            if (impressionTrackers != null && !impressionTrackers.isEmpty()) {
                reportTrackers(impressionTrackers, "impression");
                impressionSent = true;
            } else {
                reportError(getContext());
            }
        }
    }

    private void trackStart() {
        if (impressionSent && !startSent) {
            reportTrackers(startTrackers, "start");
            startSent = true;
        }
    }

    private void trackCreativeView() {
        if (impressionSent && !creativeViewSent) {
            reportTrackers(creativeViewTrackers, "linear_creative_view");
            creativeViewSent = true;
        }
    }

    /**
     * reportError passes shouldFinish as true, and onCompletion passes error as false.
     */
    public interface PlaybackListener {
        /**
         * Whole seconds remaining, truncated, as computed by updateSkipCountdown.
         */
        void onSkipCountdown(int seconds);

        void onSkipShown();

        void onCloseCountdown(int seconds);

        void onCloseShown();

        /**
         * Can arrive more than once in a row, from setupPlayer, startVideo and the player's
         * buffering info.
         */
        void onBufferingStart();

        void onBufferingEnd();

        void onErrorHandled(boolean shouldFinish);

        void onPlaybackFinished(boolean error);

        void onClickThrough();
    }
}
