/*
 * Turns an XML description of table columns into a list of VarInfo entries, one for each column
 * element found anywhere in the document. loadTableColumns compiles the relative child expressions
 * once. It then evaluates each of them against every column node, so the name, type, location and
 * optional long-to-date settings all come from that column's own children.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.config;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColumnsConfig extends XPathConfig
{
    private static final Logger _logger = LogManager.getLogger(ColumnsConfig.class);
    /**
     * Matches column elements at any depth; the other paths are relative and are evaluated with a
     * column node as the context.
     */
    private final static String BASE_XPATH = "//column";
    private final static String COLUMN_NAME_XPATH = "name/text()";
    private final static String COLUMN_TYPE_XPATH = "type/text()";
    private final static String COLUMN_LONG_TO_DATE_OFFSET_XPATH = "offset/text()";
    private final static String COLUMN_LONG_TO_DATE_FIELD_XPATH = "field/text()";
    private final static String COLUMN_XPATH_XPATH = "xPath/text()";
    private final Document _tableColumns;

    public ColumnsConfig(Document tableColumns)
    {
	_tableColumns = tableColumns;
    }

    public List<VarInfo> loadTableColumns(XPathFactory xPathFactory)
    {
	try
	{
	    XPathExpression topEx = createXPathExpression(xPathFactory,
		    BASE_XPATH);
	    XPathExpression nameEx = createXPathExpression(xPathFactory,
		    COLUMN_NAME_XPATH);
	    XPathExpression typeEx = createXPathExpression(xPathFactory,
		    COLUMN_TYPE_XPATH);
	    XPathExpression longToDateOffsetEx = createXPathExpression(
		    xPathFactory, COLUMN_LONG_TO_DATE_OFFSET_XPATH);
	    XPathExpression longToDateFieldEx = createXPathExpression(
		    xPathFactory, COLUMN_LONG_TO_DATE_FIELD_XPATH);
	    XPathExpression xPathEx = createXPathExpression(xPathFactory,
		    COLUMN_XPATH_XPATH);
	    NodeList columnNodes = (NodeList) topEx.evaluate(_tableColumns,
		    XPathConstants.NODESET);

	    List<VarInfo> retVal = new ArrayList<VarInfo>(
		    columnNodes.getLength());
	    for (int i = 0; i < columnNodes.getLength(); i++)
	    {
		// Reset for each column so that a conversion from one column never carries over to the
		// next.
		LongToDateInfo longToDate = null;
		Node columnNode = columnNodes.item(i);
		String name = readString(columnNode, nameEx);
		String dataTypeString = readString(columnNode, typeEx);
		String location = readString(columnNode, xPathEx);
		String offset = readString(columnNode, longToDateOffsetEx);
		String field = readString(columnNode, longToDateFieldEx);

		// A long-to-date conversion is kept only when both offset and field are present; a column
		// with just one of them gets none. An unsupported field name makes LongToDateInfo throw
		// IllegalArgumentException, which is not caught here.
		if ((offset != null) && (field != null))
		{
		    longToDate = new LongToDateInfo(offset, field);
		}
		VarInfo varInfo = new VarInfo(name,
			DataTypes.fromValue(dataTypeString), location,
			longToDate);
		retVal.add(varInfo);
		if( _logger.isDebugEnabled())
		{
		    _logger.debug("Created: " + varInfo.toString());
		}
	    }

	    return retVal;
	} catch (XPathExpressionException e)
	{
	    // Any failure to compile or evaluate the fixed expressions is reported as a single
	    // RTDMException for the whole column set.
	    throw new RTDMException("Cannot extract columns information.");
	}
    }

}
