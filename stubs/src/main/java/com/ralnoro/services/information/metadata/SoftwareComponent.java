// Stand-in for the maker's software component metadata object: its properties form one property set.
package com.ralnoro.services.information.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SoftwareComponent extends Metadata implements SoftwareComponentInterface {
	public SoftwareComponent(String name, Map<String, String> attributes, Collection<Metadata> store) {
		super("SoftwareComponent", name, attributes, store);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getPropertySets() {
		List<PropertyInterface> properties = new ArrayList<>();
		for (Map.Entry<String, String> e : properties().entrySet()) {
			properties.add(new PropertyInterface() {
				public String getName() { return e.getKey(); }
				public String getValue() { return e.getValue(); }
			});
		}
		PropertySetInterface set = () -> properties;
		return List.of(set);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getDeployedComponents() {
		return associated("DeployedComponents");
	}
}
