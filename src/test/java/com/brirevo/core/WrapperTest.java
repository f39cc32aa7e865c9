/*
 * Runs whole ad requests through ShowAdManager against the harness's mock server: serveVast sets
 * the first answer, routes maps later paths to responses, and each test waits with waitForCall for
 * a named listener callback. Every first answer is a wrapper whose VASTAdTagURI points at another
 * route. The tests then read the VastParser stored in BrirevoApplication to check that the chain
 * was followed and its trackers merged, or they expect the request to end in onAdNotAvailable. The
 * last test checks that a wrapper pointing at itself stops after a fixed number of fetches.
 */
package com.brirevo.core;

import static org.junit.Assert.assertEquals;

import com.brirevo.core.vast.VastParser;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;

public class WrapperTest extends AdSdkHarness {

	/**
	 * The tag URI and both trackers are in CDATA, so a target URL with '&' or '?' needs no XML
	 * escaping.
	 */
	private String wrapperV2(String target) {
		return "<VAST version=\"2.0\"><Ad id=\"w\"><Wrapper><AdSystem>w</AdSystem>"
				+ "<VASTAdTagURI><![CDATA[" + target + "]]></VASTAdTagURI>"
				+ "<Impression><![CDATA[" + host() + "/track/wrapperImpression]]></Impression>"
				+ "<Creatives><Creative><Linear><TrackingEvents>"
				+ "<Tracking event=\"start\"><![CDATA[" + host() + "/track/wrapperStart]]></Tracking>"
				+ "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
	}

	@Test
	public void vast2WrapperLeadsToTheInlineAdWithItsTrackersFirst() throws Exception {
		serveVast(wrapperV2(host() + "/inline"));
		routes.put("/inline", new MockResponse().setBody(ad("linear.xml")));

		ShowAdManager.getInstance().requestAd();
		waitForCall(listener, "onVideoAdReady");

		VastParser parser = BrirevoApplication.getInstance(activity).getVastObject();
		// The wrapper's impression and start trackers come before the inline ad's, in the order
		// the chain was fetched.
		assertEquals(Arrays.asList(host() + "/track/wrapperImpression", host() + "/track/impression"), parser.getImpressionUrls());
		assertEquals(Arrays.asList(host() + "/track/wrapperStart", host() + "/track/start"),
				parser.getStartUrls(parser.getLinearCreativeId()));
		assertEquals(host() + "/ad.mp4", parser.getLinearMediaUrl(parser.getLinearCreativeId()));
		// requests.get(1) is the second request, the fetch of the wrapper's target, and it must
		// carry the same User-Agent that getUA reports.
		assertEquals("/inline", requests.get(1).getPath());
		assertEquals(BrirevoApplication.getInstance(activity).getUA(), requests.get(1).getHeader("User-Agent"));
	}

	@Test
	public void wrapperTargetIsDecodedWholeAcrossReads() throws Exception {
		// 3000 copies of é, each two bytes in UTF-8, make a long URL in which a character split
		// across a read boundary would change the click-through.
		String landing = host() + "/landing?t=" + "\u00e9".repeat(3000);
		serveVast(wrapperV2(host() + "/inline"));
		// Replacing the landing URL together with the CDATA close "]]>" swaps only the
		// click-through value and not other URLs that start the same way.
		routes.put("/inline", new MockResponse().setBody(ad("linear.xml").replace(host() + "/landing]]>", landing + "]]>")));

		ShowAdManager.getInstance().requestAd();
		waitForCall(listener, "onVideoAdReady");

		VastParser parser = BrirevoApplication.getInstance(activity).getVastObject();
		assertEquals(landing, parser.getLinearClickThrough(parser.getLinearCreativeId()));
	}

	@Test
	public void vast1WrapperLeadsToTheInlineAd() throws Exception {
		serveVast("<VideoAdServingTemplate><Ad id=\"w\"><Wrapper><AdSystem>w</AdSystem>"
				+ "<VASTAdTagURI>" + host() + "/v1-inline</VASTAdTagURI>"
				+ "<Impression><URL>" + host() + "/track/v1-wrapper</URL></Impression></Wrapper></Ad></VideoAdServingTemplate>");
		routes.put("/v1-inline", new MockResponse().setBody("<VideoAdServingTemplate><Ad id=\"i\"><InLine>"
				+ "<AdSystem>i</AdSystem><AdTitle>v1</AdTitle>"
				+ "<Impression><URL>" + host() + "/track/v1-impression</URL></Impression>"
				+ "<Video><Duration>00:00:10</Duration>"
				+ "<VideoClicks><ClickThrough><URL>" + host() + "/landing</URL></ClickThrough></VideoClicks>"
				+ "<MediaFiles><MediaFile delivery=\"progressive\" bitrate=\"400\" width=\"320\" height=\"180\" type=\"video/mp4\">"
				+ "<URL>" + host() + "/ad.mp4</URL></MediaFile></MediaFiles></Video>"
				+ "<TrackingEvents><Tracking event=\"start\"><URL>" + host() + "/track/v1-start</URL></Tracking></TrackingEvents>"
				+ "</InLine></Ad></VideoAdServingTemplate>"));

		ShowAdManager.getInstance().requestAd();
		waitForCall(listener, "onVideoAdReady");

		VastParser parser = BrirevoApplication.getInstance(activity).getVastObject();
		// Only the inline impression is listed; unlike the VAST 2 case, the VAST 1 wrapper's own
		// impression is not carried over.
		assertEquals(Arrays.asList(host() + "/track/v1-impression"), parser.getImpressionUrls());
		assertEquals(host() + "/ad.mp4", parser.getLinearMediaUrl(parser.getLinearCreativeId()));
		assertEquals(host() + "/landing", parser.getLinearClickThrough(parser.getLinearCreativeId()));
	}

	@Test
	public void vast2WrapperWithAnEmptyTargetIsNoAd() throws Exception {
		serveVast(wrapperV2(host() + "/empty"));
		// An empty body from the wrapper's target makes the chain end in onAdNotAvailable.
		routes.put("/empty", new MockResponse().setBody(""));

		ShowAdManager.getInstance().requestAd();
		waitForCall(listener, "onAdNotAvailable");
	}

	@Test
	public void wrapperChainStopsAfterTwentyFetches() throws Exception {
		serveVast(wrapperV2(host() + "/loop"));
		// /loop answers with a wrapper that points at itself, so only a fetch limit can end the
		// chain.
		routes.put("/loop", new MockResponse().setBody(wrapperV2(host() + "/loop")));

		ShowAdManager.getInstance().requestAd();
		waitForCall(listener, "onAdNotAvailable");

		// Index 0 is the first request, set up by serveVast, so a last /loop at index 20 means the
		// loop route was fetched at indexes 1 to 20, twenty times.
		assertEquals(20, pathsOnly().lastIndexOf("/loop"));
	}
}
