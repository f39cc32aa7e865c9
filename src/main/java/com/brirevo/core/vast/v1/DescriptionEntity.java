package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps to the VAST Description element<br>
 * Text value: Description - Ad description, e.g. <Description>Description</Description>
 */
@Root(name = "Description")
public class DescriptionEntity {
    
    /**
     * The text is optional, so an empty Description element gives null from getValue.
     */
    @Text(data = true, required = false)
    private String value;
    
    public String getValue() {
        return value;
    }
    
}
