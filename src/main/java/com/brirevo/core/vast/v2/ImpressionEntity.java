/*
 * Maps an Impression element into an optional id attribute and its text. getValue trims the text
 * and returns an empty string when there is none. getId may return null.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="Impression")
public class ImpressionEntity {

	@Attribute(required=false)
	private String id;
	
	@Text(data=true, required=false, empty="")
	private String value;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value != null ? value.trim() : "";
	}
}
