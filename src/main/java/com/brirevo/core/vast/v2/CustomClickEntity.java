/*
 * Holds the text of a CustomClick element. getValue returns it trimmed, or an empty string when
 * there is none.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="CustomClick")
public class CustomClickEntity {

	@Text(data=true, required=false, empty="")
	private String value;

	/**
	 * @return the customClick
	 */
	public String getValue() {
		return value != null ? value.trim() : "";
	}
}
