// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/** Builds a VideoAd from an ad element's attributes. */
public class AdTagHandler {
    AdItem item;

    public AdTagHandler(BaseSaxHandler parent) {
    }

    public void startParsing(XMLReader reader, String uri, String localName, String qName,
            Attributes attributes) {
        VideoAd ad = new VideoAd(attributes.getValue("id"), attributes.getValue("url"),
                attributes.getValue("key"), length(attributes));
        ad.skippable = "true".equals(attributes.getValue("skippable"));
        item = ad;
    }

    /** The length attribute in seconds, 0 when missing. */
    static int length(Attributes attributes) {
        String length = attributes.getValue("length");
        return length == null ? 0 : Integer.parseInt(length);
    }
}
