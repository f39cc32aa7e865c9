/*
 * Binds a MediaFile element with required delivery, bitrate, width, height and type attributes and
 * a URL child. The raw delivery and type strings are kept and mapped onto Delivery and MediaFormat
 * only when their getters are called.
 */
package com.brirevo.core.vast.v1;

import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps to the VAST MediaFile element<br>
 * Properties:
 * <p>
 * Attribute: delivery, bitrate, width, height, type<br><![CDATA[URL]]><NediaFile>
 */
@Root(name = "MediaFile")
public class MediaFileEntity {

    /**
     * Supported delivery methods
     */
    public enum Delivery {
        PROGRESSIVE("progressive"),
        STREAMING("streaming");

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

    @Attribute(name = "bitrate")
    private int bitrate;

    @Attribute(name = "width")
    private int width;

    @Attribute(name = "height")
    private int height;

    @Attribute(name = "type")
    private String type;


    @Element(name = "URL")
    private URLEntity url;

    /**
     * Upper-casing with Locale.ENGLISH maps "progressive" to PROGRESSIVE; any value other than
     * progressive or streaming, in any case, throws IllegalArgumentException.
     */
    public Delivery getDelivery() {
        return Delivery.valueOf(this.delivery.toUpperCase(Locale.ENGLISH));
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
     * These substring checks run first and are case-sensitive: a type containing "mp4" or "mpeg4"
     * gives VIDEO_MP4, and "3gp", "mkv" and "webm" give their own formats.
     */
    public MediaFormat getType() {
        if (type.contains("mp4") || type.contains("mpeg4")) {
            return MediaFormat.VIDEO_MP4;
        } else if (type.contains("3gp")) {
            return MediaFormat.VIDEO_3GP;
        } else if (type.contains("mkv")) {
            return MediaFormat.VIDEO_XMATROSKA;
        } else if (type.contains("webm")) {
            return MediaFormat.VIDEO_WEBM;
        }
        MediaFormat format = null;
        // Otherwise the type becomes a constant name, so "video/x-ms-wmv" turns into
        // "video_xmswmv" and then VIDEO_XMSWMV. "video/MP4" also reaches VIDEO_MP4 here, because
        // upper-casing comes after the case-sensitive checks.
        String constantName = type.replace("/", "_").replace("-", "");
        try {
            // "video/ogg" yields VIDEO_OGG, which has no constant, so valueOf throws and null is
            // returned.
            format = MediaFormat.valueOf(constantName.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            // unknown format, null is returned
        }
        return format;
    }

    public URLEntity getUrl() {
        return url;
    }
}
