package com.ralnoro.dcsv.rest.dto;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Root DTO for a batch update: every ID in the selection receives every update, and the failure
 * policy governs what happens when one fails.
 */
@XmlRootElement(name = "batchUpdateRequest")
public class BatchUpdateRequest extends Representation {

  /**
   * Passed to Representation so clients can tell incompatible shapes apart; bump it only when the
   * serialized form stops being readable by old clients.
   */
  private static final int VERSION = 1; // UPDATE THIS WHEN MAKING BACKWARDS-INCOMPATIBLE CHANGES

  private List<String> _selection;
  private List<Update> _updates;
  private FailurePolicy _failurePolicy;

  /**
   * Constructs an empty Batch Update Request, used for JSON deserialization
   * 
   */
  public BatchUpdateRequest() {
    super(VERSION);
  }

  /**
   * Constructs a Batch Update Request
   * 
   */
  public BatchUpdateRequest(List<String> selection, List<Update> updates, FailurePolicy failurePolicy) {
    super(VERSION);
    _selection = selection;
    _updates = updates;
    _failurePolicy = failurePolicy;
  }

  /**
   * @return the managed object IDs of the Selection
   */
  @XmlElementWrapper(name = "selection", required = true)
  @XmlElement(name = "id", required = true)
  public List<String> getSelection() {
    // A JSON body that omits selection leaves this null, so an empty list is substituted; callers
    // can iterate without a null check.
    if (_selection == null) { // protect when accepting JSON as input
      _selection = new ArrayList<String>();
    }
    return _selection;
  }

  public void setSelection(List<String> selection) {
    _selection = selection;
  }

  /**
   * @return a List of Update objects for the batch operation
   */
  @XmlElementWrapper(name = "updates", required = true)
  @XmlElement(name = "update", required = true)
  public List<Update> getUpdates() {
    // Unlike getSelection, this may return null when the request carried no updates.
    return _updates;
  }

  public void setUpdates(List<Update> updates) {
    _updates = updates;
  }

  /**
   * @return the <code>FailurePolicy</code>: one of "abort", "ignore" or "rollback"
   */
  @XmlAttribute(required = false)
  public FailurePolicy getFailurePolicy() {
    // Null when the attribute is absent; the enum limits any given value to abort, ignore or
    // rollback.
    return _failurePolicy;
  }

  public void setFailurePolicy(FailurePolicy failurePolicy) {
    _failurePolicy = failurePolicy;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "BatchUpdateRequest [" + super.toString() + ", _selection=" + _selection + ", _updates="
        + _updates + ", _failurePolicy=" + _failurePolicy + "]";
  }

}
