// Stand-in for the maker's metadata-server binding of the repository: the metadata repository and the user it is
// used as; the items live in the folder the platform setting platform.repository.folder names (default: repository).
package com.ralnoro.rtdm.smartobj.impl;

import com.ralnoro.services.PlatformSettings;
import com.ralnoro.services.information.OMIRepositoryInterface;

import java.nio.file.Path;
import java.nio.file.Paths;

public class OMRServices {
	public static final String FOLDER_SETTING = "platform.repository.folder";

	private final OMIRepositoryInterface _repository;
	private final SessionContextServices _sessionServices;
	private final Path _folder;

	public OMRServices(OMIRepositoryInterface repository, SessionContextServices sessionServices) {
		_repository = repository;
		_sessionServices = sessionServices;
		// Read once per instance. A relative value, such as the default "repository", resolves
		// against the working directory.
		_folder = Paths.get(PlatformSettings.load().getProperty(FOLDER_SETTING, "repository"));
	}

	public String getUserName() {
		return _sessionServices.getUserName();
	}

	OMIRepositoryInterface getOMIRepository() {
		return _repository;
	}

	Path getFolder() {
		return _folder;
	}
}
