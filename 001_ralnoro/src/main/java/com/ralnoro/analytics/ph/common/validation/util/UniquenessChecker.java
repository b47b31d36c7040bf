/*
 * Looks up objects through an ObjectHome and reports a non-uniqueness result when more than one is
 * found. It returns the first match so that callers can keep validating it.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;

abstract class UniquenessChecker<V>
  extends Checker<V>
{
  protected final ObjectHome<? extends V> _uniqueHome;
  protected final String _name;

  public UniquenessChecker(Collection<ValidationResult> validationResults, ObjectHome<? extends V> uniqueHome,
                           String name)
  {
    super(validationResults);
    _uniqueHome = uniqueHome;
    _name = name;
  }

  public V check()
  {
    V obj = null;
    // With no name or no home, nothing is searched, no result is added and null is returned.
    if (_name != null && _uniqueHome != null)
    {
      Collection<? extends V> elements = _uniqueHome.find();
      if (elements.size() > 1)
      {
        // A single result is added for any number of duplicates. The first element is still
        // returned below.
        _validationResults.add(getObjectNotUnique(_name));
      }
      // Returns the first element found, or null when none is found.
      if (!elements.isEmpty())
      {
        obj = elements.iterator().next();
      }
    }

    return obj;
  } 

  protected abstract ValidationResult getObjectNotUnique(String name);
}
