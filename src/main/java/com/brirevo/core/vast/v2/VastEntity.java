/*
 * Forms the root of a parsed VAST document: a required version attribute plus any number of Ad
 * elements read as direct children. getAds returns a fresh empty list when there are none.
 */
package com.brirevo.core.vast.v2;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "VAST")
public class VastEntity {

    @ElementList(entry = "Ad", inline = true, required = false)
    private List<AdEntity> ad;

    @Attribute
    private String version;

    public List<AdEntity> getAds() {
        return ad != null ? ad : new ArrayList<AdEntity>();
    }

    public String getVersion() {
        return version;
    }


}
