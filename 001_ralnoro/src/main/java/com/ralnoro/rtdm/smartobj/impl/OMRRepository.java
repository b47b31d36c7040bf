// Stand-in for the maker's metadata-server binding of the repository: the directory tree, rooted in a folder on disk.
package com.ralnoro.rtdm.smartobj.impl;

public class OMRRepository {
	private final OMRServices _services;

	public OMRRepository(OMRServices services) {
		_services = services;
	}

	public String getName() {
		return _services.getOMIRepository().getName();
	}

	public OMRServices getOMRServices() {
		return _services;
	}

	/** The directory at the path ("/" separated, from the root); it need not exist. */
	public RDMDirectory getDirectory(String path) {
		// Leading slashes are dropped so the path resolves under the repository folder instead of
		// as an absolute path. For example, "/a/b" becomes <folder>/a/b.
		return new RDMDirectory(_services.getFolder().resolve(path.replaceFirst("^/+", "")));
	}
}
