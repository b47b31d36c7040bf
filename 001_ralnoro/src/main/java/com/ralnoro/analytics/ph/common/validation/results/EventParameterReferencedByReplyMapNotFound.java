/*
 * Reports a reply map entry whose event parameter cannot be found, carrying flow, reply node,
 * event and parameter names; the parent's last argument is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventParameterReferencedByReplyMapNotFound extends InvalidReplyMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  public EventParameterReferencedByReplyMapNotFound(String flowName, String replyNodeName,
      String eventName, String eventParameterName) {
    super(flowName, replyNodeName, eventName, eventParameterName, null);
  }
  
}
