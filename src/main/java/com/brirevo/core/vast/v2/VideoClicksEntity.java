/*
 * Maps a VideoClicks element: an optional ClickThrough plus repeated ClickTracking and CustomClick
 * entries read as direct children. The list getters return fresh empty lists when entries are
 * absent, but getClickThrough may return null.
 */
package com.brirevo.core.vast.v2;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "VideoClicks")
public class VideoClicksEntity {

    @Element(name = "ClickThrough", required = false)
    private ClickThroughEntity clickThrough;

    @ElementList(entry = "ClickTracking", inline = true, required = false)
    private List<ClickTrackingEntity> clickTracking;

    /**
     * CustomClick entries reuse ClickTrackingEntity, so they are read the same way as
     * ClickTracking.
     */
    @ElementList(entry = "CustomClick", inline = true, required = false)
    private List<ClickTrackingEntity> customClick;

    public ClickThroughEntity getClickThrough() {
        return clickThrough;
    }

    public List<ClickTrackingEntity> getClickTracking() {
        return clickTracking != null ? clickTracking : new ArrayList<ClickTrackingEntity>();
    }

    public List<ClickTrackingEntity> getCustomClick() {
        return customClick != null ? customClick : new ArrayList<ClickTrackingEntity>();
    }

}
