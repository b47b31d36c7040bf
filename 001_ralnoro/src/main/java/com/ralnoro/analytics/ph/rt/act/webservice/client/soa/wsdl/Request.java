/*
 * Builds a request message by setting values at XPath locations, then submits it and returns the
 * response. Each value type has a single and an array form for one path, and an XML object can be
 * placed at a path as well. getXPaths lists the paths the request offers for setting.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl;

import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.schema.XPathElement;

import java.util.Calendar;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

public interface Request {
    public Response submit();

    public void update(String xpath, String data);
    public void update(String xpath, String[] data);

    public void update(String xpath, Short data);
    public void update(String xpath, Short[] data);

    public void update(String xpath, Integer data);
    public void update(String xpath, Integer[] data);

    public void update(String xpath, Long data);
    public void update(String xpath, Long[] data);

    public void update(String xpath, Float data);
    public void update(String xpath, Float[] data);

    public void update(String xpath, Double data);
    public void update(String xpath, Double[] data);

    public void update(String xpath, Boolean data);
    public void update(String xpath, Boolean[] data);

    public void update(String xpath, Calendar data);
    public void update(String xpath, Calendar[] data);

    public void update(String xpath, XmlObject xmlObject);

    public List<XPathElement> getXPaths();
}
