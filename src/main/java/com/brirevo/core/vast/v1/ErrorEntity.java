package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps to the VAST Error element<br>
 * Text value: Error - Error URL, e.g. <Error><![CDATA[URL]]></Error>
 */
@Root(name = "Error")
public class ErrorEntity {
    
    /**
     * The error URL text is required and serialises as a CDATA section.
     */
    @Text(data = true)
    private String value;
    
    public String getValue() {
        return value;
    }
    
}
