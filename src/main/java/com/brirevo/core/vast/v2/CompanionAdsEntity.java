/*
 * Maps Companion entries, which sit directly under the element, and an optional required
 * attribute. getRequired turns that attribute into a RequiredType constant, and getCompanions
 * never returns null.
 */
package com.brirevo.core.vast.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Companions")
public class CompanionAdsEntity {
	
	public enum RequiredType {

		/**
		 * getRequired matches these constants by their names, not by the lowercase text stored
		 * here.
		 */
		ALL("all"), ANY("any"), NONE("none");
		private final String text;
		private RequiredType(String text) {
			this.text = text;
		}
		public String getText() {
			return this.text;
		}
	}

	@ElementList(entry="Companion", inline=true, required=false)
	private List<CompanionEntity> companions = null;
	
	@Attribute(required=false)
	private String required;
	
	/**
	 * @return the required type, NONE if not set
	 */
	public RequiredType getRequired() {
		if (this.required != null) {
			// Upper-casing with an English locale keeps the mapping free of locale-specific case
			// rules, so all, Any or NONE map to ALL, ANY and NONE. Any other text makes valueOf
			// throw IllegalArgumentException.
			return RequiredType.valueOf(this.required.toUpperCase(Locale.ENGLISH));
		} else {
			// A missing attribute counts as NONE.
			return RequiredType.NONE;
		}
	}
	/**
	 * @return the companions
	 */
	public List<CompanionEntity> getCompanions() {
		return companions != null ? companions : new ArrayList<CompanionEntity>();
	}
}
