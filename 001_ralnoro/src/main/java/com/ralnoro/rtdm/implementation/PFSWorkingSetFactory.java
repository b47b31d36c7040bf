package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.session.CredentialLookup;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

/**
 * This is an abstract class that encapsulates the basic contract of a 
 * persisted flow step persistence service. It is intend to be inherited by repository-specific
 * code.
 *
 */
public abstract class PFSWorkingSetFactory extends WorkingSetFactory
{
    
    private final WorkingSetLoader _workingSetLoader;

	public PFSWorkingSetFactory(String name, WorkingSetLoader workingSetLoader) {
		super(name);
		_workingSetLoader = workingSetLoader;
	}
	
	@Override
	public WorkingSet getWorkingSet() {
		// Order matters: preLoad seeds the set, the loader fills in dependencies, and credentials
		// are applied last so that system resources brought in by the loader also get them.
		final WorkingSet retVal = this.newWorkingSet();
		preLoad(retVal);
		_workingSetLoader.load(retVal, getRepository());
		getCredentialLookup().updateCredential(retVal.getSystemResources());
		return retVal;
	}
	/**
	 * method to override if more needs to be done before loading the working
	 * set from repository. For example, if a remote flow is needed and should be
	 * loaded into the working set, that can be done here.
	 * @param retVal the working set
	 */
	protected void preLoad(final WorkingSet retVal) {
		
	}
	
	/**
	 * Supplies the repository the loader reads missing items from.
	 */
	protected abstract RDMRepositoryInterface getRepository();
    
	/**
	 * Its updateCredential is applied to the system resources once loading is complete.
	 */
	protected abstract CredentialLookup getCredentialLookup();

}
