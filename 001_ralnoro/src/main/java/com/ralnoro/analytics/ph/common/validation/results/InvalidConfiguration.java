/*
 * Base result for configuration-level problems, holding the configuration name and starting a new
 * message parameter list with it.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public abstract class InvalidConfiguration extends ValidationResult {
  
  private static final long serialVersionUID = -3863276131412872515L;
  
  private final String _configurationName;
  
  public String getConfigurationName() {
    return _configurationName;
  }
  
  public InvalidConfiguration(String configurationName) {
    _configurationName = configurationName;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // Built fresh on each call, so subclasses that append to it do not change earlier results.
    List<Object> c = new ArrayList<Object>();
    c.add(_configurationName);
    return c;
  }
  
}
