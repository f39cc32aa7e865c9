/*
 * Maps a Creative element with optional sequence, id and adId attributes. It can hold a Linear, a
 * CompanionAds and a NonLinearAds child, at most one of each. getCreativeType reports a single
 * kind based on which children are present.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Creative")
public class CreativeEntity {
	
	public enum CreativeType {
		LINEAR("Linear"), NONLINEAR("NonLinear"), COMPANIONS("Companions");
		private final String text;
		private CreativeType(String text) {
			this.text = text;
		}
		public String getText() {
			return this.text;
		}
	}

	/**
	 * sequence is kept as text and is not parsed as a number.
	 */
	@Attribute(required=false)
	private String sequence;
	
	@Attribute(required=false)
	private String id;
	
	@Attribute(required=false)
	private String adId;
	
	@Element(name="Linear", required=false)
	private LinearEntity linear = null;
	
	@Element(name="CompanionAds", required=false)
	private CompanionAdsEntity companionAds = null;
	
	@Element(name="NonLinearAds", required=false)
	private NonLinearAdsEntity nonLinearAds = null;
	
	/**
	 * @return the sequence
	 */
	public String getSequence() {
		return sequence;
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * @return the adId
	 */
	public String getAdId() {
		return adId;
	}
	
	/**
	 * @return the linear
	 */
	public LinearEntity getLinear() {
		return linear;
	}
	
	/**
	 * @return the companionAds
	 */
	public CompanionAdsEntity getCompanionAds() {
		return companionAds;
	}
	
	/**
	 * @return the nonLinearAds
	 */
	public NonLinearAdsEntity getNonLinearAds() {
		return nonLinearAds;
	}
	
	/**
	 * Checks Linear first, then CompanionAds, then NonLinearAds. A creative holding both Linear
	 * and CompanionAds therefore reports LINEAR. When none of the three is present the result is
	 * null, so callers must handle that case.
	 */
	public CreativeType getCreativeType() {
		if (this.getLinear() != null) {
			return CreativeType.LINEAR;
		} else if (this.getCompanionAds() != null) {
			return CreativeType.COMPANIONS;
		} else if (this.getNonLinearAds() != null) {
			return CreativeType.NONLINEAR;
		} else {
			return null;
		}
	}
}
