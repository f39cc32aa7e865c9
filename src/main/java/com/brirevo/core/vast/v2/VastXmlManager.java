/*
 * Parses a VAST XML string into a VastEntity and reports whether any ad is inline or a wrapper.
 * parseVastXml must run first; until a parse succeeds, getVast returns null and both checks return
 * false.
 */
package com.brirevo.core.vast.v2;

import com.brirevo.core.util.VMLog;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class VastXmlManager {
	private static final String TAG=VastXmlManager.class.getName();
	private VastEntity vast;

	public void parseVastXml(String xml) {
		Serializer serializer = new Persister();
		try {
			// A non-strict read (false) skips unknown elements and attributes instead of failing.
			// Any error is only logged, which leaves vast as it was before the call.
			vast = serializer.read(VastEntity.class, xml, false);

		} catch (Throwable e) {
			VMLog.e(e.getMessage(),e);
		}
	}

	public VastEntity getVast() {
		return vast;
	}

	/**
	 * True as soon as one ad has an Inline part; since isWrapper checks separately, a document
	 * with mixed ads can make both return true.
	 */
	public boolean isInline() {
		if (vast != null) {
			for (AdEntity ad : vast.getAds()) {
				if (ad.getInline() != null) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isWrapper() {
		if (vast != null) {
			for (AdEntity ad : vast.getAds()) {
				if (ad.getWrapper() != null) {
					return true;
				}
			}
		}
		return false;
	}
}
