/*
 * Maps a StaticResource element, where the required creativeType attribute gives the MIME type and
 * the text holds the resource URL.
 */
package com.brirevo.core.vast.v2;

import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "StaticResource")
public class StaticResourceEntity {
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

    @Attribute
    private String creativeType;

    @Text(data = true, required = false, empty = "")
    private String value;

    public MediaFormat getCreativeType() {
        // Turns the MIME type into a constant name by replacing "/" with "_", dropping "-" and
        // upper-casing, e.g. "application/x-javascript" gives APPLICATION_XJAVASCRIPT; an unlisted
        // type throws IllegalArgumentException.
        return MediaFormat.valueOf(creativeType.replace("/", "_").replace("-", "").toUpperCase(Locale.ENGLISH));
    }

    public String getValue() {
        // Trimmed with spaces encoded as %20; an absent text gives an empty string.
        return value != null ? value.trim().replace(" ", "%20") : "";
    }

}
