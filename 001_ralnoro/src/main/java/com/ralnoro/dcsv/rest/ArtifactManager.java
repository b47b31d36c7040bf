package com.ralnoro.dcsv.rest;

import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.commons.rest.util.ResourceCollection;
import com.ralnoro.dcsv.rest.dto.DTOFactory;
import com.ralnoro.dcsv.rest.dto.Representation;
import com.ralnoro.dcsv.rest.util.LinkFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ArtifactManager<T extends Representation, R extends ManagedObjectType> {

	protected static final class LongHolder {
		private long _value;

		public long getValue() {
			return _value;
		}

		public void setValue(long value) {
			_value = value;
		}
	}

	/**
	 * Used when the caller passes no start or limit; the pagination links also receive these
	 * defaults.
	 */
	private static final long START_DEFAULT = 0;

	private static final long LIMIT_DEFAULT = 10;

	private static final Logger _logger = LogManager.getLogger(ArtifactManager.class);

	private final String _collectionName;
	
	private final String _collectionMapping;

	private final String _summaryMediaType;

	private final String _selfMediaType;

	public ArtifactManager(String collectionName, String collectionMapping, String summaryMediaType, String selfMediaType) {
		_collectionName = collectionName;
		_collectionMapping = collectionMapping;
		_summaryMediaType = summaryMediaType;
		_selfMediaType = selfMediaType;
	}

	protected abstract T fromJAXB(R jaxb);

	protected abstract R loadOne(String name) throws Exception;

	protected abstract List<T> loadAll(final LongHolder count, final long lStart, final long window_end, final String name, final String displayName) throws Exception;

	/**
	 * Contributes artifact-specific links to the decision links response.
	 *
	 * @param t
	 *            The representation of the artifact in the collection.
	 * @param links
	 *            The links to contribute to.
	 * @param selfLink
	 *            The self link to ensure provision.
	 */
	protected void addLinks(T t, Links links, Link selfLink) {
		// Child implementations can override this for additional behavior.
	}

	/**
	 * Contributes artifact-specific statistics, links, and parameters to the collection.
	 *
	 * @param c
	 *            The collection of artifact definitions.
	 * @param links
	 *            The links to contribute to.
	 * @param parameters
	 *            The parameters to contribute to.
	 */
	protected void addLinks(ResourceCollection<T> c, Links links, Map<String, Object> parameters) {
		// Simply ignore for now.
	}

	protected void addCollectionParameters(Map<String,Object> parameters) {
		// Child implementations can override this for additional behavior.
	}
	
    protected T createRepresentation(R r) {
        // A null source yields null, so getT returns null for an unknown id.
        if (r == null) {
            return null;
        }
        T retVal = fromJAXB(r);
        Links links = new Links();
        retVal.setLinks(links);

        // Always add the self-link:
        Link selfLink = buildSelfLink(r.getName());
        links.add(selfLink);

        // Add all links:
        addLinks(retVal, links, selfLink);

        // Return collection item with links:
        if (_logger.isTraceEnabled()) {
            _logger.trace("Created representation: " + retVal);
        }
        return retVal;
    }

	protected Link buildSelfLink(String id) {
		return LinkFactory.createSelfLink(_collectionMapping, DTOFactory.safeString(id), _selfMediaType);
	}

	protected Link buildSelfSummaryLink(String id) {
		return LinkFactory.createSelfLink(_collectionMapping, DTOFactory.safeString(id), _summaryMediaType);
	}

	protected Map<String,Object> getCollectionParameters(String name, final String displayName) {
		// LinkedHashMap keeps name before label in the query parameters of the pagination links.
		Map<String,Object> retVal = new LinkedHashMap<>();
		if (name != null) {
			retVal.put("name", name);
		}
		if (displayName != null) {
			retVal.put("label", displayName);
		}
		addCollectionParameters(retVal);
		return retVal;
	}

    public T getT(String id) throws Exception {
        T retVal = null;
        // Attempt to load from the event repository for the represented type:
        R r = loadOne(id);
        retVal = createRepresentation(r);
        return retVal;
    }

    public ResourceCollection<T> getTs(Long start, Long limit, String name, final String displayName) throws Exception {
        // Compute start/limit and add them to the collection object:
        ResourceCollection<T> retVal = new ResourceCollection<>();
        retVal.setName(_collectionName);
        retVal.setAccept(_summaryMediaType);
        long lStart = (start == null) ? START_DEFAULT : start.longValue();
        long lLimit = (limit == null) ? LIMIT_DEFAULT : limit.longValue();
        // Exclusive end of the page; e.g. start 20 and limit 10 give 30. A very large limit can
        // make this sum overflow.
        long window_end = lStart + lLimit;
        retVal.setStart(lStart);
        // The limit is narrowed to int for the collection, while the long value is still used for
        // the window.
        retVal.setLimit((int) lLimit);
        // Attempt to load from the event repository for the represented types:
        LongHolder count = new LongHolder();
        List<T> items = loadAll(count, lStart, window_end, name, displayName);
        retVal.setItems(items);
        // Read after loadAll has run, because the loader fills count as a side effect.
        retVal.setCount(count.getValue());
        // Add links:
        Links links = new Links();
        retVal.setLinks(links);
        Map<String, Object> collectionParameters = getCollectionParameters(name, displayName);
        // The caller's raw start and limit are passed, possibly null, next to the defaults used to
        // fill them.
        LinkFactory.addPaginationLinks(links, collectionParameters, _collectionMapping, START_DEFAULT, LIMIT_DEFAULT, start, limit, count.getValue());

        addLinks(retVal, links, collectionParameters);
        if (_logger.isTraceEnabled()) {
            _logger.trace("Created collection: " + retVal);
        }
        return retVal;
    }
}
