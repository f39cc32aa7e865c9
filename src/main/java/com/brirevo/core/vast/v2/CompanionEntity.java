/*
 * Maps one Companion element into size, id, framework and slot attributes, a static resource,
 * tracking events, a click-through target and click-tracking entries. The numeric attributes are
 * int fields, so a missing one reads as 0, never null. String attributes and single children stay
 * null when they are missing. The two list getters return a new empty list in place of a missing
 * list, so callers can loop without null checks. Items added to that fallback list are not kept.
 */
package com.brirevo.core.vast.v2;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Companion")
public class CompanionEntity {
	
	/**
	 * Defaults to 0 when the attribute is missing, so callers cannot tell a missing width from an
	 * explicit 0.
	 */
	@Attribute(required=false)
	private int width;
	
	@Attribute(required=false)
	private int height;
	
	@Attribute(required=false)
	private String id;
	
	/**
	 * assetWidth, assetHeight, expandedWidth and expandedHeight follow the same rule: 0 when the
	 * attribute is missing.
	 */
	@Attribute(required=false)
	private int assetWidth;
	
	@Attribute(required=false)
	private int assetHeight;
	
	@Attribute(required=false)
	private int expandedWidth;
	
	@Attribute(required=false)
	private int expandedHeight;
	
	@Attribute(required=false)
	private String apiFramework;

	@Attribute(required=false)
	private String adSlotID;
	
	@Element(name="StaticResource", required=false)
	private StaticResourceEntity staticResource;
	
	/**
	 * Tracking entries are wrapped in a TrackingEvents element. The CompanionClickTracking entries
	 * below have no wrapper and sit directly under Companion.
	 */
	@ElementList(name="TrackingEvents", entry="Tracking", required=false)
	private List<TrackingEntity> trackings;
	
	@Element(name="CompanionClickThrough", required=false)
	private CompanionClickThroughEntity companionClickThrough;
	
	@ElementList(entry="CompanionClickTracking", inline=true, required=false)
	private List<CompanionClickTrackingEntity> companionClickTracking;

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @return the staticResource
	 */
	public StaticResourceEntity getStaticResource() {
		return staticResource;
	}

	/**
	 * @return the trackings
	 */
	public List<TrackingEntity> getTrackings() {
		// A new empty list is returned on each call when TrackingEvents was missing.
		return trackings != null ? trackings : new ArrayList<TrackingEntity>();
	}

	/**
	 * @return the companionClickThrough
	 */
	public CompanionClickThroughEntity getCompanionClickThrough() {
		return companionClickThrough;
	}

	/**
	 * @return the companionClickTracking
	 */
	public List<CompanionClickTrackingEntity> getCompanionClickTracking() {
		// Falls back to a new empty list when no CompanionClickTracking entries were present.
		return companionClickTracking != null ? companionClickTracking : new ArrayList<CompanionClickTrackingEntity>();
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the assetWidth
	 */
	public int getAssetWidth() {
		return assetWidth;
	}

	/**
	 * @return the assetHeight
	 */
	public int getAssetHeight() {
		return assetHeight;
	}

	/**
	 * @return the expandedWidth
	 */
	public int getExpandedWidth() {
		return expandedWidth;
	}

	/**
	 * @return the expandedHeight
	 */
	public int getExpandedHeight() {
		return expandedHeight;
	}

	/**
	 * @return the apiFramework
	 */
	public String getApiFramework() {
		return apiFramework;
	}

	/**
	 * @return the adSlotID
	 */
	public String getAdSlotID() {
		return adSlotID;
	}
}
