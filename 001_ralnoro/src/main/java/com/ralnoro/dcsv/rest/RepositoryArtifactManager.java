/*
 * Adapts repository-backed artifacts to the generic artifact manager: subclasses fetch items from
 * the repository, and this class turns the repository's push-style loading into the paged list the
 * base class expects. The repository is taken once at construction, so a manager keeps using the
 * one that was current when it was built.
 */
package com.ralnoro.dcsv.rest;

import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface;
import com.ralnoro.dcsv.rest.dto.Representation;
import com.ralnoro.dcsv.rest.util.AdminAPIRequestInfo;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class RepositoryArtifactManager<T extends Representation, R extends ManagedObjectType> extends ArtifactManager<T, R> {

	private static final Logger _logger = LogManager.getLogger(RepositoryArtifactManager.class);

	private final RDMRepositoryInterface _repository;

	public RepositoryArtifactManager(String collectionName, String collectionMapping, String summaryMediaType, String selfMediaType) {
		super(collectionName, collectionMapping, summaryMediaType, selfMediaType);
		_repository = AdminAPIRequestInfo.getRepository();
	}

	protected abstract R loadOne(RDMRepositoryInterface repository, String name) throws Exception;

	protected abstract void loadAll(RDMRepositoryInterface repository, RDMRepositoryItemCollectionInterface collector, String name) throws Exception;

	protected RDMRepositoryInterface getRepository() {
		return _repository;
	}

	@Override
	protected R loadOne(String name) throws Exception {
		return loadOne(_repository, name);
	}

	@Override
	protected List<T> loadAll(final LongHolder count, final long lStart, final long window_end, final String name, final String displayName) throws Exception {
		final List<T> items = new ArrayList<T>();
		// Collector fed by the subclass loader; the name filter goes to the repository call, while
		// the display name filter and paging window are applied here per item, with index
		// restarting at 0 for each loadAll call.
		RDMRepositoryItemCollectionInterface collector = new RDMRepositoryItemCollectionInterface() {
			private long index = 0;
			@Override
			public boolean add(ManagedObjectType data) {
				if ((displayName == null) || displayName.equals(data.getDisplayName())) {
					if ((index >= lStart) && (index < window_end)) {
						@SuppressWarnings("unchecked")
						R r = (R) data;
						T t = createRepresentation(r);
						items.add(t);
					}
					// Counts all items passing the label filter so the collection reports the
					// total, not the page size.
					count.setValue(++index);
				}
				// Returns true for every item, whether or not it fell inside the window.
				return true;
			}

			@Override
			public boolean contains(RDMSmartType type, String name) {
				return false;
			}
			
		};
		loadAll(_repository, collector, name);
		return items;
	}

}
