package com.ralnoro.dcsv.rest.dto;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * POJO/DTO class representing a Managed Object representation as defined in the API.
 * 
 */
public abstract class ManagedObject extends Representation {

  private String _id;
  private String _label;
  private String _description;
  private String _created;
  private String _modified;
  private String _lastModifiedBy;

  /**
   * Constructs an empty Managed Object Representation, used for JSON deserialization
   * 
   */

  public ManagedObject() {
    // Populating fields is done elsewhere
  }

  /**
   * Constructs an empty Managed Object Representation with a version flag, used for JSON
   * deserialization
   * 
   */

  public ManagedObject(int version) {
    super(version);
    // Populating fields is done elsewhere
  }

  /**
   * Constructs a Managed Object Representation
   * 
   */

  public ManagedObject(int version, String id, String label, String description, String created,
      String modified, String lastModifiedBy) {

    super(version);

    _id = id;
    _label = label;
    _description = description;
    _created = created;
    _modified = modified;
    _lastModifiedBy = lastModifiedBy;

  }

  /**
   * @return the internal name (ID) of the Managed Object (depends on what type of object it is it
   *         really, see the sub objects)
   */
  @XmlAttribute(required = true)
  public String getId() {
    return _id;
  }

  public void setId(String id) {
    _id = id;
  }

  /**
   * @return the user facing name (label) of the Managed Object (depends on what type of object it is
   *         really, see the sub objects)
   */
  @XmlAttribute(required = false)
  public String getLabel() {
    return _label;
  }

  public void setLabel(String label) {
    _label = label;
  }

  /**
   * @return the description of the object, can be null if not set
   */
  @XmlElement(required = false)
  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  /**
   * @return the timestamp of when the object was created, null if it hasn't been set
   */
  @XmlAttribute(required = false)
  public String getCreated() {
    return _created;
  }

  public void setCreated(String created) {
    _created = created;
  }

  /**
   * @return the timestamp of when the object was modified, null if it hasn't been set
   */
  @XmlAttribute(required = false)
  public String getModified() {
    return _modified;
  }

  public void setModified(String modified) {
    _modified = modified;
  }

  /**
   * @return the name of the last modifier to the object, can be null if not set
   */
  @XmlAttribute(required = false)
  public String getLastModifiedBy() {
    return _lastModifiedBy;
  }

  public void setLastModifiedBy(String lastModifiedBy) {
    _lastModifiedBy = lastModifiedBy;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "ManagedObject [" + super.toString() + ", _id=" + _id + ", _label=" + _label
        + ", _description=" + _description + ", _created=" + _created + ", _modified=" + _modified
        + ", _lastModifiedBy=" + _lastModifiedBy + "]";
  }
}
