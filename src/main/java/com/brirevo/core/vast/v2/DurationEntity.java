/*
 * Holds a Duration element's text, which is required. getValue returns it exactly as read, without
 * trimming.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="Duration")
public class DurationEntity {

	@Text(data=false)
	private String value;

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
}
