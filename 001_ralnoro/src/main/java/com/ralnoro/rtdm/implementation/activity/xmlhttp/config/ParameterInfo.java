/*
 * Extends VarInfo with the part of the HTTP exchange that holds the value, whether the value
 * repeats, and its table columns. It also splits the XPath location into a stem and a tip for
 * arrays and tables.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.config;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.List;

public class ParameterInfo extends VarInfo
{
    private static final long serialVersionUID = -3376653378114714516L;
    private final HttpParameterType _httpParameterType;
    private final boolean _isArray;
    private final List<VarInfo> _tableColumns;
    private final String  _xPathStem;
    private final String  _xPathTip;

    public ParameterInfo(String name, DataTypes dataType, String location,
            LongToDateInfo longToDateInfo, HttpParameterType httpParameterType,
            boolean isArray, List<VarInfo> tableColumns)
    {
	super(name, dataType, location, longToDateInfo);
	_httpParameterType = httpParameterType;
	_isArray = isArray;
	_tableColumns = tableColumns;

        // Arrays take precedence over tables: an array parameter is always split into 2 parts,
        // even when it also has table columns.
        if (_isArray) {
            String[] paths = XPathUtil.split(getLocation(), 2);
            _xPathStem = paths[0];  
            _xPathTip = paths[1];
        }
        else if(_tableColumns != null) {
            // For tables the split count is one more than the deepest column path found by
            // XPathUtil.findMaxDepth; for a deepest depth of 2, the location is split into 3
            // parts.
            int depth = XPathUtil.findMaxDepth(_tableColumns);
            String[] paths = XPathUtil.split(getLocation(), depth+1);
            _xPathStem = paths[0];  
            _xPathTip = paths[1];
        }
        else {
            // Plain scalar parameters leave both parts null.
            _xPathStem = null;
            _xPathTip = null;
        }
        
    }

    public HttpParameterType getHttpParameterType()
    {
	return _httpParameterType;
    }

    public boolean isArray()
    {
	return _isArray;
    }

    public List<VarInfo> getTableColumns()
    {
	return _tableColumns;
    }


    public String getxPathStem()
    {
        return _xPathStem;
    }

    public String getxPathTip()
    {
        return _xPathTip;
    }

    @Override
    public String toString()
    {
	return "ParameterInfo [toString()=" + super.toString()
		+ ", _httpParameterType=" + _httpParameterType
		+ ", _isArray=" + _isArray + ", _tableColumns=" + _tableColumns
		+ ", _xPathStem=" + _xPathStem + ", _xPathTip=" + _xPathTip
		+ "]";
    }

}
