// Stand-in for the maker's metadata path: an absolute folder path (ending in "/") or a folder path plus an item
// name, with the type of object wanted.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;

public class PathUrl {
	private final String _path;
	private String _type;

	private PathUrl(String path, String type) {
		_path = path;
		_type = type;
	}

	/** The item of that name in the folder the parent path names. */
	public PathUrl(PathUrl folder, String name) {
		this(folder.getPath() + name, null);
	}

	public static PathUrl newPathUrlFromAbsolutePath(ServerInterface server, String path) throws ServiceException {
		if (path == null || !path.startsWith("/")) {
			throw new ServiceException("Not an absolute metadata path: " + path);
		}
		return new PathUrl(path, path.endsWith("/") ? Folder.TYPE : null);
	}

	public String getPath() { return _path; }
	public String getType() { return _type; }
	public void setType(String type) { _type = type; }

	@Override
	public String toString() {
		return _path + (_type == null ? "" : "(" + _type + ")");
	}
}
