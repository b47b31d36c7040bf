/*
 * Serves decision definitions, which are stored as event definitions in the repository, through
 * the shared repository artifact manager. It supplies the single-item and list loaders and the
 * summary conversion, and adds links for the timeout settings. Timeout and timeoutEnabled are read
 * and written as plain text. Reads go through the summary, while writes load the stored event,
 * change or clear the field, and put it back. REST exceptions are passed through unchanged, and
 * any other failure is wrapped as an internal server error.
 */
package com.ralnoro.dcsv.admin;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreOptimisticLockDateChangeException;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositorySelectionCriteria;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.rest.RepositoryArtifactManager;
import com.ralnoro.dcsv.rest.dto.DecisionDefinitionSummary;
import com.ralnoro.dcsv.rest.exceptions.DecisionDefinitionNotFoundException;
import com.ralnoro.dcsv.rest.exceptions.InternalServerException;
import com.ralnoro.dcsv.rest.exceptions.InvalidTimeoutValueSuppliedException;
import com.ralnoro.dcsv.rest.exceptions.RESTException;
import com.ralnoro.dcsv.rest.exceptions.UnableToUpdateTimeoutEnabledException;
import com.ralnoro.dcsv.rest.exceptions.UnableToUpdateTimeoutException;
import com.ralnoro.dcsv.rest.util.AdminAPIRequestInfo;
import com.ralnoro.dcsv.rest.util.LinkFactory;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMethod;

public class DecisionDefinitionManager extends RepositoryArtifactManager<DecisionDefinitionSummary, EventDefinition> {

	private static final Logger _logger = LogManager.getLogger(DecisionDefinitionManager.class);

	public DecisionDefinitionManager(String collectionName, String collectionMapping, String summaryMediaType, String selfMediaType) {
		super(collectionName, collectionMapping, summaryMediaType, selfMediaType);
	}

	@Override
	protected DecisionDefinitionSummary fromJAXB(EventDefinition r) {
		return DecisionDefinitionSummary.fromJAXB(r);
	}

	@Override
	protected EventDefinition loadOne(RDMRepositoryInterface repository, String name) throws Exception {
		return repository.getEvent(name);
	}

	@Override
	protected void loadAll(RDMRepositoryInterface repository, RDMRepositoryItemCollectionInterface collector, String name) throws Exception {
		// Selects only EVENT items with the given name, without related objects; the remaining
		// null arguments leave those criteria unset.
		RDMRepositorySelectionCriteria criteria = new RDMRepositorySelectionCriteria(
			new String[]{name},
			new RDMSmartType[]{RDMSmartType.EVENT},
			null,
			RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_ONLY,
			null,
			null,
			null,
			null,
			null);
		repository.get(collector, criteria);
	}

	@Override
	protected void addLinks(DecisionDefinitionSummary t, Links links, Link selfLink) {
		// Each timeout setting gets a GET and a PUT child link under the item's self link, both in
		// plain text.
		links.add(LinkFactory.createChildLink(selfLink, "timeoutEnabled", RequestMethod.GET, "text/plain"));
		links.add(LinkFactory.createChildLink(selfLink, "timeoutEnabled", RequestMethod.PUT, "text/plain"));
		links.add(LinkFactory.createChildLink(selfLink, "timeout", RequestMethod.GET, "text/plain"));
		links.add(LinkFactory.createChildLink(selfLink, "timeout", RequestMethod.PUT, "text/plain"));
	}

	/**
	 * An unset flag is returned as an empty string and a set flag as "true" or "false"; a missing
	 * definition raises DecisionDefinitionNotFoundException.
	 */
	public String getTimeoutEnabled(String id) throws RESTException {
	    try {
	    	DecisionDefinitionSummary decisionDefinition = getT(id);
			if (decisionDefinition == null) {
				throw new DecisionDefinitionNotFoundException(id);
			}
			final Boolean result = decisionDefinition.getTimeoutEnabled();
	    	if (result == null) {
	    		return "";
	    	} else {
	    		return Boolean.toString(result);
	    	}
        } catch (RESTException e) {
        	throw e;
        } catch (Exception e) {
            throw new InternalServerException(e);
        }
	}

