/*
 * Binds one Companion element: required width and height, optional id, asset, expanded-size,
 * framework and slot attributes, a required Code child, and optional tracking and click elements.
 * Getters return values as parsed, except that each list getter substitutes an empty list when its
 * element is absent.
 */
package com.brirevo.core.vast.v1;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps to the VAST Companion element<br>
 * Properties:
 * <p>
 * Attribute: width;height;id;assetWidth;assetHeight;expandedWidth;expandedHeight;apiFramework;adSlotID
 */
@Root(name = "Companion")
public class CompanionEntity {

    public static final String AD_TYPE_COMPANION = "COMPANION";

    /**
     * Width and height are required attributes, so a Companion without them fails to deserialise.
     */
    @Attribute
    private int width;

    @Attribute
    private int height;

    @Attribute(required = false)
    private String id;

    /**
     * Optional int attributes keep the Java default 0 when missing, which cannot be told apart
     * from an explicit 0.
     */
    @Attribute(required = false)
    private int assetWidth;

    @Attribute(required = false)
    private int assetHeight;

    @Attribute(required = false)
    private int expandedWidth;

    @Attribute(required = false)
    private int expandedHeight;

    @Attribute(required = false)
    private String apiFramework;

    @Attribute(required = false)
    private String adSlotID;

    /**
     * Kept as the raw attribute string and not mapped onto an enum.
     */
    @Attribute(required = false)
    private String resourceType;

    /**
     * Code is mandatory, unlike every other child element here.
     */
    @Element(name = "Code")
    private CodeEntity code;

    @ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
    private List<TrackingEntity> trackings;

    @Element(name = "CompanionClickThrough", required = false)
    private CompanionClickThroughEntity companionClickThrough;

    /**
     * Inline list: CompanionClickTracking entries sit directly under Companion, while Tracking
     * entries are read from inside TrackingEvents.
     */
    @ElementList(entry = "CompanionClickTracking", inline = true, required = false)
    private List<CompanionClickTrackingEntity> companionClickTracking;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public CompanionClickThroughEntity getCompanionClickThrough() {
        return companionClickThrough;
    }

    /**
     * Returns a new empty list when none were parsed, so callers need no null check, but additions
     * to that list are not stored.
     */
    public List<CompanionClickTrackingEntity> getCompanionClickTracking() {
        return companionClickTracking != null ? companionClickTracking : new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public int getAssetWidth() {
        return assetWidth;
    }

    public int getAssetHeight() {
        return assetHeight;
    }

    public int getExpandedWidth() {
        return expandedWidth;
    }

    public int getExpandedHeight() {
        return expandedHeight;
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public String getAdSlotID() {
        return adSlotID;
    }

    public CodeEntity getCode() {
        return code;
    }

    public List<TrackingEntity> getTrackings() {
        return trackings != null ? trackings : new ArrayList<>();
    }

    public String getResourceType() {
        return resourceType;
    }
}
