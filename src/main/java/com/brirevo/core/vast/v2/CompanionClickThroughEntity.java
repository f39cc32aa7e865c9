/*
 * Holds the text of a CompanionClickThrough element. getValue trims it and returns an empty string
 * when there is no text.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="CompanionClickThrough")
public class CompanionClickThroughEntity {

	@Text(data=true, required=false, empty="")
	private String value;

	/**
	 * @return the companionClickThrough
	 */
	public String getValue() {
		return value != null ? value.trim() : "";
	}
}
