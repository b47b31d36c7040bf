// Stand-in for the maker's REST commons error body: status, product error code, message, details, remediation, links.
package com.ralnoro.commons.rest.util;

import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;

@XmlRootElement(name = "error")
public class Error implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int VERSION = 1;

    private int httpStatusCode;
    private int errorCode;
    private String message;
    private List<String> details;
    private String remediation;
    private Links links;

    /** For JSON and XML readers. */
    protected Error() {
    }

    public Error(int httpStatusCode, int errorCode, String message) {
        this.httpStatusCode = httpStatusCode;
        this.errorCode = errorCode;
        this.message = message;
    }

    @XmlElement public int getHttpStatusCode() { return httpStatusCode; }
    @XmlElement public int getErrorCode() { return errorCode; }
    @XmlElement public String getMessage() { return message; }
    public List<String> getDetails() { return details; }
    public void setDetails(List<String> details) { this.details = details; }
    public String getRemediation() { return remediation; }
    public void setRemediation(String remediation) { this.remediation = remediation; }
    @XmlAttribute public int getVersion() { return VERSION; }

    @XmlElementWrapper(name = "links")
    @XmlElement(name = "link")
    public List<Link> getLinks() {
        return links == null ? null : links.getLinks();
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    @Override
    public String toString() {
        return "Error [httpStatusCode=" + httpStatusCode + ", errorCode=" + errorCode + ", message=" + message
            + ", details=" + details + "]";
    }
}
