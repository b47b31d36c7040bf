package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

/**
 * WorkingSetLoader specifies an interface for loading a WorkingSet with initial values
 * when given a data source (repository). 
 */
public interface WorkingSetLoader {
	/**
	 * Fill the workingSet with data.
	 * 
	 * @param workingSet  WorkingSet to load
	 * @param repository  Repository - an interface to a the DataSource
	 */
	public void load(WorkingSet workingSet, RDMRepositoryInterface repository) throws RTDMException;
}
