/*
 * Converts between a Tracking element's event attribute and a TrackingEntity.Event constant for
 * Simple XML.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class EventConverter implements Converter<TrackingEntity.Event> {

	private final static String ATTRIBUTE_NAME = "event";
	
	@Override
	public TrackingEntity.Event read(InputNode node) throws Exception {
		// valueOf matches the attribute text against constant names exactly, case included. write
		// instead emits the constant's getText value.
		return TrackingEntity.Event.valueOf(node.getAttribute(EventConverter.ATTRIBUTE_NAME).getValue());
	}

	@Override
	public void write(OutputNode node, TrackingEntity.Event value)
			throws Exception {
		node.setAttribute(EventConverter.ATTRIBUTE_NAME, value.getText());
	}
}
