// Stand-in for the maker's metadata folder, kept in memory: holds DecisionLogic items by name.
package com.ralnoro.services.information.metadata;

import com.ralnoro.publicobjects.decisionlogic.DecisionLogic;
import com.ralnoro.services.ServiceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Folder implements FolderInterface {
	public static final String TYPE = "Folder";

	private final String _path;
	private final Map<String, Object> _items = new ConcurrentHashMap<>();

	/** path: absolute, without the trailing "/". */
	public Folder(String path) {
		_path = path;
	}

	@Override
	public synchronized Object addNewItem(String name, String type) throws ServiceException {
		if (!DecisionLogic.TYPE.equals(type)) {
			throw new ServiceException("Cannot create items of type " + type + " in " + _path);
		}
		if (_items.containsKey(name)) {
			throw new ServiceException(name + " already exists in " + _path);
		}
		DecisionLogic item = new DecisionLogic(this, name);
		_items.put(name, item);
		return item;
	}

	@Override
	public PathUrl getPathUrl() throws ServiceException {
		return PathUrl.newPathUrlFromAbsolutePath(null, _path + "/");
	}

	/** The item of that name, or null when there is none or it is not of the type asked for (any when null). */
	public Object getItem(String name, String type) {
		Object item = _items.get(name);
		return item == null || type == null || (item instanceof DecisionLogic && DecisionLogic.TYPE.equals(type)) ? item : null;
	}

	public void remove(String name) {
		_items.remove(name);
	}
}
