/*
 * Builds small VAST 2.0 and VAST 1 documents as strings, parses each with a VastParser made on the
 * harness's activity, and checks which media file, overlay image and companion the parser keeps
 * and what ad format it reports. inline wraps creatives in a one-ad envelope, and linear,
 * nonLinear and companion supply the parts under test. parsed asserts whether parseVast succeeds
 * before any getter is read. The getters are keyed by the creative id the parser hands back, so
 * each lookup asks for that id first. The last test changes the JVM-wide default locale and always
 * restores it in finally, so later tests are not affected.
 */
package com.brirevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.brirevo.core.vast.VastParser;

import java.util.Locale;

import org.junit.Test;

/** The rules the VAST parser chooses the media file and the images by. */
public class VastRulesTest extends AdSdkHarness {

	/**
	 * Only the Creative elements vary between tests, so the AdSystem, AdTitle and Impression every
	 * InLine ad needs are fixed here.
	 */
	private static String inline(String creatives) {
		return "<VAST version=\"2.0\"><Ad id=\"a\"><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle>"
				+ "<Impression>http://ads.test/imp</Impression><Creatives>" + creatives + "</Creatives></InLine></Ad></VAST>";
	}

	/**
	 * Each argument is a type and a bitrate joined by one space; a string without a space makes
	 * typeAndBitrate[1] throw ArrayIndexOutOfBoundsException.
	 */
	private static String linear(String... mediaFiles) {
		StringBuilder files = new StringBuilder();
		for (String file : mediaFiles) {
			String[] typeAndBitrate = file.split(" ");
			files.append("<MediaFile delivery=\"progressive\" width=\"320\" height=\"180\" type=\"").append(typeAndBitrate[0])
					.append("\" bitrate=\"").append(typeAndBitrate[1]).append("\">http://ads.test/")
					.append(typeAndBitrate[0].replace('/', '-')).append('-').append(typeAndBitrate[1]).append("</MediaFile>");
		}
		return inline("<Creative><Linear><MediaFiles>" + files + "</MediaFiles></Linear></Creative>");
	}

	/**
	 * Checks parseVast's result against succeeds before returning the parser, so a test fails at
	 * the parse itself rather than at a later getter.
	 */
	private VastParser parsed(String xml, boolean succeeds) {
		VastParser parser = new VastParser(activity);
		assertEquals(succeeds, parser.parseVast(xml));
		return parser;
	}

	/**
	 * Both strings must parse, and the URL is read through the linear creative id because the
	 * getters take an id.
	 */
	private String mediaUrl(String... mediaFiles) throws Exception {
		VastParser parser = parsed(linear(mediaFiles), true);
		return parser.getLinearMediaUrl(parser.getLinearCreativeId());
	}

	/**
	 * In the first case WebM 900 loses to the MP4 files, and MP4 2000 is over 1024, which leaves
	 * 400 and 800, so 800 wins; in the last case MP4 3000 is over the cap and FLV is not in the
	 * format list, so neither of the two files qualifies.
	 */
	@Test
	public void mediaFileChoice() throws Exception {
		// MP4 first, the highest bitrate up to 1024
		assertEquals("http://ads.test/video-mp4-800",
				mediaUrl("video/webm 900", "video/mp4 400", "video/mp4 800", "video/mp4 2000"));
		// without an MP4, the next format in order: 3GP before WebM
		assertEquals("http://ads.test/video-3gpp-300", mediaUrl("video/webm 600", "video/3gpp 300"));
		// a lone file whatever its type and bitrate
		assertEquals("http://ads.test/video-x-flv-5000", mediaUrl("video/x-flv 5000"));
		// several files and none usable: the parse fails
		assertFalse(new VastParser(activity).parseVast(linear("video/x-flv 300", "video/mp4 3000")));
	}

	/**
	 * minSuggestedDuration is fixed at 00:00:10, which the overlay test reads back as 10 seconds.
	 */
	private static String nonLinear(String type, String url) {
		return "<NonLinear width=\"320\" height=\"50\" minSuggestedDuration=\"00:00:10\">"
				+ "<StaticResource creativeType=\"" + type + "\">" + url + "</StaticResource></NonLinear>";
	}

	@Test
	public void overlayTakesTheFirstImage() throws Exception {
		// The HTMLResource and the Flash StaticResource both come before the PNG, so getting the
		// PNG back shows the parser passes over non-image resources to the first image.
		VastParser parser = parsed(inline("<Creative><NonLinearAds>"
				+ "<NonLinear width=\"320\" height=\"50\"><HTMLResource>&lt;b&gt;ad&lt;/b&gt;</HTMLResource></NonLinear>"
				+ nonLinear("application/x-shockwave-flash", "http://ads.test/a.swf")
				+ nonLinear("image/png", "http://ads.test/b.png") + "</NonLinearAds></Creative>"), true);
		String id = parser.getNonLinearCreativeId();
		assertEquals("http://ads.test/b.png", parser.getNonLinearResource(id));
		// The creative type comes back upper-cased with '_' for '/', so image/png gives IMAGE_PNG.
		assertEquals("IMAGE_PNG", parser.getNonLinearCreativeType(id));
		assertEquals(10, parser.getNonLinearMinDuration(id));
		assertEquals(320, parser.getNonLinearWidth(id));

		VastParser flashOnly = parsed(inline("<Creative><NonLinearAds>"
				+ nonLinear("application/x-shockwave-flash", "http://ads.test/a.swf") + "</NonLinearAds></Creative>"), true);
		// With only a Flash resource the parse still succeeds, but no overlay creative is kept, so
		// the id is null.
		assertNull(flashOnly.getNonLinearCreativeId());
	}

