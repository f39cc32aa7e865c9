/*
 * Turns autoplay off so a loaded video waits, then builds the full-screen player activity from the
 * started intent. The tests check the media URL it carries, that back is ignored, that skip
 * finishes it and reports dismissal to the secondary listener, and that its play button starts
 * playback.
 */
package com.brirevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.brirevo.core.vast.LinearAdView;
import com.brirevo.core.vast.VastAdView;
import com.brirevo.core.vast.VastVideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FullScreenTest extends AdSdkHarness {

	private VastVideoPlayerActivity startPlayer() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VastVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records the intent without starting anything, so the activity is built from
		// it here.
		return Robolectric.buildActivity(VastVideoPlayerActivity.class, intent).setup().get();
	}

	@Test
	public void videoPlaysFullScreenIgnoresBackAndFinishesWhenDismissed() throws Exception {
		BrirevoApplication.getInstance(activity).getSettingsHelper().setAdAutoplayEnabled(false);
		load("linear.xml", "onVideoAdReady");

		// A null layout with true leads to the full-screen player activity being started.
		ShowAdManager.getInstance().showAd(null, true);
		VastVideoPlayerActivity player = startPlayer();
		assertEquals(host() + "/ad.mp4", player.getIntent().getStringExtra("linear_media_url"));
		View content = player.findViewById(android.R.id.content);
		LinearAdView video = find(content, LinearAdView.class);
		assertEquals(host() + "/ad.mp4", shadowOf(video).getVideoPath());
		prepare(video, 20000);
		waitForBeacon("/track/impression", "/track/start");

		// Back is called directly, and the activity must not finish while the ad is showing.
		player.onBackPressed();
		assertFalse(player.isFinishing());

		// At 6 s of a 20 s video, the skip button reads "Skip Now".
		playTo(video, 6000);
		Button skip = find(content, Button.class);
		assertEquals("Skip Now", skip.getText().toString());
		skip.performClick();
		waitForBeacon("/track/skip");
		assertTrue(player.isFinishing());
		// Here dismissal is checked on the secondary listener.
		assertTrue(secondaryListener.calls.contains("onAdDismissed"));
	}

	@Test
	public void playButtonStartsTheVideo() throws Exception {
		BrirevoApplication.getInstance(activity).getSettingsHelper().setAdAutoplayEnabled(false);
		load("linear.xml", "onVideoAdReady");

		// Starts the player straight from the ad kept in BrirevoApplication, bypassing
		// ShowAdManager.
		VastVideoPlayerActivity.start(activity, BrirevoApplication.getInstance(activity).getVastObject(), false);
		VastVideoPlayerActivity player = startPlayer();
		VastAdView adView = find(player.findViewById(android.R.id.content), VastAdView.class);
		LinearAdView video = find(adView, LinearAdView.class);
		// The play button is expected to be the ad view's last child.
		Button play = (Button) adView.getChildAt(adView.getChildCount() - 1);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(R.drawable.selector_play_button_apl, shadowOf(play.getBackground()).getCreatedFromResId());
		assertFalse(video.isPlaying());

		play.performClick();
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, play.getVisibility());
	}
}
