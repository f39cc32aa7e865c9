package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps to VAST VastAdTagUri element<br>
 * <Wrapper> specific property
 * Text value: VAST AdsTagUri, vastAdsTagUri e.g. <VASTAdTagUri id="third"/><![CDATA[URL]]></VASTAdTagUri>
 */
@Root(name = "VASTAdTagURI")
public class VastAdTagUriEntity {

    @Text(data = false)
    private String value;

    /**
     * Returned untrimmed, unlike URLEntity.getValue, so surrounding whitespace is kept.
     */
    public String getValue() {
        return value;
    }

}
