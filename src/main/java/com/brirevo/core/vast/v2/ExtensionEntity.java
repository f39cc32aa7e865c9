/*
 * Maps an Extension element into its optional type attribute and its text. Unlike most text
 * holders here, the value is neither trimmed nor given a default, so it can be null.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="Extension")
public class ExtensionEntity {

	@Attribute(required=false)
	private String type;

	@Text(required=false)
	private String value;
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
}
