package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps to the VAST Extension element<br>
 * Properties:
 * <p>
 * Attribute: type, e.g. &lt;Extension type=&quot;autoplay&quot;&gt;
 */
@Root(name = "Extension")
public class ExtensionEntity {
    
    /**
     * Type and text are both optional, so either getter may return null.
     */
    @Attribute(required = false)
    private String type;
    
    @Text(required = false)
    private String value;
    
    public String getType() {
        return type;
    }
    
    public String getValue() {
        return value;
    }
}
