// Stand-in for the maker's REST commons link: one hypermedia link (method, rel, uri, href, type) of a representation.
package com.ralnoro.commons.rest.links;

import java.io.Serializable;

public class Link implements Serializable {
    private static final long serialVersionUID = 1L;

    private String method;
    private String rel;
    private String uri;
    private String href;
    private String type;

    /** For JSON and XML readers. */
    public Link() {
    }

    /** A link with the relative URI only; href stays null. */
    public Link(String method, String rel, String uri) {
        this(method, rel, uri, null);
    }

    /** href is the absolute form of uri. */
    public Link(String method, String rel, String uri, String href) {
        this.method = method;
        this.rel = rel;
        this.uri = uri;
        this.href = href;
    }

    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
    public String getRel() { return rel; }
    public void setRel(String rel) { this.rel = rel; }
    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }
    public String getHref() { return href; }
    public void setHref(String href) { this.href = href; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    @Override
    public String toString() {
        return "Link [method=" + method + ", rel=" + rel + ", uri=" + uri + ", href=" + href + ", type=" + type + "]";
    }
}
