/*
 * Reads one long-to-date conversion setting, an offset and a calendar field, from a small XML
 * document. It returns the setting as a LongToDateInfo, or null when the document does not define
 * exactly one complete setting.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.config;

import com.ralnoro.analytics.ph.RTDMException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LongToDateConfig extends XPathConfig
{
    private static final Logger _logger = LogManager.getLogger(LongToDateConfig.class);
    private static final String BASE_XPATH = "//longToDate";
    private static final String COLUMN_LONG_TO_DATE_OFFSET_XPATH = "offset/text()";
    private static final String COLUMN_LONG_TO_DATE_FIELD_XPATH = "field/text()";
    private final Document _longToDateDoc;

    public LongToDateConfig(Document longToDateDoc)
    {
	_longToDateDoc = longToDateDoc;
    }

    public LongToDateInfo loadLongToDate(XPathFactory xPathFactory)
    {
	try
	{
	    XPathExpression topEx = createXPathExpression(xPathFactory,
		    BASE_XPATH);

	    XPathExpression longToDateOffsetEx = createXPathExpression(
		    xPathFactory, COLUMN_LONG_TO_DATE_OFFSET_XPATH);
	    XPathExpression longToDateFieldEx = createXPathExpression(
		    xPathFactory, COLUMN_LONG_TO_DATE_FIELD_XPATH);
	    NodeList nodes = (NodeList) topEx.evaluate(_longToDateDoc,
		    XPathConstants.NODESET);
	    // Exactly one longToDate element is required; none, or several at any depth, give null
	    // rather than an error.
	    if (nodes.getLength() != 1)
	    {
		return null;
	    }

	    Node node = nodes.item(0);
	    String offset = readString(node, longToDateOffsetEx);
	    String field = readString(node, longToDateFieldEx);

	    // Both children must be present. For example, an offset without a field yields null, so
	    // the parameter gets no conversion.
	    if ((offset != null) && (field != null))
	    {
		return new LongToDateInfo(offset, field);
	    }
	    else
	    {
		return null;
	    }
	} catch (XPathExpressionException e)
	{
	    // XPath failures become RTDMException, which MethodConfig then extends with parameter and
	    // method context.
	    throw new RTDMException("Cannot extract long to date conversion information.");
	}
    }

}
