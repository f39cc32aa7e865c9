package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps to the VAST Impression element<br>
 * Properties:
 * <p>
 * Attribute: id, e.g. &lt;Impression id=&quot;first&quot;&gt;<br><![CDATA[URL]]><Impression>
 */
@Root(name = "Impression")
public class ImpressionEntity {

    /**
     * The id is optional, e.g. "first", and is null when absent.
     */
    @Attribute(required = false)
    private String id;

    /**
     * Each Impression requires a URL child.
     */
    @Element(name = "URL")
    private URLEntity url;

    public String getId() {
        return id;
    }

    public URLEntity getUrl() {
        return url;
    }
}
