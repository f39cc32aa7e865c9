/*
 * Loads stub ads, taps the video, overlay or companion, and checks two things: the click beacon
 * goes out, and the started intent names BrirevoBrowser with the expected URL. When the
 * click-through is missing, a tap must instead bring the error beacon, no started activity and a
 * dismissal. openedBrowser consumes the next started intent, so a test can check each opening only
 * once.
 */
package com.brirevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirevo.core.vast.BrirevoBrowser;
import com.brirevo.core.vast.CompanionView;
import com.brirevo.core.vast.LinearAdView;
import com.brirevo.core.vast.NonLinearAdView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClickThroughTest extends AdSdkHarness {

	/** The browser the tap opened, built from the started intent. */
	private BrirevoBrowser openedBrowser(String url) {
		// getNextStartedActivity removes the intent it returns, and gives null when nothing was
		// started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrirevoBrowser.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("extra_url"));
		// Robolectric only records the intent, so the browser is built from it by hand to inspect
		// its view tree.
		return Robolectric.buildActivity(BrirevoBrowser.class, intent).setup().get();
	}

	@Test
	public void tapOnThePlayingVideoOpensTheBrowserOnItsClickThrough() throws Exception {
		load("linear.xml", "onVideoAdReady");
		LinearAdView video = find(container, LinearAdView.class);
		// The video is 20 s long. Start is awaited so the tap lands on a playing ad.
		prepare(video, 20000);
		waitForBeacon("/track/start");

		tap(video);
		waitForBeacon("/track/click");
		// The landing URL comes from the stub's ClickThrough, with {host} replaced.
		BrirevoBrowser browser = openedBrowser(host() + "/landing");

		View content = browser.findViewById(android.R.id.content);
		assertEquals(host() + "/landing", shadowOf(find(content, WebView.class)).getLastLoadedUrl());
		assertNotNull(find(content, TextView.class));
		assertEquals(R.drawable.progress_horizontal,
				shadowOf(find(content, ProgressBar.class).getProgressDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.browser_refresh, shadowOf(find(content, ImageButton.class).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tapOnTheOverlayOpensItsClickThrough() throws Exception {
		load("overlay.xml", "onOverlayAdReady");
		waitForBeacon("/track/overlayView");
		advance(50);

		tap(find(container, NonLinearAdView.class));
		waitForBeacon("/track/overlayClick");
		openedBrowser(host() + "/landing/overlay");
	}

	@Test
	public void tapOnTheCompanionOpensItsClickThrough() throws Exception {
		load("linear.xml", "onVideoAdReady");
		waitForBeacon("/track/companionView");
		advance(50);

		tap(find(container, CompanionView.class));
		waitForBeacon("/track/companionClick");
		openedBrowser(host() + "/landing/companion");
	}

	@Test
	public void tapOnAVideoWithoutClickThroughReportsTheError() throws Exception {
		// The regex drops the ClickThrough element only when it sits on one line, since . doesn't
		// match line breaks without (?s).
		serveVast(ad("linear.xml").replaceAll("<ClickThrough>.*</ClickThrough>", ""));
		ShowAdManager.getInstance().requestAd();
		waitForCall(listener, "onVideoAdReady");
		LinearAdView video = find(container, LinearAdView.class);
		prepare(video, 20000);
		waitForBeacon("/track/start");

		tap(video);
		advance(20);
		waitForBeacon("/track/error");
		// Null means no browser or any other activity was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(listener.calls.contains("onAdDismissed"));
	}
}
