/*
 * Maps an AdSystem element into its optional version attribute and its text. Neither value is
 * trimmed, and each is null when the XML lacks it.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="AdSystem")
public class AdSystemEntity {
	
	@Attribute(required=false)
	private String version;
	
	@Text(required=false)
	private String value;

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
}
