/*
 * Maps an Ad element with a required id attribute and optional InLine and Wrapper children. Each
 * getter returns null when its child is missing, so a caller tells the two kinds apart by which
 * one is non-null.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Ad")
public class AdEntity {

	@Attribute
	private String id;

	@Element(name = "InLine", required=false)
	private InLineEntity inline;
	
	@Element(name = "Wrapper", required=false)
	private WrapperEntity wrapper;
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the inline
	 */
	public InLineEntity getInline() {
		return inline;
	}

	/**
	 * @return the wrapper
	 */
	public WrapperEntity getWrapper() {
		return wrapper;
	}
}
