/*
 * Maps a VideoAdServingTemplate root whose Ad elements sit directly under it, with no wrapper
 * element.
 */
package com.brirevo.core.vast.v1;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="VideoAdServingTemplate")
public class VideoAdServingTemplateEntity {

	@ElementList(entry="Ad", inline=true, required=false)
	private List<AdEntity> ad;
	
	public List<AdEntity> getAds() {
		// When there are no ads this returns a new empty list, so items added to it are not kept.
		return ad != null ? ad : new ArrayList<AdEntity>();
	}
}