	public void putTimeoutEnabled(final String id, final String timeoutEnabled) throws Exception {
	    if (_logger.isTraceEnabled()) {
	    	_logger.trace("Updating timeoutEnabled for decision definition [" + id + "] with value [" + timeoutEnabled + "]");
	    }
	    try {
	    	// The permission check runs inside the try, so its exception is passed on or wrapped
	    	// by the catch blocks below.
	    	AdminAPIRequestInfo.checkSetTimeoutPermissions();
	    	EventDefinition event = this.loadOne(getRepository(), id);
	    	if (event == null) {
	    		throw new DecisionDefinitionNotFoundException(id);
	    	}

	    	// An empty or null value clears the flag instead of setting it to false.
	    	if (timeoutEnabled == null || timeoutEnabled.isEmpty()) {
	    		event.unsetTimeoutEnabled();
	    	} else {
	    		// Boolean.valueOf gives true only for "true" in any letter case; any other
	    		// non-empty text such as "yes" stores false.
	    		Boolean bVal = Boolean.valueOf(timeoutEnabled);
	    		event.setTimeoutEnabled(bVal);
	    	}
	    	try {
				getRepository().put(event);
		    } catch (ObjectStoreOptimisticLockDateChangeException e) {
		    	throw new UnableToUpdateTimeoutEnabledException(id);
		    }
        } catch (RESTException e) {
        	throw e;
        } catch (Exception e) {
            throw new InternalServerException(e);
        }
	}

	/**
	 * Returns Double.toString of the summary's timeout, for example "1.5", or an empty string when
	 * no timeout is set.
	 */
	public String getTimeout(String id) throws Exception {
	    try {
	    	DecisionDefinitionSummary decisionDefinition = getT(id);
			if (decisionDefinition == null) {
				throw new DecisionDefinitionNotFoundException(id);
			}
			final Double result = decisionDefinition.getTimeout();
	    	if (result == null) {
	    		return "";
	    	} else {
	    		return Double.toString(result);
	    	}
        } catch (RESTException e) {
        	throw e;
        } catch (Exception e) {
            throw new InternalServerException(e);
        }
	}

	public void putTimeout(final String id, final String timeout) throws Exception {
	    if (_logger.isTraceEnabled()) {
	    	_logger.trace("Updating timeout for decision definition [" + id + "] with value [" + timeout + "]");
	    }
	    try {
	    	AdminAPIRequestInfo.checkSetTimeoutPermissions();
	    	EventDefinition event = this.loadOne(getRepository(), id);
	    	if (event == null) {
	    		throw new DecisionDefinitionNotFoundException(id);
	    	}

	    	if (timeout == null || timeout.isEmpty()) {
	    		event.unsetTimeout();
	    	} else {
		    	Double dVal;
		    	try {
		    		// Text that does not parse as a double, such as "abc", raises
		    		// InvalidTimeoutValueSuppliedException, which the outer RESTException catch
		    		// passes on unchanged.
		    		dVal =  Double.parseDouble(timeout);
		    	} catch (NumberFormatException e) {
		    		throw new InvalidTimeoutValueSuppliedException(id,timeout);
		    	}
		    	// The input is multiplied by 1000 and truncated toward zero by longValue: "1.5"
		    	// stores 1500 and "0.0004" stores 0.
		    	dVal = dVal * 1000;
	    		event.setTimeout(dVal.longValue());
	    	}
	    	try {
				getRepository().put(event);
		    } catch (ObjectStoreOptimisticLockDateChangeException e) {
		    	throw new UnableToUpdateTimeoutException(id);
		    }
        } catch (RESTException e) {
        	throw e;
        } catch (Exception e) {
            throw new InternalServerException(e);
        }
	}

}
