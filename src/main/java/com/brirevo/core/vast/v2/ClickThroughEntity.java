/*
 * Holds the text of a ClickThrough element. getValue returns it trimmed, or an empty string when
 * there is none.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="ClickThrough")
public class ClickThroughEntity {

	@Text(data=true, required=false, empty="")
	private String value;

	/**
	 * @return the clickThrough
	 */
	public String getValue() {
		return value != null ? value.trim() : "";
	}
}
