/*
 * Robolectric shadow that answers the three public android.util.Xml.parse overloads with the JDK's
 * SAX parser. Each overload wraps its input in an InputSource and passes it to the private parse.
 * That method builds a new namespace-aware XMLReader on every call and streams the events to the
 * caller's handler.
 */
package sk.dorvaro.ccalc;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * The host's part: Robolectric has no native Expat, so android.util.Xml.parse hands the document
 * to the JDK's SAX parser (declared in robolectric.properties).
 */
@Implements(Xml.class)
public class ShadowSaxXml {

    /**
     * A StringReader reads from memory. Its IOException is turned into an AssertionError because
     * this overload declares only SAXException.
     */
    @Implementation
    public static void parse(String xml, ContentHandler handler) throws SAXException {
        try {
            parse(new InputSource(new StringReader(xml)), handler);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    public static void parse(Reader in, ContentHandler handler) throws IOException, SAXException {
        parse(new InputSource(in), handler);
    }

    @Implementation
    public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
            throws IOException, SAXException {
        InputSource source = new InputSource(in);
        // Xml.Encoding constants use underscores, so UTF_8 becomes "UTF-8" and ISO_8859_1 becomes
        // "ISO-8859-1", the charset names SAX expects.
        source.setEncoding(encoding.name().replace('_', '-'));
        parse(source, handler);
    }

    private static void parse(InputSource source, ContentHandler handler) throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespace awareness on, the handler receives namespace URIs and local names.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            // A parser configuration failure is wrapped in SAXException, so callers see only the
            // declared exception types.
            throw new SAXException(e);
        }
    }
}
