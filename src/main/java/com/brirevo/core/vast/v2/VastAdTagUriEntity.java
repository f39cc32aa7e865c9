/*
 * Holds the required URI text of a VASTAdTagURI element; getValue returns it trimmed.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "VASTAdTagURI")
public class VastAdTagUriEntity {

	@Text(data = false)
	private String value;

	public VastAdTagUriEntity() {
	}

	public String getValue() {
		return value.trim();
	}
}
