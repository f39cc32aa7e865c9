/*
 * Maps a Wrapper element of the older template into a VASTAdTagURI child, impressions, an error,
 * creatives and extensions. VASTAdTagURI and the Impression entries are declared required, and
 * every other child may be missing. List getters return a new empty list for a missing list, and
 * single children stay null.
 */
package com.brirevo.core.vast.v1;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Wrapper")
public class WrapperEntity {
	
	@Element(name="AdSystem", required=false)
	private AdSystemEntity adSystem;
	
	@Element(name="VASTAdTagURI")
	private VastAdTagUriEntity vastAdTagUri;
	
	@Element(name="Error", required=false)
	private ErrorEntity error;
	
	/**
	 * Impression entries sit directly under Wrapper, with no wrapper element.
	 */
	@ElementList(entry="Impression", inline=true)
	private List<ImpressionEntity> impressions;
	
	/**
	 * Each Creative entry inside Creatives is mapped to a VideoEntity.
	 */
	@ElementList(name="Creatives", entry="Creative", required=false)
	private List<VideoEntity> creatives;
	
	@ElementList(name="Extensions", entry="Extension", required=false)
	private List<ExtensionEntity> extensions;
	
	/**
	 * @return the adSystem
	 */
	public AdSystemEntity getAdSystem() {
		return adSystem;
	}

	/**
	 * @return the error
	 */
	public ErrorEntity getError() {
		return error;
	}

	/**
	 * @return the impressions
	 */
	public List<ImpressionEntity> getImpressions() {
		return impressions != null ? impressions : new ArrayList<ImpressionEntity>();
	}

	/**
	 * @return the creatives
	 */
	public List<VideoEntity> getCreatives() {
		return creatives != null ? creatives : new ArrayList<VideoEntity>();
	}

	/**
	 * @return the vastAdTagUri
	 */
	public VastAdTagUriEntity getVastAdTagUri() {
		return vastAdTagUri;
	}

	/**
	 * @return the extensions
	 */
	public List<ExtensionEntity> getExtensions() {
		return extensions != null ? extensions : new ArrayList<ExtensionEntity>();
	}
}
