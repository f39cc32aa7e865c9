/*
 * Maps a VAST MediaFile element onto plain fields through Simple XML annotations. The getters turn
 * the raw delivery and type strings into enums only when they are called, so a bad value shows up
 * there and not during parsing. getDelivery throws on an unknown value, while getType returns
 * null.
 */
package com.brirevo.core.vast.v2;

import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "MediaFile")
public class MediaFileEntity {

    public enum Delivery {
        PROGRESSIVE("progressive"), STREAMING("streaming");

        private final String name;

        Delivery(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum MediaFormat {
        VIDEO_MP4("video/mp4"),
        VIDEO_WEBM("video/webm"),
        VIDEO_XFLV("video/x-flv"),
        VIDEO_XMSWMV("video/x-ms-wmv"),
        VIDEO_3GP("video/3gpp"),
        VIDEO_XMATROSKA("video/x-matroska");

        private final String name;

        MediaFormat(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Attribute(name = "delivery")
    private String delivery;

    /**
     * Optional attribute; it stays 0 when the element has no bitrate.
     */
    @Attribute(name = "bitrate", required = false)
    private int bitrate;

    @Attribute(name = "width")
    private int width;

    @Attribute(name = "height")
    private int height;

    @Attribute(name = "type")
    private String type;

    @Text(data = true)
    private String value;

    public MediaFileEntity() {
    }

    public Delivery getDelivery() {
        // Upper-cases with a fixed locale, so "progressive" becomes PROGRESSIVE whatever the
        // device locale is; any other value throws IllegalArgumentException.
        return Delivery.valueOf(delivery.toUpperCase(Locale.ENGLISH));
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Substring checks run first so loose MIME strings still match, e.g. "video/3gpp" contains
     * "3gp" and gives VIDEO_3GP, while the name-based lookup below would produce VIDEO_3GPP and
     * fail.
     */
    public MediaFormat getType() {
        if ((type.contains("mp4")) || (type.contains("mpeg4"))) {
            return MediaFormat.VIDEO_MP4;
        }
        if ((type.contains("3gp"))) {
            return MediaFormat.VIDEO_3GP;
        }
        if ((type.contains("mkv"))) {
            return MediaFormat.VIDEO_XMATROSKA;
        }
        if ((type.contains("webm"))) {
            return MediaFormat.VIDEO_WEBM;
        }
        // e.g. "video/x-flv" -> "VIDEO_XFLV"
        String val = type.replace("/", "_").replace("-", "");
        // An unrecognised type leaves format null instead of throwing, so callers must check the
        // result for null.
        MediaFormat format = null;
        try {
            format = MediaFormat.valueOf(val.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e){}
        return format;
    }

    public String getValue() {
        // Trims the URL and percent-encodes spaces only; every other character is left unchanged.
        return value.trim().replace(" ", "%20");
    }     
}
