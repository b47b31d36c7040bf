/*
 * Describes one node of a generated message skeleton: its QName path from the root, its schema
 * type and most general ancestor type, whether it is an element or an attribute, and its
 * occurrence limits. getExpression turns the path into a selectPath-style XPath with namespace
 * declarations, and getName returns the node's own local name.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Path to an element or attribute of an XML document, with its schema type and occurrence limits.
 */
public class XPathElement
{
    /**
     * Holds the QName steps from the root to this node; setPath stores the caller's list itself,
     * not a copy.
     */
    private List _path = new ArrayList();
    /**
     * toString prints "anonymous" when this is null.
     */
    private QName _type;
    private QName _derivedType;
    public static final int USAGE_ELEMENT = 0;
    public static final int USAGE_ATTRIBUTE = 1;
    /**
     * Defaults to 0, which is USAGE_ELEMENT, until set.
     */
    private int _usage;
    private int _minOccurs;
    private int _maxOccurs;

    public void setPath(List path)
    {
        _path = path;
    }

    public List getPath()
    {
        return _path;
    }

    public void setType(QName type)
    {
        _type = type;
    }

    public QName getType()
    {
        return _type;
    }

    public void setDerivedType(QName derivedType)
    {
        _derivedType = derivedType;
    }

    public QName getDerivedType()
    {
        return _derivedType;
    }

    public void setUsage(int usage)
    {
        _usage = usage;
    }

    public int getUsage()
    {
        return _usage;
    }

    public void setMinOccurs(int minOccurs)
    {
        _minOccurs = minOccurs;
    }

    public int getMinOccurs()
    {
        return _minOccurs;
    }

    public void setMaxOccurs(int maxOccurs)
    {
        _maxOccurs = maxOccurs;
    }

    public int getMaxOccurs()
    {
        return _maxOccurs;
    }

    @Override
    public String toString()
    {
        // Example: path {urn:a}Op/part with type {urn:t}T prints "[{urn:a}Op/part]{urn:t}T
        // [usage=Element] [minOccurs=1, maxOccurs=1]".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for(Iterator iter = _path.iterator(); iter.hasNext();)
        {
            QName qName = (QName)iter.next();
            sb.append(qName.toString());
            if(iter.hasNext())
                sb.append('/');
        }

        String usage;
        sb.append("]");
        if(_type == null)
            sb.append("anonymous");
        else
            sb.append(_type.toString());
        usage = "Element";
        if(_usage == USAGE_ATTRIBUTE)
            usage = "Attribute";
        sb.append(" [usage=" + usage + "]");
        sb.append((new StringBuilder(" [minOccurs=")).append(_minOccurs).append(", maxOccurs=").append(_maxOccurs).append("]").toString());
        return sb.toString();
    }

    /**
     * Returns the local name of the last path step; an empty path makes get(-1) throw
     * IndexOutOfBoundsException.
     */
    public String getName()
    {
        QName name = (QName)_path.get(_path.size() - 1);
        return name.getLocalPart();
    }

    /**
     * Each distinct non-empty namespace gets a prefix ns1, ns2 and so on in path order and is
     * declared once; unqualified steps stay unprefixed. Example: [{urn:a}Op, part, {urn:a}x] gives
     * "declare namespace ns1='urn:a'; ns1:Op/part/ns1:x". Several declarations are separated by
     * single spaces, and "; " ends the header.
     */
    public String getExpression()
    {
        StringBuilder declareNS = new StringBuilder();
        Map nsMap = new HashMap();
        int counter = 1;
        for(Iterator iter = _path.iterator(); iter.hasNext();)
        {
            QName qName = (QName)iter.next();
            String ns = qName.getNamespaceURI();
            if(ns == null || ns.length() <= 0 || nsMap.get(ns) != null)
                continue;
            String prefix = (new StringBuilder("ns")).append(String.valueOf(counter)).toString();
            nsMap.put(ns, prefix);
            if(counter != 1)
                declareNS.append(" ");
            declareNS.append("declare namespace");
            counter++;
            declareNS.append(" " + prefix + "='" + ns + "'");
        }

        if(declareNS.length() > 0)
            declareNS.append("; ");
        StringBuilder xpath = new StringBuilder();
        for(int pathIndex = 0; pathIndex < _path.size();)
        {
            QName qName = (QName)_path.get(pathIndex);
            if(pathIndex > 0)
                xpath.append("/");
            pathIndex++;
            // For an attribute, the last step is written as @localName without a prefix, even
            // though its namespace was still declared above.
            if(_usage == USAGE_ATTRIBUTE && pathIndex == _path.size())
            {
                xpath.append("@" + qName.getLocalPart());
                continue;
            }
            String ns = qName.getNamespaceURI();
            if(ns != null && ns.length() != 0)
                xpath.append((String)nsMap.get(ns) + ":");
            xpath.append(qName.getLocalPart());
        }

        return declareNS.toString() + xpath.toString();
    }
}
