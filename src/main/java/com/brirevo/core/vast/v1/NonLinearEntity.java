/*
 * Binds a NonLinear element: required width, height, creativeType and resourceType attributes,
 * optional sizing, scaling, duration and API attributes, and optional URL and click elements. Raw
 * strings are kept and mapped onto MediaFormat, ResourceType or seconds only in their getters. A
 * bad value therefore surfaces when the getter is called, not during parsing.
 */
package com.brirevo.core.vast.v1;

import com.brirevo.core.util.DateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Maps to the VAST NonLinear element<br>
 */
public class NonLinearEntity {
    /**
     * Constant names are the MIME types with "/" turned into "_", "-" removed and the result
     * upper-cased; getCreativeType relies on this rule to find them.
     */
    public enum MediaFormat {
        APPLICATION_XSHOCKWAVEFLASH("application/x-shockwave-flash"),
        APPLICATION_XJAVASCRIPT("application/x-javascript"),
        IMAGE_JPEG("image/jpeg"),
        IMAGE_JPG("image/jpg"),
        IMAGE_GIF("image/gif"),
        IMAGE_PNG("image/png");

        private final String name;

        MediaFormat(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }

    public enum ResourceType {
        STATIC("static");

        private final String name;

        ResourceType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static final String AD_TYPE_NONLINEAR = "NONLINEAR";

    private static final String TAG = NonLinearEntity.class.getName();

    @Attribute(name = "width")
    private int width;

    @Attribute(name = "height")
    private int height;

    @Attribute(name = "id", required = false)
    private String id;

    /**
     * Optional int and boolean attributes keep 0 or false when absent, which cannot be told apart
     * from explicit values.
     */
    @Attribute(name = "expandedWidth", required = false)
    private int expandedWidth;

    @Attribute(name = "expandedHeight", required = false)
    private int expandedHeight;

    @Attribute(name = "scalable", required = false)
    private boolean scalable;

    @Attribute(name = "maintainAspectRatio", required = false)
    private boolean maintainAspectRatio;

    /**
     * Stored as text and converted by DateHelper.toSeconds on every getMinSuggestedDuration call.
     */
    @Attribute(name = "minSuggestedDuration", required = false)
    private String minSuggestedDuration;

    @Attribute(name = "apiFramework", required = false)
    private String apiFramework;

    @Attribute
    private String creativeType;

    @Attribute
    private String resourceType;


    @Element(name = "URL", required = false)
    private URLEntity url;


    @Element(name = "NonLinearClickThrough", required = false)
    private NonLinearClickThroughEntity nonLinearClickThrough;

    /**
     * Inline list: NonLinearClickTracking entries appear directly under NonLinear with no wrapper
     * element.
     */
    @ElementList(entry = "NonLinearClickTracking", inline = true, required = false)
    private List<NonLinearClickTrackingEntity> nonLinearClickTracking;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public int getExpandedWidth() {
        return expandedWidth;
    }

    public int getExpandedHeight() {
        return expandedHeight;
    }

    public boolean isScalable() {
        return scalable;
    }

    public boolean isMaintainAspectRatio() {
        return maintainAspectRatio;
    }

    public int getMinSuggestedDuration() {
        return DateHelper.toSeconds(minSuggestedDuration);
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public URLEntity getUrl() {
        return url;
    }

    public NonLinearClickThroughEntity getNonLinearClickThrough() {
        return nonLinearClickThrough;
    }

    public List<NonLinearClickTrackingEntity> getNonLinearClickTracking() {
        return nonLinearClickTracking != null ? nonLinearClickTracking : new ArrayList<>();
    }

    public MediaFormat getCreativeType() {
        // "application/x-shockwave-flash" becomes "application_xshockwaveflash" and then
        // APPLICATION_XSHOCKWAVEFLASH. A type with no constant throws IllegalArgumentException,
        // because nothing here catches it.
        return MediaFormat.valueOf(this.creativeType.replace("/", "_").replace("-", "").toUpperCase(Locale.ENGLISH));
    }

    public ResourceType getResourceType() {
        // Applies the same transformation as getCreativeType, so "static" maps to STATIC, the only
        // constant, and other values throw IllegalArgumentException.
        return ResourceType.valueOf(this.resourceType.replace("/", "_").replace("-", "").toUpperCase(Locale.ENGLISH));
    }
}
