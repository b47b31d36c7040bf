/*
 * Tests that XMLMarshallerConfig, built from an XPathFactory and an activity definition, exposes
 * each method's HTTP settings, request and response parameter info, table columns and long-to-date
 * conversions. The orders() fixture supplies one full POST method and a GET method that has no
 * prototype. The first test walks those parameters and fills a clone of the request prototype
 * through an XPath compiled against the config's namespace context. It then checks both
 * conversions and round-trips the config through Java serialization. The second test checks that
 * the constructor rejects a PUT with no prototype, a prototype that is not well-formed XML, and a
 * parameter lacking $Location.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.HttpParameterType;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.ParameterInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An XML-over-HTTP activity's configuration is read from its definition: methods, parameter
 * placement, table columns, long-to-date conversions, and the request prototype whose namespace
 * prefixes the XPath locations use.
 */
class XMLMarshallerConfigTest {
    /**
     * Request prototype. Prefix o is declared on the root, but q is declared only on the qty
     * element. The qty location uses q, so the namespace context built from this document has to
     * pick up nested declarations as well.
     */
    private static final String PROTOTYPE = "<o:order xmlns:o='urn:test:order'><o:item><o:sku>?</o:sku>"
            + "<q:qty xmlns:q='urn:test:qty'>0</q:qty></o:item></o:order>";

    /**
     * Builds a name/value property, the form in which the fixtures pass each $-prefixed setting.
     */
    private static PropertyType property(String name, String value) {
        PropertyType p = new PropertyType();
        p.setName(name);
        p.setValue(value);
        return p;
    }

    /**
     * Builds a scalar parameter whose first two properties are $HttpParameterType and then
     * $Location, in that order. rejectsMethodsItCannotUse relies on that order when it removes
     * index 1 to drop the location. Extra properties such as $TableColumns come after these two.
     */
    private static ParameterDefinitionType parameter(String name, DataTypes type, String httpType, String location,
            PropertyType... more) {
        ParameterDefinitionType p = new ParameterDefinitionType();
        p.setName(name);
        p.setType(type);
        p.setArray(false);
        p.getProperties().add(property("$HttpParameterType", httpType));
        p.getProperties().add(property("$Location", location));
        p.getProperties().addAll(List.of(more));
        return p;
    }

    /**
     * Every method gets the same $RequestURI. $RequestPrototype is added only when a prototype is
     * given, so passing null yields a method with no prototype property at all.
     */
    private static ActivityMethodDefinitionType method(String name, String httpMethod, String prototype) {
        ActivityMethodDefinitionType m = new ActivityMethodDefinitionType();
        m.setName(name);
        m.getProperties().add(property("$HttpMethod", httpMethod));
        m.getProperties().add(property("$RequestURI", "/orders/{id}"));
        if (prototype != null) {
            m.getProperties().add(property("$RequestPrototype", prototype));
        }
        return m;
    }

    private static ActivityDefinition activity(ActivityMethodDefinitionType... methods) {
        ActivityDefinition a = new ActivityDefinition();
        a.setName("Orders");
        a.getMethods().addAll(List.of(methods));
        return a;
    }

    /**
     * Place carries a URI input and a BODY input addressed into the prototype. Its outputs are a
     * TABLE whose second column converts a long counted in seconds from a 1960 offset, and a
     * DATETIME counted in days from the 1970 epoch. Status is a bare GET.
     */
    private static ActivityDefinition orders() {
        ActivityMethodDefinitionType place = method("Place", "POST", PROTOTYPE);
        place.getInputParameters().add(parameter("id", DataTypes.STRING, "URI", "id"));
        place.getInputParameters().add(parameter("qty", DataTypes.INT, "BODY", "/o:order/o:item/q:qty/text()"));
        place.getOutputParameters().add(parameter("lines", DataTypes.TABLE, "BODY", "/o:receipt/o:line/o:sku",
                property("$TableColumns", "<columns><column><name>sku</name><type>String</type><xPath>text()</xPath></column>"
                        + "<column><name>at</name><type>DateTime</type><xPath>../o:at/text()</xPath>"
                        + "<offset>1960-01-01T00:00:00Z</offset><field>SECOND</field></column></columns>")));
        place.getOutputParameters().add(parameter("shipped", DataTypes.DATETIME, "BODY", "/o:receipt/o:shipped/text()",
                property("$LongToDateTime", "<longToDate><offset>1970-01-01T00:00:00Z</offset><field>DAY</field></longToDate>")));
        return activity(place, method("Status", "GET", null));
    }

