package com.ralnoro.dcsv.rest.dto;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

/**
 * Root DTO reporting a batch update: counts, one Result per selected object, and an error that
 * applies to the whole batch.
 */
@XmlRootElement(name = "batchUpdateResult")
public class BatchUpdateResult extends Representation {

  private static final int VERSION = 1; // UPDATE THIS WHEN MAKING BACKWARDS-INCOMPATIBLE CHANGES

  private String _startTimestamp;
  private String _endTimestamp;
  /**
   * Primitive ints, so an unset count serializes as 0 rather than being omitted.
   */
  private int _successCount;
  private int _failureCount;

  private List<Result> _results;

  /**
   * Fully qualified to avoid a clash with java.lang.Error.
   */
  private com.ralnoro.commons.rest.util.Error _error;

  public BatchUpdateResult() {
    super(VERSION);
  }

  /**
   * @return the timestamp of when the batch update started
   */
  @XmlAttribute(required = false)
  public String getStartTimestamp() {
    return _startTimestamp;
  }

  public void setStartTimestamp(String startTimestamp) {
    _startTimestamp = startTimestamp;
  }

  /**
   * @return the timestamp of when the batch update ended
   */
  @XmlAttribute(required = false)
  public String getEndTimestamp() {
    return _endTimestamp;
  }

  public void setEndTimestamp(String endTimestamp) {
    _endTimestamp = endTimestamp;
  }

  /**
   * @return the results status for number of success
   */
  @XmlAttribute(required = false)
  public int getSuccessCount() {
    return _successCount;
  }

  public void setSuccessCount(int successCount) {
    _successCount = successCount;
  }

  /**
   * @return the results status for the failures
   */
  @XmlAttribute(required = false)
  public int getFailureCount() {
    return _failureCount;
  }

  public void setFailureCount(int failureCount) {
    _failureCount = failureCount;
  }

  /**
   * @return the List of Result objects for each ManagedObject in the Selection
   */
  @XmlElementWrapper(name = "results")
  @XmlElement(name = "result")
  public List<Result> getResults() {
    // Null until set; the results wrapper is not marked required.
    return _results;
  }

  public void setResults(List<Result> results) {
    _results = results;
  }

  @XmlElement(name = "error")
  public com.ralnoro.commons.rest.util.Error getError() {
    return _error;
  }

  public void setError(com.ralnoro.commons.rest.util.Error error) {
    _error = error;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "BatchUpdateResult [" + super.toString() + ", _startTimestamp=" + _startTimestamp
        + ", _endTimestamp=" + _endTimestamp + ", _successCount=" + _successCount
        + ", _failureCount=" + _failureCount + ", _results=" + _results + ", _error=" + _error + "]";
  }

}
