// Stand-in for the maker's metadata object: a typed, named object with attributes ("Properties.X" ones are its
// properties) and associations (attributes listing other objects' names).
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.information.browse.BrowseMetadataInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Metadata implements BrowseMetadataInterface {
	public static final String PROPERTIES = "Properties.";
	private static final Set<String> ASSOCIATIONS = Set.of("SourceConnections", "DeployedComponents", "UsingComponents");

	private final String _type;
	private final String _name;
	private final Map<String, String> _attributes;
	private final Collection<Metadata> _store;

	/** The store holds every object, so associations resolve by name. */
	public Metadata(String type, String name, Map<String, String> attributes, Collection<Metadata> store) {
		_type = type;
		_name = name;
		_attributes = attributes;
		_store = store;
	}

	/** A ServerComponent, TCPIPConnection, LogicalServer or SoftwareComponent gets its own class. */
	public static Metadata create(String type, String name, Map<String, String> attributes, Collection<Metadata> store) {
		switch (type) {
		case "ServerComponent": return new OMRServer(name, attributes, store);
		case "TCPIPConnection": return new OMRTCPIPConnection(name, attributes, store);
		case "LogicalServer": return new LogicalServer(name, attributes, store);
		case "SoftwareComponent": return new SoftwareComponent(name, attributes, store);
		default: return new Metadata(type, name, attributes, store);
		}
	}

	@Override
	public String getName() {
		return _name;
	}

	public String getType() {
		return _type;
	}

	/** "Name" is the name; any other key is an attribute, null when unset. */
	public String getAttribute(String key) {
		return "Name".equals(key) ? _name : _attributes.get(key);
	}

	/** The comma-separated names an attribute lists. */
	protected List<String> names(String key) {
		List<String> names = new ArrayList<>();
		String value = _attributes.get(key);
		if (value != null) {
			for (String name : value.split(",")) {
				if (!name.isBlank()) {
					names.add(name.trim());
				}
			}
		}
		return names;
	}

	/** The objects an association attribute names, in its order; unknown names are left out. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List associated(String key) {
		List result = new ArrayList();
		for (String name : names(key)) {
			for (Metadata object : _store) {
				if (object.getName().equals(name)) {
					result.add(object);
					break;
				}
			}
		}
		return result;
	}

	/** The properties, in the order they were set. */
	protected Map<String, String> properties() {
		Map<String, String> properties = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : _attributes.entrySet()) {
			if (e.getKey().startsWith(PROPERTIES)) {
				properties.put(e.getKey().substring(PROPERTIES.length()), e.getValue());
			}
		}
		return properties;
	}

	/**
	 * Attributes as strings, "smarttype" the type, "Properties" a list of {PropertyName, DefaultValue} maps and each
	 * association a list of the associated objects' raw data.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map getRawData() {
		Map raw = new LinkedHashMap();
		raw.put("Name", _name);
		raw.put("smarttype", _type);
		List props = new ArrayList();
		for (Map.Entry<String, String> e : properties().entrySet()) {
			props.add(Map.of("PropertyName", e.getKey(), "DefaultValue", e.getValue()));
		}
		raw.put("Properties", props);
		for (Map.Entry<String, String> e : _attributes.entrySet()) {
			if (ASSOCIATIONS.contains(e.getKey())) {
				List list = new ArrayList();
				for (Object o : associated(e.getKey())) {
					list.add(((Metadata) o).getRawData());
				}
				raw.put(e.getKey(), list);
			} else if (!e.getKey().startsWith(PROPERTIES)) {
				raw.put(e.getKey(), e.getValue());
			}
		}
		return raw;
	}

	@Override
	public String toString() {
		return _type + "[" + _name + "]";
	}
}