	/**
	 * A null clickThrough leaves out the CompanionClickThrough element entirely.
	 */
	private static String companion(String type, String url, String clickThrough) {
		return "<Companion width=\"300\" height=\"50\"><StaticResource creativeType=\"" + type + "\">" + url + "</StaticResource>"
				+ (clickThrough == null ? "" : "<CompanionClickThrough>" + clickThrough + "</CompanionClickThrough>") + "</Companion>";
	}

	@Test
	public void companionNeedsAnImageAndAClickThrough() throws Exception {
		// The regex removes everything up to and including <Creatives> and everything from
		// </Creatives> on, leaving just the linear Creative element so it can share one Creatives
		// list with the companions.
		String linearPart = linear("video/mp4 500").replaceAll(".*<Creatives>|</Creatives>.*", "");
		// Only the JPEG has both an image type and a click-through: the script is not an image and
		// the GIF has no click-through, so the JPEG must be picked.
		VastParser parser = parsed(inline(linearPart + "<Creative><CompanionAds>"
				+ companion("application/x-javascript", "http://ads.test/c.js", "http://ads.test/js")
				+ companion("image/gif", "http://ads.test/c.gif", null)
				+ companion("image/jpeg", "http://ads.test/c.jpg", "http://ads.test/landing")
				+ "</CompanionAds></Creative>"), true);

		String id = parser.getCompanionCreativeId();
		assertEquals("http://ads.test/c.jpg", parser.getCompanionResource(id));
		assertEquals("http://ads.test/landing", parser.getCompanionClickThrough(id));
		// A usable companion beside the linear makes the format LINEAR_WITH_COMPANION; without
		// one, as below, it stays LINEAR.
		assertEquals("LINEAR_WITH_COMPANION", parser.getAdFormat());

		VastParser withoutClickThrough = parsed(inline(linearPart + "<Creative><CompanionAds>"
				+ companion("image/png", "http://ads.test/c.png", null) + "</CompanionAds></Creative>"), true);
		// An image companion without a click-through is dropped, yet the parse still succeeds on
		// the linear creative alone.
		assertNull(withoutClickThrough.getCompanionCreativeId());
		assertEquals("LINEAR", withoutClickThrough.getAdFormat());
	}

	/**
	 * VAST 1 layout: the root is VideoAdServingTemplate, URLs sit in URL elements, and
	 * TrackingEvents lie directly under InLine; the event name also becomes the beacon's path.
	 */
	private static String vast1(String video, String tracking, String nonLinearAds) {
		return "<VideoAdServingTemplate><Ad id=\"i\"><InLine><AdSystem>i</AdSystem><AdTitle>v1</AdTitle>"
				+ "<Impression><URL>http://ads.test/imp</URL></Impression>" + video
				+ "<TrackingEvents><Tracking event=\"" + tracking + "\"><URL>http://ads.test/" + tracking + "</URL></Tracking></TrackingEvents>"
				+ nonLinearAds + "</InLine></Ad></VideoAdServingTemplate>";
	}

	/**
	 * One progressive MP4 at bitrate 400, under the 1024 cap, and no VideoClicks element.
	 */
	private static final String VAST1_VIDEO = "<Video><MediaFiles><MediaFile delivery=\"progressive\" bitrate=\"400\" width=\"320\""
			+ " height=\"180\" type=\"video/mp4\"><URL>http://ads.test/a.mp4</URL></MediaFile></MediaFiles></Video>";

	@Test
	public void vast1LinearWithoutVideoClicksHasNoClickThrough() throws Exception {
		VastParser parser = parsed(vast1(VAST1_VIDEO, "start", ""), true);
		assertEquals("http://ads.test/a.mp4", parser.getLinearMediaUrl(parser.getLinearCreativeId()));
		assertNull(parser.getLinearClickThrough(parser.getLinearCreativeId()));
	}

	@Test
	public void namesWithAnIParseUnderATurkishLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// Under tr-TR, Java's locale-dependent case mapping turns 'I' into dotless 'ı' and 'i'
		// into 'İ'; InLine, MediaFile and midpoint all hold an i, so these checks pass only if the
		// parser's name matching is not thrown off by that.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			VastParser linear1 = parsed(vast1(VAST1_VIDEO, "midpoint", ""), true);
			assertEquals("[http://ads.test/midpoint]", linear1.getMidpointUrls(linear1.getLinearCreativeId()).toString());

			VastParser overlay1 = parsed(vast1("", "start", "<NonLinearAds><NonLinear width=\"320\" height=\"50\""
					+ " creativeType=\"image/gif\" resourceType=\"static\"><URL>http://ads.test/o.gif</URL></NonLinear></NonLinearAds>"), true);
			assertEquals("http://ads.test/o.gif", overlay1.getNonLinearResource(overlay1.getNonLinearCreativeId()));

			// The VAST 2 document from ad() is checked the same way, including its midpoint
			// tracker.
			VastParser linear2 = parsed(ad("linear.xml"), true);
			assertEquals(host() + "/ad.mp4", linear2.getLinearMediaUrl(linear2.getLinearCreativeId()));
			assertEquals("[" + host() + "/track/midpoint]", linear2.getMidpointUrls(linear2.getLinearCreativeId()).toString());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
