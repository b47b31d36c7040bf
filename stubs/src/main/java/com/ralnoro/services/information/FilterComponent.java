// Stand-in for the maker's metadata filter condition: attribute, operator (0 = equals) and value; empty matches all.
package com.ralnoro.services.information;

public class FilterComponent {
	public static final int EQUALS = 0;

	private final String _attribute;
	private final int _operator;
	private final String _value;
	private int _aggregation;

	public FilterComponent() {
		this(null, EQUALS, null);
	}

	public FilterComponent(String attribute, int operator, String value) {
		_attribute = attribute;
		_operator = operator;
		_value = value;
	}

	public String getAttribute() { return _attribute; }
	public int getOperator() { return _operator; }
	public String getValue() { return _value; }
	public int getAggregation() { return _aggregation; }
	public void setAggregation(int aggregation) { _aggregation = aggregation; }
}
