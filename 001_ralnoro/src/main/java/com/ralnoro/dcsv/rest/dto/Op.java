package com.ralnoro.dcsv.rest.dto;

/**
 * The potential operation values for op when performing batch updates.
 */
public enum Op {
  /**
   * replace is the only operation accepted in a batch update.
   */
  replace;
}
