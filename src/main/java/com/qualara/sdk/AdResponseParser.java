/*
 * SAX handler that builds an AdResponse. The adresponse element creates the response. Each ad or
 * content element is passed to its own sub-handler, and when that element ends the sub-handler's
 * item is appended. The result is null until an adresponse element has been seen.
 */
package com.qualara.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class AdResponseParser extends BaseSaxHandler {

    private final AdTagHandler adParser = new AdTagHandler(this);
    private final ContentTagHandler contentParser = new ContentTagHandler(this);

    private AdResponse response;

    @Override
    protected final Object getResult() {
        return this.response;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("adresponse".equals(localName)) {
            this.response = new AdResponse(attributes.getValue("requestId"));
            // A session-url attribute marks the response as indirect and is stored as url. Without
            // it, the plain url attribute is used and directUrl is true. If neither attribute is
            // present, url stays null.
            String value = attributes.getValue("session-url");
            if (value != null) {
                this.response.directUrl = false;
            } else {
                this.response.directUrl = true;
                value = attributes.getValue("url");
            }
            if (value != null) {
                this.response.url = value;
            }
        } else if ("ad".equals(localName)) {
            adParser.startParsing(reader, uri, localName, qName, attributes);
        } else if ("content".equals(localName)) {
            contentParser.startParsing(reader, uri, localName, qName, attributes);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        if ("ad".equals(localName) && this.response != null) {
            this.response.addAd(adParser.item);
        } else if ("content".equals(localName)) {
            this.response.addAd(contentParser.item);
        }
    }

}
