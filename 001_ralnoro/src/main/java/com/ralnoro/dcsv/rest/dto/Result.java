/*
 * Holds the outcome for one ID in a batch update: the ID, a success or failure status, and an
 * error. Which constructor is used fixes the status. The no-argument constructor leaves every
 * field null for a deserializer to fill through the setters.
 */
package com.ralnoro.dcsv.rest.dto;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

public class Result {

  private String _id;
  private Status _status;
  private com.ralnoro.commons.rest.util.Error _error;

  /**
   * Constructs an empty Result object, used for JSON deserialization
   * 
   */
  public Result() {
    // Do nothing
  }

  public Result(String id) {
    _id = id;
    _status = Status.success;
    _error = null;
  }

  /**
   * Choosing this constructor marks the result as a failure, even if the error passed in is null.
   */
  public Result(String id, com.ralnoro.commons.rest.util.Error error) {
    _id = id;
    _status = Status.failure;
    _error = error;
  }

  @XmlAttribute(required = true)
  public String getId() {
    return _id;
  }

  public void setId(String id) {
    _id = id;
  }

  @XmlAttribute(required = true)
  public Status getStatus() {
    return _status;
  }

  public void setStatus(Status status) {
    _status = status;
  }

  @XmlElement(name = "error", required = false)
  public com.ralnoro.commons.rest.util.Error getError() {
    return _error;
  }

  public void setError(com.ralnoro.commons.rest.util.Error error) {
    _error = error;
  }

}
