/*
 * Parses an XML string with Simple XML into a VideoAdServingTemplateEntity, keeps the result in a
 * field, and checks whether any ad has an inline part. parseVastXml must run before getVast
 * returns anything.
 */
package com.brirevo.core.vast.v1;

import com.brirevo.core.util.VMLog;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class VastXmlManager {

	private static final String TAG = VastXmlManager.class.getName();
	private VideoAdServingTemplateEntity vast;
	
	public void parseVastXml(String xml) {
		Serializer serializer = new Persister();
		try {
			// Non-strict mode skips elements and attributes that have no mapped field. On any
			// error vast keeps its earlier value, which is null if no parse has yet succeeded.
			vast = serializer.read(VideoAdServingTemplateEntity.class, xml, false);
		} catch (Throwable e) {
			VMLog.e(e.getMessage(), e);
		}
	}
	
	public VideoAdServingTemplateEntity getVast() {
		return vast;
	}
	
	public boolean isInline(VideoAdServingTemplateEntity vast) {
		for (AdEntity ad : vast.getAds()) {
			if (ad.getInline() != null) return true;
		}
		return false;
	}
}
