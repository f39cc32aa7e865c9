/*
 * Converts TrackingEntity.Event to and from a node's event attribute. Reading and writing
 * round-trip: START is written as "start" and read back as START.
 */
package com.brirevo.core.vast.v1;

import java.util.Locale;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Converts the TrackingEntity Event
 */
public class EventConverter implements Converter<TrackingEntity.Event> {

    private static final String ATTRIBUTE_NAME = "event";

    @Override
    public TrackingEntity.Event read(InputNode node) throws Exception {
        // Upper-casing with Locale.ENGLISH turns "firstQuartile" into FIRSTQUARTILE; a value that
        // matches no constant throws IllegalArgumentException.
        return TrackingEntity.Event.valueOf(node.getAttribute(ATTRIBUTE_NAME).getValue().toUpperCase(Locale.ENGLISH));
    }

    @Override
    public void write(OutputNode node, TrackingEntity.Event value) throws Exception {
        node.setAttribute(ATTRIBUTE_NAME, value.getText());
    }
}
