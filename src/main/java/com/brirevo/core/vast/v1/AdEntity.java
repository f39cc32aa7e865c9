/*
 * Binds a VAST Ad element: a required id attribute plus optional InLine and Wrapper children,
 * which the Simple XML parser fills in.
 */
package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps to the VAST ad element
 */
@Root(name = "Ad")
public class AdEntity {
    
    @Attribute
    private String id;
    
    /**
     * Either child may be absent, so getInline or getWrapper can return null.
     */
    @Element(name = "InLine", required = false)
    private InLineEntity inline;
    
    @Element(name = "Wrapper", required = false)
    private WrapperEntity wrapper;
    
    public String getId() {
        return id;
    }
    
    public InLineEntity getInline() {
        return inline;
    }
    
    public WrapperEntity getWrapper() {
        return wrapper;
    }
}
