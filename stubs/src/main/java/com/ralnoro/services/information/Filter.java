// Stand-in for the maker's metadata search filter: object type, name, one attribute condition, browse template.
package com.ralnoro.services.information;

public class Filter {
	private String _type;
	private String _name;
	private FilterComponent _component;
	private String _omrTemplate;
	private int _omrFlags;

	public String getType() { return _type; }
	public void setType(String type) { _type = type; }
	public String getName() { return _name; }
	public void setName(String name) { _name = name; }
	public FilterComponent getFilterComponent() { return _component; }
	public void setFilterComponent(FilterComponent component) { _component = component; }
	public String getOMRTemplate() { return _omrTemplate; }
	public void setOMRTemplate(String template) { _omrTemplate = template; }
	public int getOMRFlags() { return _omrFlags; }
	public void setOMRFlags(int flags) { _omrFlags = flags; }
}
