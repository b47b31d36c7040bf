/*
 * Holds the repository and credential lookup that PFSWorkingSetFactory.getWorkingSet asks for: its
 * loader fills each new working set from this repository, and then this lookup updates credentials
 * on the set's system resources.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.session.CredentialLookup;

/**
 * This class implements the connection between the PFS Working Set factory and
 * the Repository.
 *
 */
public abstract class RepositoryWorkingSetFactory extends PFSWorkingSetFactory {

	/**
	 * Neither field is null-checked here; a null value fails only later, inside getWorkingSet.
	 */
	private final RDMRepositoryInterface _repository;
	private final CredentialLookup _credentialLookup;

	public RepositoryWorkingSetFactory(final String name, final WorkingSetLoader workingSetLoader,
			final RDMRepositoryInterface repository, final CredentialLookup credentialLookup)
	{
		super(name, workingSetLoader);
		this._repository = repository;
		this._credentialLookup = credentialLookup;
	}
	
	@Override
	protected RDMRepositoryInterface getRepository() {
		return this._repository;
	}

	@Override
	protected CredentialLookup getCredentialLookup() {
		return _credentialLookup;
	}
}
