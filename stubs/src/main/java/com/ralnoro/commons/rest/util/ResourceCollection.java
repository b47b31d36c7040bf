// Stand-in for the maker's REST commons collection: one page of items with its paging figures and links.
package com.ralnoro.commons.rest.util;

import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;

import java.util.List;

public class ResourceCollection<T> {
    private static final int VERSION = 2;

    private String name;
    private String accept;
    private Long start;
    private Integer limit;
    private Long count;
    private List<T> items;
    private Links links;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAccept() { return accept; }
    public void setAccept(String accept) { this.accept = accept; }
    public Long getStart() { return start; }
    public void setStart(long start) { this.start = start; }
    public Integer getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }
    public Long getCount() { return count; }
    public void setCount(long count) { this.count = count; }
    public List<T> getItems() { return items; }
    public void setItems(List<T> items) { this.items = items; }
    public int getVersion() { return VERSION; }

    public List<Link> getLinks() {
        return links == null ? null : links.getLinks();
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    @Override
    public String toString() {
        return "ResourceCollection [name=" + name + ", start=" + start + ", limit=" + limit + ", count=" + count
            + ", items=" + items + ", links=" + links + "]";
    }
}
