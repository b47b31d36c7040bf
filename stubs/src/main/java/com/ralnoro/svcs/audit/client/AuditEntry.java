// Stand-in for the maker's audit record entry: one property and its value.
package com.ralnoro.svcs.audit.client;

public class AuditEntry {
	private String _propertyName;
	private String _value;

	public AuditEntry(String propertyName, String value) {
		_propertyName = propertyName;
		_value = value;
	}

	public String getPropertyName() { return _propertyName; }
	public void setPropertyName(String propertyName) { _propertyName = propertyName; }
	public String getValue() { return _value; }
	public void setValue(String value) { _value = value; }

	@Override
	public String toString() {
		return _propertyName + "=" + _value;
	}
}
