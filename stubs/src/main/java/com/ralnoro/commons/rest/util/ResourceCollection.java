// Stand-in for the maker's REST commons collection: one page of items with its paging figures and links.
package com.ralnoro.commons.rest.util;

import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlRootElement(name = "collection")
public class ResourceCollection<T> {
    private static final int VERSION = 2;

    private String name;
    private String accept;
    private Long start;
    private Integer limit;
    private Long count;
    private List<T> items;
    private Links links;

    @XmlAttribute public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    @XmlAttribute public String getAccept() { return accept; }
    public void setAccept(String accept) { this.accept = accept; }
    @XmlAttribute public Long getStart() { return start; }
    public void setStart(long start) { this.start = start; }
    @XmlAttribute public Integer getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }
    @XmlAttribute public Long getCount() { return count; }
    public void setCount(long count) { this.count = count; }
    /** In XML each item is written as its own root element, inside items. */
    @XmlAnyElement @XmlJavaTypeAdapter(ItemsAdapter.class)
    public List<T> getItems() { return items; }
    public void setItems(List<T> items) { this.items = items; }
    @XmlAttribute public int getVersion() { return VERSION; }

    @XmlElementWrapper(name = "links")
    @XmlElement(name = "link")
    public List<Link> getLinks() {
        return links == null ? null : links.getLinks();
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    /** Writes the items (JAXB classes the collection's context does not know) through a context of their own classes. */
    static class ItemsAdapter extends XmlAdapter<Element, List<?>> {
        @Override
        public Element marshal(List<?> items) throws Exception {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(document.createElement("items"));
            Marshaller marshaller = JAXBContext.newInstance(items.stream().map(Object::getClass).distinct().toArray(Class[]::new)).createMarshaller();
            for (Object item : items) {
                marshaller.marshal(item, document.getDocumentElement());
            }
            return document.getDocumentElement();
        }

        @Override
        public List<?> unmarshal(Element items) {
            throw new UnsupportedOperationException("A collection is only written as XML");
        }
    }

    @Override
    public String toString() {
        return "ResourceCollection [name=" + name + ", start=" + start + ", limit=" + limit + ", count=" + count
            + ", items=" + items + ", links=" + links + "]";
    }
}
