/*
 * Wraps a generic list of items for the REST API, along with an optional name, paging figures
 * (start, limit, count) and an accept string. Every constructor chains back to the no-argument
 * one, so the version from VERSION is always set. Each one then adds the items, the name and the
 * paging values on top.
 */
package com.ralnoro.dcsv.rest.dto;

import edu.umd.cs.findbugs.annotations.Nullable;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(name = "collection")
public class SimpleCollection<T> extends Representation {

  /**
   * Passed up to the Representation constructor. Unlike the other DTOs' private VERSION constants,
   * this one is public, so other code can read the collection version.
   */
  public static final int VERSION = 2;

  private String _name;

  @Nullable
  private List<T> _items;

  @Nullable
  private String _accept;
  @Nullable
  private Long _start;
  @Nullable
  private Integer _limit;
  @Nullable
  private Long _count;

  /** Constructs an empty Representation used by Jax-rs. */
  public SimpleCollection() {
    super(VERSION);
  }

  public SimpleCollection(@Nullable List<T> items) {
    // Chaining through this() is what sets the version. Assigning the fields here without chaining
    // would leave the version at the int default of zero.
    this();
    setItems(items);
  }

  public SimpleCollection(@Nullable List<T> items, String name) {
    this(items);
    setName(name);
  }

  /**
   * @param items
   * @param start
   * @param limit
   * @param count
   * @param accept
   */
  public SimpleCollection(@Nullable List<T> items, @Nullable Long start, @Nullable Integer limit,
      @Nullable Long count, @Nullable String accept) {
    // Chaining to the items constructor sets the version and items but leaves the name null, so
    // getName reports "items".
    this(items);
    _start = start;
    _count = count;
    _limit = limit;
    _accept = accept;
  }

  /**
   * @param items
   * @param start
   * @param limit
   * @param count
   * @param accept
   * @param name
   */
  public SimpleCollection(@Nullable List<T> items, @Nullable Long start, @Nullable Integer limit,
      @Nullable Long count, @Nullable String accept, String name) {
    // Chains through the (items, name) constructor so the name is applied, then sets the paging
    // fields as the nameless variant does.
    this(items, name);
    _start = start;
    _count = count;
    _limit = limit;
    _accept = accept;
  }

  @XmlAttribute(required = true)
  @Nullable
  public String getName() {
    // A name that was never set, or was set to null, reads back as "items", so the required name
    // attribute is never missing on output. toString still shows the raw null.
    return _name == null ? "items" : _name;
  }

  public void setName(@Nullable String name) {
    _name = name;
  }

  @XmlElementWrapper(name = "items")
  @XmlElement(name = "item")
  @Nullable
  public List<T> getItems() {
    return _items;
  }

  public void setItems(@Nullable List<T> items) {
    _items = items;
  }

  @XmlAttribute(required = false)
  @Nullable
  public String getAccept() {
    return _accept;
  }

  public void setAccept(@Nullable String accept) {
    _accept = accept;
  }

  @XmlAttribute(required = false)
  public Long getStart() {
    return _start;
  }

  public void setStart(Long start) {
    _start = start;
  }

  @XmlAttribute(required = false)
  @Nullable
  public Integer getLimit() {
    return _limit;
  }

  public void setLimit(Integer limit) {
    _limit = limit;
  }

  @XmlAttribute(required = false)
  @Nullable
  public Long getCount() {
    return _count;
  }

  public void setCount(@Nullable Long count) {
    _count = count;
  }

  @Override
  public String toString() {
    return "SimpleCollection [" + super.toString() + ", _name=" + _name + ", _items=" + _items
        + ", _accept=" + _accept + ", _start=" + _start + ", _limit=" + _limit + ", _count="
        + _count + "]";
  }
}
