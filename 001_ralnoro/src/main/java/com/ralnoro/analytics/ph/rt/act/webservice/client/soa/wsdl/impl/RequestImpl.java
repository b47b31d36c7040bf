/*
 * Holds a SOAP body as an XmlBeans object, filled at construction from the operation's schema, and
 * lets callers set values at XPath locations before handing the body to a provider. Every update
 * path copies the body, edits the copy and swaps it in only at the end, so an update that throws
 * leaves the earlier body in place. Typed overloads turn values into strings and funnel into the
 * String[] update; the XmlObject and Node forms instead copy an XML fragment into the selected
 * element.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.util.ExtendedISO8601DateTimeFormat;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.Provider;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.schema.SchemaUtils;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.schema.XPathElement;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Operation;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Request;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

public class RequestImpl implements Request {
    private Provider _provider;
    /**
     * Replaced by a new copy on each successful update, so anything holding the old object keeps
     * the old content.
     */
    private XmlObject _soapBody;
    /**
     * The list of settable paths returned by SchemaUtils.buildXml at construction.
     */
    private List<XPathElement> _xpaths = new ArrayList<XPathElement>();
    private static final ExtendedISO8601DateTimeFormat _dateTimeFormatter
            = new ExtendedISO8601DateTimeFormat();

    public RequestImpl(Operation op, Provider provider) {
        _provider = provider;
        init(op);
    }
    
    private void init(Operation op) {
        try {
            _soapBody = XmlObject.Factory.newInstance();

            // When the new empty object's DOM node is a DocumentFragment, the body is re-parsed
            // from that node before the skeleton is built into it.
            if (_soapBody.getDomNode() instanceof DocumentFragment) {
                _soapBody = XmlObject.Factory.parse(_soapBody.getDomNode());
            }

            // buildXml fills the empty body with the operation's message structure and returns the
            // XPaths that describe it.
            _xpaths = SchemaUtils.buildXml(_soapBody, op, true);
        } catch (XmlException e) {
            // Parsing failures are wrapped in the runtime RTDMException, so the constructor
            // declares no checked exception.
            throw new RTDMException(e);
        }
    }
    
    public Response submit() {
        // The current body is passed as is; the provider alone produces the response.
        return _provider.submit(_soapBody);
    }
    
    public void update(String xpath, String data) {
        // A single value is sent as a one-element array, so a null value ends up as a nil element.
        update(xpath, new String[] {data});
    }
    
    public void update(String xpath, String[] data) {
        // Edits go to a copy; the field is reassigned only after every step below succeeds.
        XmlObject soapBody = _soapBody.copy();

        XmlObject[] selections = new XmlObject[0];

        try {
            // An XPath that cannot be evaluated raises a RuntimeException, which is rewrapped as
            // RTDMException.
            selections = soapBody.selectPath(xpath);
        } catch (RuntimeException rte) {
            throw new RTDMException(rte);
        }

        // Exactly one node must match: none and several are both rejected.
        if (selections.length == 0) {
            throw new RTDMException("Xpath expression does not select anything.");
        } else if (selections.length > 1) {
            throw new RTDMException("Xpath expression selects multiple paths which results in ambiguity.");
        }

        XmlObject selection = selections[0];

        XmlCursor cursor = selection.newCursor();
        XmlCursor parentCursor = cursor.newCursor();
        
        try {
            // The selection must sit on an element start token, so a path that selects an
            // attribute or text is refused.
            if (!cursor.isStart()) {
                throw new RTDMException("Xpath expression does not resolve to a valid selection token type.");
            }
            
            // The parent is needed because array values are written as same-named siblings under
            // it.
            if (!parentCursor.toParent()) {
                throw new RTDMException("Xpath selection node does not contain a parent.");
            }

            QName name = cursor.getName();

            XmlCursor emptyCursor = parentCursor.newCursor();
            try {
                // The cursor moves to the first child with the selected element's name, which is
                // the element the extra siblings are inserted before.
                if (!emptyCursor.toChild(name, 0)) {
                    throw new RDMAssertionException("The first element was not added to SOAP body to represent an array parameter.");
                }

                if (data.length == 0) {
                    // An empty array removes that first element, leaving the parent without it.
                    emptyCursor.removeXml();
                } else {
                    int i;
                    // add sibling elements so there is one per array value
                    for (i = 1; i < data.length; i++) {
                        // push and pop return the cursor to the same spot after each insert, so
                        // every new element goes in at that position.
                        emptyCursor.push();
                        emptyCursor.insertElement(name);
                        emptyCursor.pop();
                    }

                    for (i = 0; i < data.length; i++) {
                        // Each value starts again from the parent: for data {"a", "b"}, one
                        // element is inserted, then children 0 and 1 with that name get "a" and
                        // "b".
                        parentCursor.push();
                        if (!parentCursor.toChild(name, i)) {
                            throw new RDMAssertionException("Not enough elements added to SOAP body to represent an array parameter.");
                        }
                        if (data[i] == null) {
                            // A null value marks the element nil instead of setting empty text.
                            parentCursor.getObject().setNil();
                        } else {
                            parentCursor.setTextValue(data[i]);
                        }
                        parentCursor.pop();
                    }
                }
            } finally {
                // Cursors are disposed in finally blocks so they are released even when an
                // exception is thrown above.
                emptyCursor.dispose();
            }
        } finally {
            cursor.dispose();
            parentCursor.dispose();
        }

        validate(soapBody);

        // Only now does the edited copy become the request's body.
        _soapBody = soapBody;
    }

    private String nullProofToString(Object obj) {
        // Serves Short, Integer, Long and Boolean through overload resolution, using their
        // toString forms.
        return (obj == null ? null : obj.toString());
    }
    
    /**
     * Maps infinities to the XML Schema forms "INF" and "-INF"; finite values, and NaN, use
     * Double.toString.
     */
    private String nullProofToString(Double obj) {
        if (obj == null) {
            return null;
        } else if (obj.isInfinite()) {
            // obj is unboxed here, so the comparison is numeric rather than by reference.
            if (obj == Double.NEGATIVE_INFINITY) {
                return "-INF";
            } else {
                return "INF";
            }
        } else {
            return obj.toString();
        }
    }

    private String nullProofToString(Float obj) {
        if (obj == null) {
            return null;
        } else if (obj.isInfinite()) {
            if (obj == Float.NEGATIVE_INFINITY) {
                return "-INF";
            } else {
                return "INF";
            }
        } else {
            return obj.toString();
        }
    }

    private String nullProofToString(Calendar cal) {
        // Calendars are written with the shared ExtendedISO8601DateTimeFormat; a null calendar
        // stays null.
        return (cal == null ? null : _dateTimeFormatter.format(cal));
    }
    
    public void update(String xpath, Short data) {
        update(xpath, nullProofToString(data));
    }
    
    public void update(String xpath, Short[] data) {
        // Each element is converted on its own, so null elements become nil entries while the
        // array keeps its length.
        String[] sArray = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            sArray[i] = nullProofToString(data[i]);
        }
        update(xpath, sArray);
    }
    
    public void update(String xpath, Integer data) {
        update(xpath, nullProofToString(data));
    }
    
    public void update(String xpath, Integer[] data) {
        String[] sArray = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            sArray[i] = nullProofToString(data[i]);
        }
        update(xpath, sArray);
    }
    
    public void update(String xpath, Long data) {
        update(xpath, nullProofToString(data));
    }
    
    public void update(String xpath, Long[] data) {
        String[] sArray = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            sArray[i] = nullProofToString(data[i]);
        }
        update(xpath, sArray);
    }
    
    public void update(String xpath, Float data) {
        update(xpath, nullProofToString(data));
    }
    
    public void update(String xpath, Float[] data) {
        String[] sArray = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            sArray[i] = nullProofToString(data[i]);
        }
        update(xpath, sArray);
    }
    
    public void update(String xpath, Double data) {
        update(xpath, nullProofToString(data));
    }
    
    public void update(String xpath, Double[] data) {
        String[] sArray = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            sArray[i] = nullProofToString(data[i]);
        }
        update(xpath, sArray);
    }
    
    public void update(String xpath, Boolean data) {
        update(xpath, nullProofToString(data));
    }
    
    public void update(String xpath, Boolean[] data) {
        String[] sArray = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            sArray[i] = nullProofToString(data[i]);
        }
        update(xpath, sArray);
    }
    
    public void update(String xpath, Calendar data) {
        update(xpath, nullProofToString(data));
    }
    
    public void update(String xpath, Calendar[] data) {
        // Converts each Calendar with the same formatter as the single-value form.
        String[] dArray = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            dArray[i] = nullProofToString(data[i]);
        }
        update(xpath, dArray);
    }
    
    public void update(String xpath, XmlObject xmlObject) {
        // Works on a copy, like the String[] update, and keeps the same single-match and
        // start-token checks.
        XmlObject soapBody = _soapBody.copy();

        XmlObject[] selections = new XmlObject[0];

        try {
            selections = soapBody.selectPath(xpath);
        } catch (RuntimeException rte) {
            throw new RTDMException(rte);
        }

        if (selections.length == 0) {
            throw new RTDMException("Xpath expression does not select anything.");
        } else if (selections.length > 1) {
            throw new RTDMException("Xpath expression selects multiple paths which results in ambiguity.");
        }

        XmlObject selection = selections[0];

        XmlCursor selCursor = selection.newCursor();
        XmlCursor xmlCursor = xmlObject.newCursor();
        try {
            if (!selCursor.isStart()) {
                throw new RTDMException("Xpath expression does not resolve to a valid selection token type.");
            }

            // Moving to the end token places copied content after the selected element's existing
            // children.
            selCursor.toEndToken();

            // The source cursor moves to its first child, so for a document it is the root element
            // that gets copied, not the document node.
            xmlCursor.toFirstChild();
            // copyXml leaves the source object unchanged and writes a copy at the selection
            // cursor.
            xmlCursor.copyXml(selCursor);
        } finally {
            selCursor.dispose();
            xmlCursor.dispose();
        }

        validate(soapBody);

        _soapBody = soapBody;
    }

    public void update(String xpath, Node data) {
        try {
            // The DOM node is parsed into an XmlObject and handled by the XmlObject form; parse
            // errors become RTDMException.
            XmlObject xmlObject = XmlObject.Factory.parse(data);

            update(xpath, xmlObject);
        } catch (XmlException e) {
            throw new RTDMException(e);
        }
    }

    public List<XPathElement> getXPaths() {
        // Returns the list built at construction; updates do not change it.
        return _xpaths;
    }
    
    private void validate(XmlObject soapBody) {
    }
}
