/*
 * Holds the NonLinear entries that sit directly under a non-linear ads element, plus optional
 * tracking events. Both getters substitute a new empty list when nothing was parsed.
 */
package com.brirevo.core.vast.v1;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class NonLinearAdsEntity {

    @ElementList(entry = "NonLinear", inline = true)
    private List<NonLinearEntity> nonLinears = null;

    @ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
    private List<TrackingEntity> trackings;

    public List<NonLinearEntity> getNonLinears() {
        return nonLinears != null ? nonLinears : new ArrayList<>();
    }

    public List<TrackingEntity> getTrackings() {
        return trackings != null ? trackings : new ArrayList<>();
    }

}
