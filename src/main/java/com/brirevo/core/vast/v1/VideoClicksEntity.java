/*
 * Maps a VideoClicks element into an optional ClickThrough child and two lists. The ClickTracking
 * and CustomClick entries sit directly under the element.
 */
package com.brirevo.core.vast.v1;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="VideoClicks")
public class VideoClicksEntity {

	@ElementList(entry="ClickTracking", inline=true, required=false)
	private List<ClickTrackingEntity> clickTracking;
	
	@Element(name="ClickThrough", required=false)
	private ClickThroughEntity clickThrough;
	
	/**
	 * CustomClick entries are mapped to the same type as ClickTracking entries.
	 */
	@ElementList(entry="CustomClick", inline=true, required=false)
	private List<ClickTrackingEntity> customClick;
	
	/**
	 * @return the clickThrough
	 */
	public ClickThroughEntity getClickThrough() {
		return clickThrough;
	}

	/**
	 * @return the clickTracking
	 */
	public List<ClickTrackingEntity> getClickTracking() {
		// A missing list gives a new empty list on each call, so callers can loop over it without
		// a null check.
		return clickTracking != null ? clickTracking : new ArrayList<ClickTrackingEntity>();
	}
	
	/**
	 * @return the customClick
	 */
	public List<ClickTrackingEntity> getCustomClick() {
		return customClick != null ? customClick : new ArrayList<ClickTrackingEntity>();
	}
}
