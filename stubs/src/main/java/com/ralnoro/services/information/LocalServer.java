// Stand-in for the maker's metadata server, kept in memory from settings: platform.repository (foundation repository
// name, default Foundation), platform.host, platform.folders (';'-separated absolute paths) and the objects
// platform.metadata.<Type>.<Name>.<Attribute>=<value> (attribute "Properties.<P>" sets property P).
package com.ralnoro.services.information;

import com.ralnoro.services.PlatformSettings;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class LocalServer implements ServerInterface {
	private static final String METADATA = "platform.metadata.";

	private final UserContextInterface _user;
	private final String _repositoryName;
	private final String _host;
	private final List<Metadata> _objects = new ArrayList<>();
	private final Map<String, Folder> _folders = new ConcurrentHashMap<>();

	public LocalServer(UserContextInterface user, Properties settings) {
		_user = user;
		_repositoryName = settings.getProperty("platform.repository", "Foundation");
		_host = settings.getProperty("platform.host", "localhost");
		for (String path : PlatformSettings.list(settings, "platform.folders", ";")) {
			String folder = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			_folders.put(folder, new Folder(folder));
		}
		// type and name -> attributes; the name is everything between the type and the attribute
		Map<String, Map<String, String>> objects = new LinkedHashMap<>();
		for (String key : new TreeSet<>(settings.stringPropertyNames())) {
			if (!key.startsWith(METADATA)) {
				continue;
			}
			String rest = key.substring(METADATA.length());
			int typeEnd = rest.indexOf('.');
			int properties = rest.lastIndexOf("." + Metadata.PROPERTIES);
			int attrStart = properties > typeEnd ? properties : rest.lastIndexOf('.');
			if (typeEnd < 0 || attrStart <= typeEnd) {
				throw new IllegalArgumentException("Metadata setting " + key + " is not <Type>.<Name>.<Attribute>");
			}
			objects.computeIfAbsent(rest.substring(0, attrStart), k -> new LinkedHashMap<>())
					.put(rest.substring(attrStart + 1), settings.getProperty(key));
		}
		for (Map.Entry<String, Map<String, String>> e : objects.entrySet()) {
			int typeEnd = e.getKey().indexOf('.');
			_objects.add(Metadata.create(e.getKey().substring(0, typeEnd), e.getKey().substring(typeEnd + 1), e.getValue(), _objects));
		}
	}

	@Override
	public UserContextInterface getUserContext() {
		return _user;
	}

	/** A new connection to the foundation repository. */
	@Override
	public RepositoryInterface getFoundationRepository() {
		return new LocalOMIRepository(this, _repositoryName, _host);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List search(Filter filter) {
		FilterComponent condition = filter.getFilterComponent();
		return find(filter.getType(), filter.getName(),
				condition == null ? null : condition.getAttribute(), condition == null ? null : condition.getValue());
	}

	/** The objects of the type, name and attribute value given; null matches any. Only "equals" conditions exist here. */
	List<Metadata> find(String type, String name, String attribute, String value) {
		List<Metadata> found = new ArrayList<>();
		for (Metadata object : _objects) {
			if ((type == null || type.equals(object.getType())) && (name == null || name.equals(object.getName()))
					&& (attribute == null || value == null || value.equals(object.getAttribute(attribute)))) {
				found.add(object);
			}
		}
		return found;
	}

	/** A folder for a path ending in "/", else the item of the path's type in its folder; null when there is none. */
	@Override
	public Object getObjectByPath(PathUrl path) throws ServiceException {
		String p = path.getPath();
		if (p.endsWith("/")) {
			return _folders.get(p.substring(0, p.length() - 1));
		}
		int slash = p.lastIndexOf('/');
		Folder folder = _folders.get(p.substring(0, slash));
		if (folder == null) {
			throw new ServiceException("No metadata folder " + p.substring(0, slash));
		}
		return folder.getItem(p.substring(slash + 1), path.getType());
	}
}
