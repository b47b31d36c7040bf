package com.ralnoro.dcsv.rest.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.List;

/**
 * Representation is the parent class for all DTOs.
 *
 */
public class Representation {

  // Set by derivative DTOs to distinguish backwards incompatible representation changes
  private int _version;

  /**
   * Links are hidden from Jackson as an object; they are exposed through the List-based getLinks
   * instead.
   */
  @JsonIgnore
  private Links _links;

  public Representation() {
    // Parent method. Do nothing.
  }

  /**
   * @param version
   *          used to indicate a difference for backwards compatibility.
   */
  public Representation( int version ) {
    _version = version;
  }

  /**
   * @return the version of this Managed Object Representation
   */
  @XmlAttribute( required = false )
  public int getVersion() {
    return _version;
  }

  public void setVersion( int version ) {
    _version = version;
  }

  @JsonIgnore
  public Links links() {
    return _links;
  }

  @JsonIgnore
  public void setLinks( Links links ) {
    _links = links;
  }

  @XmlElementWrapper( name = "links" )
  @XmlElement( name = "link" )
  @JsonProperty
  public List<Link> getLinks() {
    // Null when no links are set, so the links element is omitted rather than written empty.
    if ( _links == null ) {
      return null;
    } else {
      return _links.getLinks();
    }
  }

  public void setLinks( List<Link> links ) {
    // Wraps the list in a new Links holder; null clears the links.
    _links = links == null ? null : new Links( links );
  }

  @Override
  public String toString() {
    return "Representation [_version=" + _version + ", _links=" + _links + "]";
  }

}
