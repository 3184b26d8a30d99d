// Stand-in for the AdMarvel SDK (an ad service, not rebuilt): the members its callers use.
package com.admarvel.android.ads;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/** Reads the ad XML that the AdMarvel server sends for an SDK network. */
public class AdMarvelXMLReader {
	private final AdMarvelXMLElement parsed = new AdMarvelXMLElement();

	public AdMarvelXMLReader(String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("utf-8"))).getDocumentElement();
		NamedNodeMap attributes = root.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			parsed.getAttributes().put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
	}

	/** The root element. */
	public AdMarvelXMLElement getParsedXMLData() {
		return parsed;
	}
}
