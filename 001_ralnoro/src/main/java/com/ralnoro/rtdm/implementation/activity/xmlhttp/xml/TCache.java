package com.ralnoro.rtdm.implementation.activity.xmlhttp.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Thread cache of the XML tools, none of which may be shared between threads: a namespace-aware
 * document builder, an identity transformer, an XPath with its compiled expressions, and a
 * datatype factory. External DTDs and schemas are never fetched.
 */
public final class TCache {

    /**
     * One instance per thread, built on first use and never removed, so a pooled thread keeps its
     * tools.
     */
    private static final ThreadLocal<TCache> _cache = ThreadLocal.withInitial(TCache::new);

    private final DocumentBuilder _documentBuilder;
    private final Transformer _transformer;
    private final XPath _xPath;
    private final DatatypeFactory _datatypeFactory;
    /**
     * Compiled expressions by namespace context, then by expression text. A compiled expression
     * holds its context, so contexts that are equal by content share one entry.
     */
    private final Map<NamespaceContext, Map<String, XPathExpression>> _expressions = new HashMap<>();

    private TCache() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // An empty string allows no protocol, so external DTDs and schemas are never fetched.
            dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            try {
                // A fully built tree can be read by several threads at once (the request
                // prototypes are), a deferred one expands itself while being read.
                dbf.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
            } catch (ParserConfigurationException e) {
                // a parser without deferred nodes
            }
            _documentBuilder = dbf.newDocumentBuilder();

            TransformerFactory tf = TransformerFactory.newInstance();
            tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            // Without a stylesheet this is the identity transform: the source is copied unchanged.
            _transformer = tf.newTransformer();
            // The encoding matters only when writing to a stream.
            _transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            _xPath = XPathFactory.newInstance().newXPath();
            _datatypeFactory = DatatypeFactory.newInstance();
        } catch (ParserConfigurationException | TransformerConfigurationException | DatatypeConfigurationException e) {
            throw new IllegalStateException("Cannot create the XML tools", e);
        }
    }

    private static TCache get() {
        return _cache.get();
    }

    public static Document parse(String xml) throws SAXException, IOException {
        DocumentBuilder builder = get()._documentBuilder;
        try {
            // A reader supplies characters, so any encoding named in the XML declaration is
            // ignored.
            return builder.parse(new InputSource(new StringReader(xml)));
        } finally {
            // Reset even after a failed parse, so the next parse on this thread starts from the
            // factory's settings.
            builder.reset();
        }
    }

    public static Document parse(InputStream in) throws SAXException, IOException {
        DocumentBuilder builder = get()._documentBuilder;
        try {
            return builder.parse(in);
        } finally {
            builder.reset();
        }
    }

    /**
     * A deep copy of the document; the original is only read.
     */
    public static Document cloneDocument(Document document) throws TransformerException {
        // An empty DOMResult makes the transformer create a new document for the copy.
        DOMResult result = new DOMResult();
        get()._transformer.transform(new DOMSource(document), result);
        return (Document) result.getNode();
    }

    /**
     * Writes the document as UTF-8 XML; the stream is left open.
     */
    public static void documentToStream(Document document, OutputStream out) throws TransformerException {
        get()._transformer.transform(new DOMSource(document), new StreamResult(out));
    }

    /**
     * The expression compiled against the namespace context, compiled once per thread.
     */
    public static XPathExpression getExpression(NamespaceContext nsContext, String expression) throws XPathExpressionException {
        TCache cache = get();
        // A null context is a valid key and gets its own entry.
        Map<String, XPathExpression> byText = cache._expressions.computeIfAbsent(nsContext, k -> new HashMap<>());
        XPathExpression retVal = byText.get(expression);
        if (retVal == null) {
            if (nsContext == null) {
                // Clears a context left by an earlier compile on this thread, which would
                // otherwise apply to this expression.
                cache._xPath.reset();
            } else {
                cache._xPath.setNamespaceContext(nsContext);
            }
            // A syntax error throws here and nothing is cached, so the next call compiles again.
            retVal = cache._xPath.compile(expression);
            // Entries are never removed. The maps belong to one thread, so they need no locking.
            byText.put(expression, retVal);
        }
        return retVal;
    }

    public static DatatypeFactory getDatatypeFactory() {
        return get()._datatypeFactory;
    }
}
