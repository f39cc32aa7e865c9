/*
 * Maps one Tracking element, which pairs a required event-name attribute with the URL to call in
 * its text.
 */
package com.brirevo.core.vast.v2;

import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.convert.Convert;

@Root(name="Tracking")
public class TrackingEntity {

    /**
     * Each constant keeps the camel-case name as it appears in the XML, and its upper-cased form
     * equals the constant name.
     */
    @Convert(EventConverter.class)
    public enum Event {
        CREATIVEVIEW("creativeView"),
        START("start"),
        STOP("stop"),
        FIRSTQUARTILE("firstQuartile"),
        MIDPOINT("midpoint"),
        THIRDQUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        MUTE("mute"),
        UNMUTE("unmute"),
        PAUSE("pause"),
        REWIND("rewind"),
        REPLAY("replay"),
        RESUME("resume"),
        FULLSCREEN("fullscreen"),
        EXITFULLSCREEN("exitFullscreen"),
        EXPAND("expand"),
        COLLAPSE("collapse"),
        ACCEPTINVITATIONLINEAR("acceptInvitationLinear"),
        ACCEPTINVITATION("acceptInvitation"),
        CLOSELINEAR("closeLinear"),
        CLOSE("close"),
        SKIP("skip"),
        PROGRESS("progress");

        private final String text;

        Event(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public TrackingEntity(){
    }

    @Attribute()
    private String event;

    @Text(data = true, required = false, empty = "")
    private String value;

    public TrackingEntity.Event getEvent() {
        // Resolves by upper-casing the attribute rather than comparing against text, e.g.
        // "firstQuartile" gives FIRSTQUARTILE. This works for every listed name, but any other
        // name throws IllegalArgumentException.
        return TrackingEntity.Event.valueOf(event.toUpperCase(Locale.ENGLISH));
    }

    public String getValue() {
        // Trimmed URL, or an empty string when the element has no text.
        return value != null ? value.trim() : "";
    }
}
