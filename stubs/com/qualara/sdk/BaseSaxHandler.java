// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** A SAX handler that parses a document with itself and gives what it built. */
public abstract class BaseSaxHandler extends DefaultHandler {
    protected XMLReader reader;

    protected abstract Object getResult();

    public Object parse(InputStream in) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(this);
        reader.parse(new InputSource(in));
        return getResult();
    }
}
