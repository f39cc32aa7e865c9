/*
 * Holds the text of a Description element. getValue trims it and returns an empty string in place
 * of null.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="Description")
public class DescriptionEntity {

	@Text(data=true, required=false, empty="")
	private String value;

	/**
	 * @return the description
	 */
	public String getValue() {
		return value != null ? value.trim() : "";
	}
}
