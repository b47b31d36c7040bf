// Stand-in for the maker's REST commons link list: the ordered links of a representation.
package com.ralnoro.commons.rest.links;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Links implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<Link> links;

    public Links() {
        links = new ArrayList<>();
    }

    public Links(List<Link> links) {
        this.links = new ArrayList<>(links);
    }

    public void add(Link link) {
        links.add(link);
    }

    public List<Link> getLinks() {
        return links;
    }

    @Override
    public String toString() {
        return links.toString();
    }
}
