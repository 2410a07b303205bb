/*
 * Returns the text from the first XML declaration onward, dropping any leading junk. If there is
 * no declaration, it logs an analytics event and throws.
 */
package com.elvaza.cta.utils;

import com.flurry.android.FlurryAgent;

public class XmlHelper {
	
	private static final String INVALID_XML_EVENT_TAG = "<?x from train predictions xml";
	
	public static String trim(final String xml) throws IllegalArgumentException {
		String xmlMetadata = "<?xml";

		int xmlStartIndex = xml.indexOf(xmlMetadata);
		if (xmlStartIndex < 0) {
			FlurryAgent.logEvent(INVALID_XML_EVENT_TAG);
			throw new IllegalArgumentException();
		}

		// Example: "ab<?xml …" has its declaration at index 2, so the result begins at "<?xml".
		return xml.substring(xmlStartIndex);
	}

}
