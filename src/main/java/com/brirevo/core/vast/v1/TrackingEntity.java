/*
 * Binds a Tracking element with a required event attribute and a required URL child. The event
 * name is kept as text and mapped onto Event by getEvent; EventConverter writes the Event text
 * values back out.
 */
package com.brirevo.core.vast.v1;

import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Maps to the VAST Tracking element<br>
 * Properties:
 * <p>
 * Attribute: event, e.g. &lt;Tracking event=&quot;start&quot;&gt;
 */
@Root(name = "Tracking")
public class TrackingEntity {

    /**
     * Each constant is its text value upper-cased, for example "exitFullscreen" and
     * EXITFULLSCREEN, which is what lets getEvent and EventConverter find it by name.
     */
    @Convert(EventConverter.class)
    public enum Event {
        CREATIVEVIEW("creativeView"),
        START("start"),
        FIRSTQUARTILE("firstQuartile"),
        MIDPOINT("midpoint"),
        THIRDQUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        MUTE("mute"),
        UNMUTE("unmute"),
        PAUSE("pause"),
        STOP("stop"),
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

    @Attribute
    private String event;

    @Element(name = "URL")
    private URLEntity url;

    public Event getEvent() {
        // Locale.ENGLISH keeps the upper-casing independent of the device locale, which could
        // otherwise map "i" to a different capital. An event name with no constant throws
        // IllegalArgumentException.
        return Event.valueOf(this.event.toUpperCase(Locale.ENGLISH));
    }

    public URLEntity getUrl() {
        return url;
    }
}
