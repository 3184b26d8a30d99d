// Stand-in for the AdMarvel SDK (an ad service, not rebuilt): the members its callers use.
package com.admarvel.android.ads;

import java.util.HashMap;
import java.util.Map;

/** An element of the server's ad XML: its attributes. */
public class AdMarvelXMLElement {
	private final Map<String, String> attributes = new HashMap<String, String>();

	public Map<String, String> getAttributes() {
		return attributes;
	}
}
