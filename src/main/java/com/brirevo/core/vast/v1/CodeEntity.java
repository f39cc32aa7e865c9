package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps to the VAST Code element<br>
 * Text value: Executable Code
 */
@Root(name = "Code")
public class CodeEntity {
    
    /**
     * The code text is required and serialises as a CDATA section.
     */
    @Text(data = true)
    private String value;
    
    public String getValue() {
        return value;
    }
}
