package com.ralnoro.dcsv.rest.dto;

/**
 * The potential values for failurePolicy when performing batch updates.
 */
public enum FailurePolicy {
  /**
   * The names are the literal wire values abort, ignore and rollback.
   */
  abort, ignore, rollback
}
