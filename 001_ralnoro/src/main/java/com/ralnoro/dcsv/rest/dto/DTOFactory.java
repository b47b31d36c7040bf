package com.ralnoro.dcsv.rest.dto;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.MessageType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;
import com.ralnoro.commons.rest.util.Timestamp;
import com.ralnoro.dcsv.rest.constants.RESTTypes;
import com.ralnoro.dcsv.rest.dto.v1.DecisionDefinitionSummaryV1;
import com.ralnoro.dcsv.rest.dto.v1.DecisionDefinitionV1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.util.UriUtils;

/**
 * A helper class used to bind the JAXB data objects into the DTOs
 * 
 */

public abstract class DTOFactory {

  /**
   * Charset name handed to UriUtils for percent-encoding.
   */
  private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

  private static final Logger _logger = LogManager.getLogger(DTOFactory.class);

  /**
   * Takes a String and returns a String that is safe to pass through the REST API by URI encoding
   * the String
   * 
   * @param input
   * @return the encoded <code>String</code>
   */
  public static String safeString(String input) {
    try {
      // Encodes as a single path segment, so a slash in the input becomes %2F and cannot split the
      // URI; null passes through as null.
      return (input == null) ? null : UriUtils.encodePathSegment(input, UTF8);
    } catch (Exception e) {
      _logger.error("Cannot convert " + input, e); //$NON-NLS-1$
      return null;
    }
  }

  /**
   * Converts a JAXB supplied <code>XMLGregorianCalendar</code> into a standard XML Schema String
   * representation of a Calendar. Return null if XMLCalendar is null.
   * 
   * @param cal
   * @return the String repesentation of the timestamp
   */
  public static String safeTimestamp(XMLGregorianCalendar cal) {
    return (cal == null) ? null : cal.toXMLFormat();
  }

  /**
   * Converts a JAXB supplied <code>XMLGregorianCalendar</code> into a header timestamp
   * representation of a Calendar. Return null if XMLCalendar is null.
   * 
   * @param cal
   * @return the String repesentation of the timestamp
   */
  public static String safeHeaderTimestamp(XMLGregorianCalendar cal) {
    // Converts to epoch milliseconds first, so header output depends only on the instant, not on
    // the calendar's timezone fields.
    return (cal == null) ? null
        : Timestamp.headerTimestamp(cal.toGregorianCalendar().getTimeInMillis());
  }

  /**
   * Converts a long of milliseconds into double of seconds
   * 
   * @param timeoutInMillis
   * @return the double repesentation of the timeout in DTO form
   */
  public static double safeTimeoutInSeconds(long timeoutInMillis) {
    // Floating division keeps fractions: 1500 ms becomes 1.5 s, 250 ms becomes 0.25 s.
    return (timeoutInMillis / 1000.0);
  }

  /**
   * Copies the fields common to all managed objects; the JAXB name becomes the DTO id.
   */
  public static void populate(ManagedObject dto, ManagedObjectType mo) {
    dto.setId(mo.getName());
    dto.setLabel(mo.getDisplayName());
    dto.setDescription(mo.getDescription());
    dto.setCreated(DTOFactory.safeTimestamp(mo.getCreated()));
    dto.setModified(DTOFactory.safeTimestamp(mo.getModified()));
    dto.setLastModifiedBy(mo.getLastModifiedBy());
  }

  public static void populate(DecisionDefinitionSummary dto, EventDefinition eventDefinition) {
    DTOFactory.populate((ManagedObject) dto, eventDefinition);
    // The isSet checks leave the DTO fields null when the source never set them, so they are
    // omitted rather than reported as false or 0.
    if (eventDefinition.isSetTimeoutEnabled()) {
      dto.setTimeoutEnabled(eventDefinition.isTimeoutEnabled());
    }
    if (eventDefinition.isSetTimeout()) {
      dto.setTimeout(DTOFactory.safeTimeoutInSeconds(eventDefinition.getTimeout()));
    }
  }

  /**
   * The V1 summary copies only id, description and the timestamps; label, lastModifiedBy and
   * timeout fields are not mapped.
   */
  public static void populate(DecisionDefinitionSummaryV1 dto, EventDefinition eventDefinition) {
    dto.setDecisionId(eventDefinition.getName());
    dto.setDescription(eventDefinition.getDescription());
    dto.setCreated(DTOFactory.safeTimestamp(eventDefinition.getCreated()));
    dto.setModified(DTOFactory.safeTimestamp(eventDefinition.getModified()));
  }

  public static void populate(DecisionDefinition dto, EventDefinition eventDefinition) {
    // The cast selects the summary overload, so timeout handling is shared with the plain summary.
    DTOFactory.populate((DecisionDefinitionSummary) dto, eventDefinition);
    dto.setInputs(loadParameters(eventDefinition.getRequestMessage()));
    dto.setOutputs(loadParameters(eventDefinition.getReplyMessage()));
  }

  public static void populate(DecisionDefinitionV1 dto, EventDefinition eventDefinition) {
    DTOFactory.populate((DecisionDefinitionSummaryV1) dto, eventDefinition);
    dto.setInputs(loadParameters(eventDefinition.getRequestMessage()));
    dto.setOutputs(loadParameters(eventDefinition.getReplyMessage()));
  }

  /**
   * LinkedHashMap keeps the message's variable order. A repeated variable name keeps its first
   * position but the type of its last occurrence.
   */
  private static Map<String, String> loadParameters(MessageType message) {

    Map<String, String> retVal = new LinkedHashMap<>();

    for (ParameterDefinitionType parameter : message.getVariables()) {
      retVal.put(parameter.getName(),
          RESTTypes.fromDataTypes(parameter.getType(), parameter.isArray()).getRestName());
    }

    return retVal;
  }

  public static void populate(DecisionFlowSummary dto, FlowDefinition flowDefinition) {
    DTOFactory.populate((ManagedObject) dto, flowDefinition);
    dto.setDecisionId(flowDefinition.getEventName());
    // Active is derived from whether the activated field is set, not from its value.
    dto.setActive(flowDefinition.isSetActivated());
  }

  public static void populate(Variable dto, GlobalVariableDefinition globalVariableDefinition) {
    DTOFactory.populate((ManagedObject) dto, globalVariableDefinition);
    dto.setType(RESTTypes
        .fromDataTypes(globalVariableDefinition.getType(), globalVariableDefinition.isArray())
        .getRestName());
    // The value list is passed straight through, so the DTO holds the same list reference.
    dto.setValue(globalVariableDefinition.getValues());
  }

  /**
   * An empty collection gives an empty list, never null.
   */
  public static List<String> extractValidationDetails(Collection<ValidationResult> errors) {

    List<String> retVal = new ArrayList<String>();

    for (ValidationResult result : errors) {
      retVal.add(result.getLocalizedMessage());
    }

    return retVal;
  }
}
