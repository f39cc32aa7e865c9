/*
 * Holds the NonLinear entries and tracking events of a non-linear ads block. Both getters return a
 * fresh empty list when their list is missing, so callers can iterate without null checks.
 */
package com.brirevo.core.vast.v2;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class NonLinearAdsEntity {

    @ElementList(entry = "NonLinear", inline = true)
    private List<NonLinearEntity> nonLinears = null;

    @ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
    private List<TrackingEntity> trackings;

    public List<NonLinearEntity> getNonLinears() {
        return nonLinears != null ? nonLinears : new ArrayList<NonLinearEntity>();
    }

    public List<TrackingEntity> getTrackings() {
        return trackings != null ? trackings : new ArrayList<TrackingEntity>();
    }
}
