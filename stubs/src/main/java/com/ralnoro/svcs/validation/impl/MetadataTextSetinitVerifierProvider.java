// Stand-in for the maker's licence verifier provider, which reads the licence from the metadata server. There is no
// licence here: it always refuses, so the product's licence stays not valid.
package com.ralnoro.svcs.validation.impl;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.util.setinit.SetinitVerifierInterface;

import java.util.List;

public class MetadataTextSetinitVerifierProvider {
	private InformationServiceInterface _informationService;
	private UserContextInterface _user;

	public void setInformationService(InformationServiceInterface informationService) {
		_informationService = informationService;
	}

	public void setUser(UserContextInterface user) {
		_user = user;
	}

	/** Always refuses. */
	public List<SetinitVerifierInterface> getVerifiers() throws ServiceException {
		throw new ServiceException("No licence can be verified for user " + (_user == null ? null : _user.getName())
				+ " through " + _informationService + ": this platform holds none");
	}
}
