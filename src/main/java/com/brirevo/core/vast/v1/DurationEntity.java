package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps to the VAST Duration ent Duration - Time the ad. Format HH:MM:SS e.g. <Duration>00:00:30</Duration>
 */

@Root(name = "Duration")
public class DurationEntity {
    
    /**
     * Kept as the raw HH:MM:SS string; nothing here parses it.
     */
    @Text(data = false)
    private String value;
    
    public String getValue() {
        return value;
    }
}
