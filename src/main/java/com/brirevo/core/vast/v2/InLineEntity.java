/*
 * Maps an InLine element with required AdSystem, AdTitle and Creatives children, plus an optional
 * description, error, impressions and extensions. List getters return a new empty list when a list
 * is missing. getAdFormat scans the creatives and keeps the last Linear, CompanionAds and
 * NonLinearAds it sees. It then classifies the ad by which of those are present and non-empty,
 * checking linear first, then non-linear, then companions.
 */
package com.brirevo.core.vast.v2;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="InLine")
public class InLineEntity {
	
	public enum AdFormat {
		LINEAR("Linear"), NONLINEAR("NonLinear"), LINEAR_WITH_COMPANION("LinearWithCompanion"), NONLINEAR_WITH_COMPANION("NonLinearWithCompanion"), COMPANIONS("Companions"), LINEAR_SKIPPABLE("LinearSkippable");
		private final String text;
		private AdFormat(String text) {
			this.text = text;
		}
		public String getText() {
			return this.text;
		}
	}
	private final static String TAG = InLineEntity.class.getName();
	
	@Element(name = "AdSystem")
	private AdSystemEntity adSystem;
	
	@Element(name = "AdTitle")
	private AdTitleEntity adTitle;
	
	@Element(name = "Description", required=false)
	private DescriptionEntity description;
	
	@Element(name = "Error", required=false)
	private ErrorEntity error;
	
	/**
	 * Impression entries sit directly under InLine, with no wrapper element.
	 */
	@ElementList(entry = "Impression", inline=true, required=false)
	private List<ImpressionEntity> impressions;
	
	@ElementList(name = "Creatives", entry = "Creative")
	private List<CreativeEntity> creatives;
	
	@ElementList(name = "Extensions", entry = "Extension", required=false)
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

	public List<ImpressionEntity> getImpressions() {
		return impressions != null ? impressions : new ArrayList<ImpressionEntity>();
	}

	public List<CreativeEntity> getCreatives() {
		return creatives != null ? creatives : new ArrayList<CreativeEntity>();
	}

	public List<ExtensionEntity> getExtensions() {
		return extensions != null ? extensions : new ArrayList<ExtensionEntity>();
	}

	public AdFormat getAdFormat() {
		boolean isLinear = false, isNonlinear = false, isCompanions = false;
		LinearEntity linear = null;
		CompanionAdsEntity companionAds = null;
		NonLinearAdsEntity nonLinearAds = null;
		// When several creatives carry the same kind, the last one seen replaces the earlier ones.
		for (CreativeEntity creative : this.creatives) {
			if (creative.getLinear() != null) linear = creative.getLinear();
			if (creative.getCompanionAds() != null) companionAds = creative.getCompanionAds();
			if (creative.getNonLinearAds() != null) nonLinearAds = creative.getNonLinearAds();
		}
		isLinear = (linear != null);
		// A CompanionAds with no Companion entries does not count as companions.
		isCompanions = (companionAds != null && companionAds.getCompanions() != null && companionAds.getCompanions().size() > 0);
		// A NonLinearAds counts only when getNonLinears is non-null and has at least one entry.
		isNonlinear = (nonLinearAds != null && nonLinearAds.getNonLinears() != null && nonLinearAds.getNonLinears().size() > 0);
		
		// Example: a Linear whose getSkipOffset returns 5, plus a CompanionAds with two Companion
		// entries, gives LINEAR_WITH_COMPANION, because companions are checked before the skip
		// offset. Without companions the same Linear gives LINEAR_SKIPPABLE. With an offset of 0
		// it gives LINEAR.
		if (isLinear) {
			if (isCompanions) {
				return AdFormat.LINEAR_WITH_COMPANION;
			} else if (linear.getSkipOffset() > 0) {
				return AdFormat.LINEAR_SKIPPABLE;
			} else {
				return AdFormat.LINEAR;
			}
		} else if (isNonlinear) {
			if (isCompanions) {
				return AdFormat.NONLINEAR_WITH_COMPANION;
			} else {
				return AdFormat.NONLINEAR;
			}
		} else if (isCompanions) {
			return AdFormat.COMPANIONS;
		}
		// null is reached when there is no Linear, no non-empty NonLinearAds and no non-empty
		// CompanionAds, for example when Creatives holds no entries.
		return null;
	}
}
