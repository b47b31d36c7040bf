/*
 * Checks one string field as a URI, with an optional scheme check, and adds any problem to the
 * shared result collection through factory methods that subclasses supply. check() adds at most
 * one result and returns the original string in every case.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.Utilities;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;

public abstract class URIValidator
  extends Checker<String>
{
  private final String _objectName;
  private final String _fieldName;
  private final String _uri;
  private final String _scheme;

  public URIValidator(Collection<ValidationResult> validationResults, String objectName, String fieldName, String uri,
                      String scheme)
  {
    super(validationResults);
    _objectName = objectName;
    _fieldName = fieldName;
    _uri = uri;
    _scheme = scheme;
  }

  public String check()
  {
    //if location is specified, validate it as a valid URI
    if (Utilities.isEmpty(_uri))
    {
      _validationResults.add(getMissingURI(_objectName, _fieldName));
      return _uri;
    }
    try
    {
        URI uri = new URI(_uri);
        // A null _scheme skips the scheme test. The comparison ignores case, and a URI with no
        // scheme fails it whenever a scheme is required. A mismatch has no parse index, so it is
        // reported at position 1.
        if(_scheme != null && !_scheme.equalsIgnoreCase(uri.getScheme()))
            _validationResults.add(getInvalidURI(_objectName, _fieldName, _uri, 1));
    }
    catch (URISyntaxException e)
    {
      //report the error position offset by one
      _validationResults.add(getInvalidURI(_objectName, _fieldName, _uri, e.getIndex() + 1));
    }

    return _uri;
  }

  protected abstract ValidationResult getMissingURI(String objectName, String fieldName);

  protected abstract ValidationResult getInvalidURI(String objectName, String fieldName, String uri, int uriErrorIndex);

}
