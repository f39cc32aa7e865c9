/*
 * Binds a VAST InLine element: required AdSystem, AdTitle and Impression entries, plus an optional
 * description, error, video, non-linear ads, companion ads, tracking events and extensions. The
 * list getters never return null. getAdFormat classifies the ad by checking which creative
 * containers were parsed.
 */
package com.brirevo.core.vast.v1;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps to the VAST InLine element<br>
 */
@Root(name = "InLine")
public class InLineEntity {

    /**
     * getText holds the mixed-case label of each format; getAdFormat returns only these constants
     * or null.
     */
    public enum AdFormat {
        LINEAR("Linear"),
        LINEAR_WITH_COMPANION("LinearWithCompanion"),
        COMPANIONS("Companions"),
        NONLINEAR("NonLinear"),
        NONLINEAR_WITH_COMPANION("NonLinearWithCompanion");

        private final String text;

        AdFormat(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private static final String TAG = InLineEntity.class.getName();

    @Element(name = "AdSystem")
    private AdSystemEntity adSystem;

    @Element(name = "AdTitle")
    private AdTitleEntity adTitle;

    @Element(name = "Description", required = false)
    private DescriptionEntity description;

    @Element(name = "Error", required = false)
    private ErrorEntity error;

    /**
     * Inline list, so Impression elements appear directly under InLine. It has no required=false,
     * so the parser treats it as mandatory.
     */
    @ElementList(entry = "Impression", inline = true)
    private List<ImpressionEntity> impressions;

    @Element(name = "Video", required = false)
    private VideoEntity video;

    @Element(name = "NonLinearAds", required = false)
    private NonLinearAdsEntity nonLinearAds;

    @Element(name = "CompanionAds", required = false)
    private CompanionAdsEntity companionAds;

    /**
     * Wrapped list: Tracking entries are read from inside a TrackingEvents element.
     */
    @ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
    private List<TrackingEntity> trackings;

    @ElementList(name = "Extensions", entry = "Extension", required = false)
    private List<ExtensionEntity> extensions;

    public AdSystemEntity getAdSystem() {
        return adSystem;
    }

    public AdTitleEntity getAdTitle() {
        return adTitle;
    }

    public DescriptionEntity getDescription() {
        return description;
    }

    public ErrorEntity getError() {
        return error;
    }

    /**
     * When the list was not parsed, a fresh empty list is returned on each call, so changes to it
     * are not stored.
     */
    public List<ImpressionEntity> getImpressions() {
        return impressions != null ? impressions : new ArrayList<ImpressionEntity>();
    }

    public VideoEntity getVideo() {
        return video;
    }

    public List<TrackingEntity> getTrackings() {
        return trackings != null ? trackings : new ArrayList<TrackingEntity>();
    }

    public List<ExtensionEntity> getExtensions() {
        return extensions != null ? extensions : new ArrayList<ExtensionEntity>();
    }

    public CompanionAdsEntity getCompanionAds() {
        return companionAds;
    }

    /**
     * Video takes precedence, then non-linear ads, then companions; companions only select the
     * WITH_COMPANION variant. For example, video plus non-linears plus two companions gives
     * LINEAR_WITH_COMPANION, and the non-linears are ignored.
     */
    public AdFormat getAdFormat() {
        boolean hasVideo = video != null;
        // A container with no entries counts as absent, because the list size must be above zero.
        boolean hasCompanions = companionAds != null && companionAds.getCompanions() != null && companionAds.getCompanions().size() > 0;
        boolean hasNonLinears = nonLinearAds != null && nonLinearAds.getNonLinears() != null && nonLinearAds.getNonLinears().size() > 0;
        if (hasVideo) {
            if (hasCompanions) {
                return AdFormat.LINEAR_WITH_COMPANION;
            } else {
                return AdFormat.LINEAR;
            }
        } else if (hasNonLinears) {
            if (hasCompanions) {
                return AdFormat.NONLINEAR_WITH_COMPANION;
            } else {
                return AdFormat.NONLINEAR;
            }
        } else if (hasCompanions) {
            return AdFormat.COMPANIONS;
        }
        // Neither video, non-linear entries nor companions were found, so callers must handle a
        // null format.
        return null;
    }

    public NonLinearAdsEntity getNonLinearAds() {
        return nonLinearAds;
    }

}
