package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps to the VAST AdSystem element<br>
 * Properties:
 * <p>
 * Text value: name, e.g. &lt;AdSystem&gt;AdServer&lt;/AdSystem&gt;
 * Attribute: version, e.g. &lt;AdSystem version=&quot;3.0&quot;&gt;AdServer&lt;/AdSystem&quot;
 */
@Root(name = "AdSystem")
public class AdSystemEntity {
    
    /**
     * Optional, so getVersion returns null when the attribute is absent.
     */
    @Attribute(required = false)
    private String version;
    
    /**
     * The name text is required, unlike version.
     */
    @Text
    private String value;
    
    public String getVersion() {
        return version;
    }
    
    public String getValue() {
        return value;
    }
    
}
