/*
 * Maps a Wrapper ad, which points to another VAST document through its VASTAdTagURI and carries
 * its own impressions, creatives, extensions and error element. Missing lists come back as fresh
 * empty lists, while AdSystem and Error come back null when absent.
 */
package com.brirevo.core.vast.v2;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Wrapper")
public class WrapperEntity {

	@Element(name = "AdSystem", required = false)
	private AdSystemEntity adSystem;

	/**
	 * Unlike its siblings this element is required, so a Wrapper without VASTAdTagURI makes the
	 * whole read fail.
	 */
	@Element(name = "VASTAdTagURI")
	private VastAdTagUriEntity vastAdTagUri;

	@Element(name = "Error", required = false)
	private ErrorEntity error;

	/**
	 * Impressions sit directly under Wrapper, whereas Creatives and Extensions are wrapped in
	 * their own container elements.
	 */
	@ElementList(entry = "Impression", inline = true, required = false)
	private List<ImpressionEntity> impressions;

	@ElementList(name = "Creatives", entry = "Creative", required = false)
	private List<CreativeEntity> creatives;

	@ElementList(name = "Extensions", entry = "Extension", required = false)
	private List<ExtensionEntity> extensions;

	public AdSystemEntity getAdSystem() {
		return adSystem;
	}

	public ErrorEntity getError() {
		return error;
	}

	public List<ImpressionEntity> getImpressions() {
		return impressions != null ? impressions
				: new ArrayList<ImpressionEntity>();
	}

	public List<CreativeEntity> getCreatives() {
		return creatives != null ? creatives : new ArrayList<CreativeEntity>();
	}

	public VastAdTagUriEntity getVastAdTagUri() {
		return vastAdTagUri;
	}

	public List<ExtensionEntity> getExtensions() {
		return extensions != null ? extensions
				: new ArrayList<ExtensionEntity>();
	}
}
