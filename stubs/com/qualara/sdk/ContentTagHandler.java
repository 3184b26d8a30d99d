// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/** Builds the item for a content element (the publisher's own video) from its attributes. */
public class ContentTagHandler {
    AdItem item;

    public ContentTagHandler(BaseSaxHandler parent) {
    }

    public void startParsing(XMLReader reader, String uri, String localName, String qName,
            Attributes attributes) {
        item = new AdItem(attributes.getValue("id"), attributes.getValue("url"),
                attributes.getValue("key"), AdTagHandler.length(attributes)) {
        };
    }
}
