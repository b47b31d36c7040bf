// Stand-in for the maker's REST commons error body: status, product error code, message, details, remediation, links.
package com.ralnoro.commons.rest.util;

import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;

import java.io.Serializable;
import java.util.List;

public class Error implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int VERSION = 2;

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

    public int getHttpStatusCode() { return httpStatusCode; }
    public int getErrorCode() { return errorCode; }
    public String getMessage() { return message; }
    public List<String> getDetails() { return details; }
    public void setDetails(List<String> details) { this.details = details; }
    public String getRemediation() { return remediation; }
    public void setRemediation(String remediation) { this.remediation = remediation; }
    public int getVersion() { return VERSION; }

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
