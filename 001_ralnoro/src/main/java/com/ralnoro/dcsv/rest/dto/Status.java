package com.ralnoro.dcsv.rest.dto;

/**
 * The potential values for status on the results of a batch update.
 */
public enum Status {
  /**
   * success and failure are the literal values written to Result.status.
   */
  success, failure
}
