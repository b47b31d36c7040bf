/*
 * Describes one change in a batch update: an operation, a path string naming what to change, and a
 * value. Because the value is typed as Object, its runtime type is whatever the caller or
 * deserializer supplies.
 */
package com.ralnoro.dcsv.rest.dto;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

public class Update {

  private Op _op;
  private String _path;
  private Object _value;

  /**
   * Constructs an empty Update object, used for JSON deserialization
   * 
   */
  public Update() {
    // Do nothing
  }

  /**
   * Stores the arguments exactly as given with no checks, so any of them may be null.
   */
  public Update(Op op, String path, Object value) {
    _op = op;
    _path = path;
    _value = value;
  }

  @XmlAttribute(required = true)
  public Op getOp() {
    return _op;
  }

  public void setOp(Op op) {
    _op = op;
  }

  @XmlAttribute(required = true)
  public String getPath() {
    return _path;
  }

  public void setPath(String path) {
    _path = path;
  }

  @XmlElement(name = "value", required = true)
  public Object getValue() {
    return _value;
  }

  public void setValue(Object value) {
    _value = value;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "Update [_op=" + _op + ", _path=" + _path + ", _value=" + _value + "]";
  }

}
