/*
 * A Simple XML mapping read through its field annotations. The getters turn raw values into what
 * callers use: the duration text becomes seconds through DateHelper, and a missing tracking list
 * becomes an empty one. The image and click-through elements stay null when absent, so callers
 * must check them before use.
 */
package com.brirevo.core.vast.v2;

import com.brirevo.core.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps to the VAST 2 NonLinear element. The int attributes read 0 when absent.
 */
@Root(name = "NonLinear")
public class NonLinearEntity {

	@Attribute(required = false)
	private int width;

	@Attribute(required = false)
	private int height;

	/**
	 * Kept as text, so a malformed value never fails deserialization; it only turns into 0 in the
	 * getter.
	 */
	@Attribute(required = false)
	private String minSuggestedDuration;

	@Element(name = "StaticResource", required = false)
	private StaticResourceEntity staticResource;

	@Element(name = "NonLinearClickThrough", required = false)
	private NonLinearClickThroughEntity nonLinearClickThrough;

	/**
	 * Inline: NonLinearClickTracking elements are direct children of NonLinear.
	 */
	@ElementList(entry = "NonLinearClickTracking", inline = true, required = false)
	private List<NonLinearClickTrackingEntity> nonLinearClickTracking;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Returns the duration in seconds, e.g. "00:00:10" gives 10. An absent or unparseable value
	 * gives 0.
	 */
	public int getMinSuggestedDuration() {
		return DateHelper.toSeconds(minSuggestedDuration);
	}

	public StaticResourceEntity getStaticResource() {
		return staticResource;
	}

	public NonLinearClickThroughEntity getNonLinearClickThrough() {
		return nonLinearClickThrough;
	}

	public List<NonLinearClickTrackingEntity> getNonLinearClickTracking() {
		// Returns a fresh empty list each time the element is absent, so adding to the result
		// changes nothing stored here.
		return nonLinearClickTracking != null ? nonLinearClickTracking : new ArrayList<NonLinearClickTrackingEntity>();
	}
}
