package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps to the VAST CustomClick element<br>
 * Text value: Executable Code
 */
@Root(name = "CustomClick")
public class CustomClickEntity {
    
    /**
     * Required executable code text, serialised as a CDATA section.
     */
    @Text(data = true)
    private String value;
    
    public String getValue() {
        return value;
    }
}
