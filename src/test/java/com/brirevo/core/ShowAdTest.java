/*
 * Loads linear and overlay stub ads into the container, then drives the faked player and the
 * looper clock. The tests check what shows where, which tracking beacons go out and when, and how
 * each ad closes: by skip, completion, close button, suggested duration or error. The last tests
 * check the gating rules. Nothing is tracked until the ad covers enough of the screen, and an ad
 * without impression trackers or a usable media file ends in the error beacon. Each milestone goes
 * out exactly once and only after the impression.
 */
package com.brirevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brirevo.core.vast.CompanionView;
import com.brirevo.core.vast.LinearAdView;
import com.brirevo.core.vast.NonLinearAdView;
import com.brirevo.core.vast.VastAdView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class ShowAdTest extends AdSdkHarness {

	private Button skipButton() {
		// The skip button is the only Button expected in the container.
		return find(container, Button.class);
	}

	@Test
	public void videoPlaysInTheContainerWithItsBeaconsAndSkipButton() throws Exception {
		load("linear.xml", "onVideoAdReady");

		LinearAdView video = find(container, LinearAdView.class);
		// The loaded ad is already in the container without any show call.
		assertTrue(container.getChildAt(0) instanceof VastAdView);
		assertEquals(host() + "/ad.mp4", shadowOf(video).getVideoPath());
		prepare(video, 20000);
		// Impression, creativeView and start all follow from the player being prepared.
		waitForBeacon("/track/impression", "/track/creativeView", "/track/start");

		playTo(video, 2000);
		// At 2 s the countdown reads 3, so skipping opens at 5 s (5 - 2 = 3).
		assertEquals("Skip Ad in: 3", skipButton().getText().toString());
		assertEquals(View.VISIBLE, skipButton().getVisibility());
		playTo(video, 6000);
		assertEquals("Skip Now", skipButton().getText().toString());
		// The first quartile of 20 s is 5 s, so it has passed by 6 s. The midpoint (10 s) and
		// third quartile (15 s) follow at 11 s and 16 s.
		waitForBeacon("/track/firstQuartile");
		playTo(video, 11000);
		waitForBeacon("/track/midpoint");
		playTo(video, 16000);
		waitForBeacon("/track/thirdQuartile");

		skipButton().performClick();
		waitForBeacon("/track/skip");
		// Skipping empties the container and ends with a dismissal report.
		assertEquals(0, container.getChildCount());
		assertEquals("onAdDismissed", listener.calls.get(listener.calls.size() - 1));
	}

	@Test
	public void eachShowCallPutsTheAdInItsContainer() throws Exception {
		// With autoplay off, loading doesn't place the ad, so each show call chooses the layout.
		BrirevoApplication.getInstance(activity).getSettingsHelper().setAdAutoplayEnabled(false);
		load("linear.xml", "onVideoAdReady");
		assertEquals(0, container.getChildCount());

		FrameLayout layout = new FrameLayout(activity);
		ShowAdManager.getInstance().showAdInLayout(layout);
		assertTrue(layout.getChildAt(0) instanceof VastAdView);
		ShowAdManager.getInstance().showAdInContainer();
		assertTrue(container.getChildAt(0) instanceof VastAdView);
		FrameLayout other = new FrameLayout(activity);
		// A layout with true puts the video into that layout, unlike the null case, which opens
		// full screen.
		ShowAdManager.getInstance().showAd(other, true);
		assertNotNull(find(other, LinearAdView.class));
	}

	@Test
	public void completionSendsCompleteAndClosesTheAd() throws Exception {
		load("linear.xml", "onVideoAdReady");
		LinearAdView video = find(container, LinearAdView.class);
		MediaPlayer player = prepare(video, 20000);

		// Completion is signalled by calling the view's own listener directly.
		shadowOf(video).getOnCompletionListener().onCompletion(player);
		waitForBeacon("/track/complete");
		assertEquals(0, container.getChildCount());
		assertTrue(listener.calls.contains("onAdDismissed"));
	}

	@Test
	public void overlayShowsItsImageAndTheCloseButtonClosesIt() throws Exception {
		load("overlay.xml", "onOverlayAdReady");
		final NonLinearAdView overlay = find(container, NonLinearAdView.class);
		// The overlay sits at the bottom centre.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) overlay.getLayoutParams()).gravity);

		// The close button appears asynchronously, after the image has loaded, so the test polls
		// for it.
		waitUntil(() -> find(container, ImageButton.class) != null);
		assertNotNull(overlay.getDrawable());
		waitForBeacon("/track/impression", "/track/overlayView");
		ImageButton close = find(container, ImageButton.class);
		assertEquals(R.drawable.selector_vast_close_button, shadowOf(close.getDrawable()).getCreatedFromResId());

		tap(close);
		// Closing takes effect at once, without advancing the clock.
		assertEquals(0, container.getChildCount());
		assertTrue(listener.calls.contains("onAdDismissed"));
	}

	@Test
	public void overlayGifArrivingInPiecesIsShown() throws Exception {
		// Sends the GIF 64 bytes every 20 ms, so the image must still decode from a body that
		// arrives in pieces.
		routes.get("/overlay.gif").throttleBody(64, 20, TimeUnit.MILLISECONDS);
		load("overlay.xml", "onOverlayAdReady");
		final NonLinearAdView overlay = find(container, NonLinearAdView.class);

		waitUntil(() -> overlay.getDrawable() != null);
		waitForBeacon("/track/impression", "/track/overlayView");
	}

	@Test
	public void overlayClosesItselfAfterItsSuggestedDuration() throws Exception {
		load("overlay.xml", "onOverlayAdReady");
		final NonLinearAdView overlay = find(container, NonLinearAdView.class);
		waitUntil(() -> overlay.getDrawable() != null);

		// At 9 s the overlay is still up and by 10.5 s it is gone, so it closes between those two
		// times after the image showed.
		advance(9000);
		assertEquals(1, container.getChildCount());
		advance(1500);
		assertEquals(0, container.getChildCount());
		assertTrue(listener.calls.contains("onAdDismissed"));
	}

	@Test
	public void companionShowsAtTheTopWithItsBeacon() throws Exception {
		load("linear.xml", "onVideoAdReady");
		final CompanionView companion = find(container, CompanionView.class);

		waitUntil(() -> companion.getDrawable() != null);
		waitForBeacon("/track/companionView");
		// The companion sits at the top centre.
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) companion.getLayoutParams()).gravity);
	}

	@Test
	public void pauseResumeAndVolumeSendTheirBeacons() throws Exception {
		load("linear.xml", "onVideoAdReady");
		LinearAdView video = find(container, LinearAdView.class);
		prepare(video, 20000);
		waitForBeacon("/track/start");

		// These static helpers act on every VAST view under the given container.
		ShowAdManager.pauseVastViews(container);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		waitForBeacon("/track/pause");
		ShowAdManager.resumeVastViews(container);
		// Playback resumes on a later looper task, hence the advance before the check.
		advance(20);
		assertTrue(video.isPlaying());
		waitForBeacon("/track/resume");

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Mute is counted rather than awaited, because an earlier mute request would already
		// satisfy waitForBeacon.
		int mutesBefore = count("/track/mute");
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Setting the volume notifies no observer by itself, so the settings URI change is sent by
		// hand.
		activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
		advance(20);
		waitForBeacon("/track/unmute");
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
		advance(20);
		waitUntil(() -> count("/track/mute") == mutesBefore + 1);
	}

	@Test
	public void playerErrorSendsTheErrorBeaconAndClosesTheAd() throws Exception {
		load("linear.xml", "onVideoAdReady");
		LinearAdView video = find(container, LinearAdView.class);
		MediaPlayer player = prepare(video, 20000);

		// Fires the error through the view's own error listener.
		shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		advance(20);
		waitForBeacon("/track/error");
		assertEquals(0, container.getChildCount());
		assertTrue(listener.calls.contains("onAdDismissed"));
	}

	@Test
	public void adWithoutImpressionTrackersIsAnErrorAndSendsNothingElse() throws Exception {
		// Removes each Impression element that sits on one line.
		serveVast(ad("linear.xml").replaceAll("<Impression>.*</Impression>", ""));
		ShowAdManager.getInstance().requestAd();
		waitForCall(listener, "onVideoAdReady");

		prepare(find(container, LinearAdView.class), 20000);
		advance(20);
		waitForBeacon("/track/error");
		assertEquals(0, container.getChildCount());
		assertTrue(listener.calls.contains("onAdDismissed"));
		// No start beacon goes out either, so a missing impression tracker also stops the other
		// beacons.
		assertFalse(pathsOnly().contains("/track/start"));
	}

	@Test
	public void adWithoutAMediaUrlSendsTheErrorBeaconAndClosesItself() throws Exception {
		// A VAST 1 document built inline, whose only media files are progressive mp4 and webm at
		// 1x1. It must still be reported ready, then close with the error beacon.
		serveVast("<VideoAdServingTemplate><Ad id=\"i\"><InLine><AdSystem>i</AdSystem><AdTitle>v1</AdTitle>"
				+ "<Impression><URL>" + host() + "/track/impression</URL></Impression>"
				+ "<Error>" + host() + "/track/error</Error>"
				+ "<Video><VideoClicks><ClickThrough><URL>" + host() + "/landing</URL></ClickThrough></VideoClicks><MediaFiles>"
				+ "<MediaFile delivery=\"progressive\" bitrate=\"3000\" width=\"1\" height=\"1\" type=\"video/mp4\"><URL>" + host() + "/a.mp4</URL></MediaFile>"
				+ "<MediaFile delivery=\"progressive\" bitrate=\"3000\" width=\"1\" height=\"1\" type=\"video/webm\"><URL>" + host() + "/a.webm</URL></MediaFile>"
				+ "</MediaFiles></Video></InLine></Ad></VideoAdServingTemplate>");
		ShowAdManager.getInstance().requestAd();
		waitForCall(listener, "onVideoAdReady");

		waitForCall(listener, "onAdDismissed");
		waitForBeacon("/track/error");
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void beaconsWaitForAViewCoveringAThirdOfTheScreen() throws Exception {
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		// A 40-pixel-high container covers too little of the screen for any beacon to go out.
		root.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 40));
		load("linear.xml", "onVideoAdReady");
		LinearAdView video = find(container, LinearAdView.class);

		prepare(video, 20000);
		playTo(video, 6000);
		// Runs 50 frames, about 800 ms of looper time, giving any beacon the chance to go out.
		for (int i = 0; i < 50; i++) {
			advance(16);
			Thread.sleep(10);
		}
		for (String path : pathsOnly()) {
			// The assertion message shows the path that broke the rule.
			assertFalse(path, path.startsWith("/track/"));
		}
	}

	@Test
	public void everyBeaconWaitsForTheImpressionAndEachMilestoneGoesOnce() throws Exception {
		load("linear.xml", "onVideoAdReady");
		LinearAdView video = find(container, LinearAdView.class);
		// Pause and resume before the player is prepared must send neither beacon.
		advance(50);
		ShowAdManager.pauseVastViews(container);
		ShowAdManager.resumeVastViews(container);

		MediaPlayer player = prepare(video, 20000);
		// A second onPrepared must not resend start or the impression.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		playTo(video, 6000);
		// Two positions past 5 s check that firstQuartile goes out only once.
		playTo(video, 6500);
		shadowOf(video).getOnCompletionListener().onCompletion(player);
		String[] milestones = { "impression", "creativeView", "start", "firstQuartile", "complete" };
		for (String milestone : milestones) {
			waitForBeacon("/track/" + milestone);
		}
		// Gives any duplicate requests still in flight time to arrive before counting.
		Thread.sleep(300);

		assertFalse(pathsOnly().contains("/track/pause"));
		for (String milestone : milestones) {
			// The message names the milestone that was sent more or fewer times than once.
			assertEquals(milestone, 1, count("/track/" + milestone));
		}
	}
}
