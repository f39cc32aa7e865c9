/*
 * Checks the ad request: its query parameters and User-Agent header, the values taken from extras
 * and from the app label, and the ready callbacks for video and overlay ads. On the failure paths
 * (a failed answer, an unreachable server or a missing publisher ID), onAdNotAvailable must be
 * reported and a later requestAd must still go out. requestAdForUrl must fall back to its URL when
 * the ad server fails.
 */
package com.brirevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.brirevo.core.util.DisplayUtils;

import java.net.ServerSocket;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RequestAdTest extends AdSdkHarness {

	@Test
	public void videoAdIsRequestedParsedAndReported() throws Exception {
		serveVast(ad("linear.xml"));

		ShowAdManager.getInstance().requestAd();
		// Waits on the secondary listener; by then the primary one is expected to have been called
		// first.
		waitForCall(secondaryListener, "onVideoAdReady");

		assertEquals("onVideoAdReady", listener.calls.get(0));
		// The first request is the ad request, and paths() keeps its query so the parameters can
		// be read.
		Uri request = Uri.parse(paths().get(0));
		assertEquals("/vmvast.php", request.getPath());
		assertEquals("pub-1", request.getQueryParameter("pui"));
		assertEquals("1", request.getQueryParameter("type"));
		assertEquals("vast", request.getQueryParameter("protocol"));
		assertEquals("androidsdk", request.getQueryParameter("app_type"));
		assertEquals("Brirevo", request.getQueryParameter("app_name"));
		assertEquals(activity.getPackageName(), request.getQueryParameter("app_bundle"));
		// With no extras, player_width is the screen width.
		assertEquals(String.valueOf(DisplayUtils.getScreenSize(activity)[0]), request.getQueryParameter("player_width"));
		String userAgent = WebSettings.getDefaultUserAgent(activity);
		assertEquals(userAgent, request.getQueryParameter("ua"));
		// The same user agent goes in the query and in the header. It is the WebView default,
		// because none was saved.
		assertEquals(userAgent, requests.get(0).getHeader("User-Agent"));
	}

	@Test
	public void extrasGiveThePlayerSizeAndVideoValues() throws Exception {
		serveVast(ad("linear.xml"));
		Bundle extras = new Bundle();
		extras.putInt("KEY_PLAYER_WIDTH", 640);
		extras.putInt("KEY_PLAYER_HEIGHT", 360);
		extras.putString("VIDEO_ID", "clip-7");
		extras.putString("VIDEO_TITLE", "Clip seven");
		extras.putBoolean("AUTO_PLAY", true);
		extras.putInt("KEY_VIDEO_DURATION", 95);

		ShowAdManager.getInstance().requestAdWithExtras(null, extras);
		waitForCall(listener, "onVideoAdReady");

		Uri request = Uri.parse(paths().get(0));
		assertEquals("640", request.getQueryParameter("player_width"));
		assertEquals("360", request.getQueryParameter("player_height"));
		assertEquals("clip-7", request.getQueryParameter("video_id"));
		assertEquals("Clip seven", request.getQueryParameter("video_title"));
		// The boolean AUTO_PLAY goes out as "1".
		assertEquals("1", request.getQueryParameter("video_autoplay"));
		assertEquals("95", request.getQueryParameter("video_dur"));
	}

	@Test
	public void literalAppLabelIsSentAsTheAppName() throws Exception {
		serveVast(ad("linear.xml"));
		// With labelRes 0, the non-localized label becomes the app name.
		activity.getApplicationInfo().labelRes = 0;
		activity.getApplicationInfo().nonLocalizedLabel = "Host app";

		ShowAdManager.getInstance().requestAd();
		waitForCall(listener, "onVideoAdReady");

		assertEquals("Host app", Uri.parse(paths().get(0)).getQueryParameter("app_name"));
	}

	@Test
	public void overlayAdIsReported() throws Exception {
		serveVast(ad("overlay.xml"));

		ShowAdManager.getInstance().requestAd();
		waitForCall(secondaryListener, "onOverlayAdReady");

		assertEquals("onOverlayAdReady", listener.calls.get(0));
	}

	@Test
	public void eachFailedAnswerReportsNoAdAndTheNextRequestStartsAgain() throws Exception {
		// (?s) lets the lazy .*? span lines, so only the first sequence="1" Creative is cut. The
		// answer still parses but lacks that creative.
		String companionOnly = ad("linear.xml").replaceAll("(?s)<Creative sequence=\"1\">.*?</Creative>", "");
		MockResponse[] answers = { new MockResponse().setResponseCode(500), new MockResponse().setBody("no ad today"),
				new MockResponse().setBody(companionOnly) };

		for (int i = 0; i < answers.length; i++) {
			routes.put("/vmvast.php", answers[i]);
			ShowAdManager.getInstance().requestAd();
			final int reports = i + 1;
			// Each answer gets one report, and the matching request count shows no retry or
			// leftover request.
			waitUntil(() -> secondaryListener.calls.size() == reports);
			assertEquals(reports, requests.size());
		}
		assertEquals("[onAdNotAvailable, onAdNotAvailable, onAdNotAvailable]", listener.calls.toString());
	}

	@Test
	public void unreachableServerReportsNoAd() throws Exception {
		// Binding port 0 and then closing it gives a port with nothing listening, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		BrirevoApplication.getInstance(activity).getSettingsHelper().setDefaultBackendHost("http://127.0.0.1:" + closedPort);

		ShowAdManager.getInstance().requestAd();
		waitForCall(listener, "onAdNotAvailable");

		assertEquals("[onAdNotAvailable]", secondaryListener.calls.toString());
	}

	@Test
	public void missingPublisherIdSendsNothing() throws Exception {
		// Both null and the placeholder ID count as a missing publisher ID.
		for (String publisherId : new String[] { null, "PUT_PUBLISHER_ID_HERE" }) {
			ShowAdManager.getInstance().init(activity, publisherId);
			ShowAdManager.getInstance().requestAd();
			assertEquals("Please set up your PUBLISHER_ID!", ShadowToast.getTextOfLatestToast());
		}
		// Lets the posted callbacks run before checking that nothing reached the server.
		advance(500);
		assertEquals("[onAdNotAvailable, onAdNotAvailable]", listener.calls.toString());
		assertTrue(requests.isEmpty());
	}

	@Test
	public void failedRequestFallsBackToTheCallbackUrl() throws Exception {
		// The ad server's 503 is what drives the fallback.
		routes.put("/vmvast.php", new MockResponse().setResponseCode(503));
		routes.put("/callback", new MockResponse().setBody(ad("overlay.xml")));

		ShowAdManager.getInstance().requestAdForUrl(host() + "/callback");
		waitForCall(listener, "onOverlayAdReady");

		// The second request goes to the callback URL.
		assertEquals("/callback", paths().get(1));
	}

	@Test
	public void failedCallbackReportsNoAd() throws Exception {
		routes.put("/vmvast.php", new MockResponse().setResponseCode(503));
		routes.put("/callback", new MockResponse().setResponseCode(404));

		ShowAdManager.getInstance().requestAdForUrl(host() + "/callback");
		waitForCall(listener, "onAdNotAvailable");

		// Exactly two requests go out, with no further fallback after the callback fails.
		assertEquals("[/vmvast.php, /callback]", String.valueOf(pathsOnly()));
	}
}
