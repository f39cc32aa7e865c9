package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps to the VAST AdTitle element<br>
 * Text value: AdTitle - Ad Title, e.g. <AdTitle>Ad Title</AdTitle>
 */
@Root(name = "AdTitle")
public class AdTitleEntity {
    
    /**
     * data = true makes the title serialise as a CDATA section.
     */
    @Text(data = true)
    private String value;
    
    public String getValue() {
        return value;
    }
    
}