    @Test
    void readsTheMethodsAndTheirPrototypeNamespaces() throws Exception {
        XMLMarshallerConfig config = new XMLMarshallerConfig(XPathFactory.newInstance(), orders());
        // Both methods are registered, and the GET is accepted even though it carries no request
        // prototype.
        assertEquals(2, config.size());
        assertNull(config.getXMLMethodConfig("Status").getRequestPrototype());

        XMLMethodConfig place = config.getXMLMethodConfig("Place");
        assertEquals("POST", place.getHttpMethod());
        assertEquals("/orders/{id}", place.getRequestUri());
        ParameterInfo id = place.getRequestParameters().get(0);
        assertEquals(HttpParameterType.URI, id.getHttpParameterType());

        // The body location is written with the prototype's prefixes, the inner one included.
        Document request = TCache.cloneDocument(place.getRequestPrototype());
        // The location text is compiled against the config's namespace context. Evaluating it on
        // the clone yields the qty text node, whose value is then replaced with 7 and written out.
        Node qty = (Node) TCache.getExpression(config.getNsContext(), place.getRequestParameters().get(1).getLocation())
                .evaluate(request, XPathConstants.NODE);
        qty.setNodeValue("7");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TCache.documentToStream(request, out);
        Document sent = TCache.parse(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("7", sent.getElementsByTagNameNS("urn:test:qty", "qty").item(0).getTextContent());
        // The prototype itself still reads 0, so the clone is a separate document and a filled
        // request does not alter the prototype used for the next one.
        assertEquals("0", place.getRequestPrototype().getElementsByTagNameNS("urn:test:qty", "qty").item(0).getTextContent());

        ParameterInfo lines = place.getResponseParameters().get(0);
        // One column reaches a parent ("../"), so the tip keeps the row element.
        assertEquals("/o:receipt", lines.getxPathStem());
        // Rows are the o:sku nodes reached from /o:receipt through o:line/o:sku. Evaluated from
        // such a row, ../o:at/text() climbs to the o:line and reads its o:at child.
        assertEquals("o:line/o:sku", lines.getxPathTip());
        // The field element SECOND maps to Calendar.SECOND. The 1960 offset lies 3653 days (ten
        // years, three of them leap) before the epoch, which is -315,619,200,000 ms. Adding
        // -3,000,000,000 s as milliseconds gives the expected instant, and that value is below
        // Integer.MIN_VALUE, so a long input is required.
        assertEquals(Calendar.SECOND, lines.getTableColumns().get(1).getLongToDateInfo().getField());
        // Seconds before the 1960 offset, beyond the int range.
        assertEquals(-315_619_200_000L - 3_000_000_000_000L,
                lines.getTableColumns().get(1).getLongToDateInfo().getCalendar(-3_000_000_000L).getTimeInMillis());
        // With the 1970 offset and the DAY field, an input of 3 becomes 3 × 86,400,000 ms after
        // the epoch.
        assertEquals(3 * 86_400_000L,
                place.getResponseParameters().get(1).getLongToDateInfo().getCalendar(3).getTimeInMillis());

        // A cached activity is serialized: the prototype is parsed again on the other side.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole config, including its methods and namespace context, goes through
        // ObjectOutputStream, so every object it reaches must be Serializable or writeObject
        // fails.
        try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
            oos.writeObject(config);
        }
        XMLMarshallerConfig copy;
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (XMLMarshallerConfig) ois.readObject();
        }
        // The namespace context compares equal after deserialization. The rebuilt prototype's root
        // still binds to urn:test:order.
        assertEquals(config.getNsContext(), copy.getNsContext());
        assertEquals("urn:test:order", copy.getXMLMethodConfig("Place").getRequestPrototype().getDocumentElement().getNamespaceURI());
    }

    @Test
    void rejectsMethodsItCannotUse() {
        RTDMException noPrototype = assertThrows(RTDMException.class,
                () -> new XMLMarshallerConfig(XPathFactory.newInstance(), activity(method("Put", "PUT", null))));
        assertTrue(noPrototype.getMessage().contains("$RequestPrototype"), noPrototype.getMessage());

        RTDMException notXml = assertThrows(RTDMException.class,
                () -> new XMLMarshallerConfig(XPathFactory.newInstance(), activity(method("Post", "POST", "<open>"))));
        assertTrue(notXml.getMessage().contains("request prototype"), notXml.getMessage());

        ActivityMethodDefinitionType noLocation = method("Get", "GET", null);
        ParameterDefinitionType p = parameter("x", DataTypes.INT, "BODY", "/x");
        // Index 1 is the $Location property added by parameter(), which leaves only
        // $HttpParameterType on this output parameter.
        p.getProperties().remove(1);
        noLocation.getOutputParameters().add(p);
        RTDMException missing = assertThrows(RTDMException.class,
                () -> new XMLMarshallerConfig(XPathFactory.newInstance(), activity(noLocation)));
        assertTrue(missing.getMessage().contains("$Location"), missing.getMessage());
    }
}
