/*
 * Looks up a decision engine's server metadata in the session's metadata repository, then either
 * reports the engine's repository name and SOAP address or tells the engine to synchronize its
 * cache. Every public method takes the same path: getRepository picks an OMI repository from the
 * session user's repositories, getServerComponent runs a browse search and picks the matching
 * component, and buildEngineInfo walks that component's raw property maps into an EngineInfo.
 * setSession must be called before any public method. The timeouts only affect notifyEngine.
 * Nothing is cached, so each call repeats the search.
 */
package com.ralnoro.tap.util;

import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.EngineConnector;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public class EngineDAOImpl implements EngineDAO {
    
	/**
	 * Must be set before any lookup; checkSession throws NullPointerException while it is null.
	 */
	private SessionContextInterface _session;

	public SessionContextInterface getSession() {
		return _session;
	}

	public void setSession(SessionContextInterface session) {
		_session = session;
	}
	/**
	 * Search template asking for ServerComponent objects together with their source connections
	 * and properties, and the TCPIPConnection properties, so buildEngineInfo can find them in the
	 * raw data; the XMLSELECT restricts results to one fixed class identifier.
	 */
	private static final String OMR_TEMPLATE = "<TEMPLATES><ServerComponent><UsingComponents/><SourceConnections/><Properties/></ServerComponent><TCPIPConnection><Properties/></TCPIPConnection></TEMPLATES><XMLSELECT search=\"ServerComponent[@ClassIdentifier='5C498B69-E34F-4e89-9B6A-C4744DF115EC']\"/>";
	private static final int flags = 412;
		                           
    /**
     * Passed unchanged to EngineConnector in notifyEngine; either may be left null.
     */
    private Integer connectTimeout;
    
    private Integer readTimeout;
    
    public Integer getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(Integer connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public Integer getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(Integer readTimeout) {
		this.readTimeout = readTimeout;
	}
	
	private void checkSession() {
		if (_session == null) {
			throw new NullPointerException("Session not set.");
		}
	}
	
    @Override
    public String getRepositoryName(String engineName) throws Exception {
    	OMIRepositoryInterface repository = getRepository();
    	EngineInfo info = getEngineInfo(repository, engineName);
    	
    	if (info == null)
    	{
    		return null;
    	}
    	
        return info.getRepositoryName();
    }

    @Override
    public String getSoapUrl(String engineName) throws Exception {
    	OMIRepositoryInterface repository = getRepository();
    	EngineInfo info = getEngineInfo(repository, engineName);

    	if (info == null)
    	{
    		return null;
    	}
    	
        return info.getSoapUrl();
    }

	@Override
	public void notifyEngine(String engineName) throws Exception {
		OMIRepositoryInterface repository = getRepository();
    	EngineInfo info = getEngineInfo(repository, engineName);

    	if (info == null)
    	{
    		throw new NullPointerException("No engine metadata");
    	}
    	
    	// Connects to the SOAP address read from metadata, so a stale SOAPAddress property sends
    	// the request to the wrong place.
    	EngineConnector connector = new EngineConnector(info.getSoapUrl(), null, connectTimeout, readTimeout);
    	EngineAdmin admin = connector.getObject();
    	
    	admin.synchronizeCache();
	}
	
    /**
     * Returns the first repository in the user's list that is an OMI repository, or null if there
     * is none; getEngineInfo turns that null into a NullPointerException.
     */
    private OMIRepositoryInterface getRepository() throws RemoteException, IllegalStateException
    {
    	checkSession();
    	    	
    	List<RepositoryInterface> list = _session.getUserContext().getRepositories();
    	    	
    	for (RepositoryInterface repository : list)
    	{
    		if (repository instanceof OMIRepositoryInterface)
    		{
    			return (OMIRepositoryInterface)repository;
    		}
    	}
		return null;
    }
    
    private EngineInfo getEngineInfo(OMIRepositoryInterface repository, String name) throws ServiceException, RemoteException
    {
		if (repository == null)
		{
			throw new NullPointerException("Repository not set");
		}

		BrowseMetadataInterface serverComponent = getServerComponent(repository, name);
		
		if (serverComponent == null)
		{
			return null;
		}
		
		return buildEngineInfo(serverComponent);
    }
    
    
    @SuppressWarnings("unchecked")
    private BrowseMetadataInterface getServerComponent(OMIRepositoryInterface repository, String name) throws ServiceException, RemoteException
    {
		Filter filter = new Filter();
		filter.setOMRTemplate(OMR_TEMPLATE);
		filter.setOMRFlags(flags);
		// The order of this result list decides which component is chosen when no name is given.
		List<BrowseMetadataInterface> browseMetadata = repository.browseSearch(filter);
		
		// An empty result yields null, so callers see "engine not found" rather than an exception.
		if (browseMetadata.size() == 0)
		{
			return null;
		}
		
		if (name == null)
		{
			return browseMetadata.get(0);
		}
		
		for (BrowseMetadataInterface bmi : browseMetadata)
		{
			// Calling equals on the requested name means components whose name is null never match
			// and do not fail.
			if (name.equals(bmi.getName()))
			{
				return bmi;
			}
		}
		
		return null;
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private EngineInfo buildEngineInfo(BrowseMetadataInterface bmi)
    {
    	// The name is captured first so that every error below can say which engine's metadata is
    	// incomplete.
    	String name = bmi.getName();
    	
		Map map = bmi.getRawData();
		
		// Properties is expected to be a list of maps, each holding PropertyName and DefaultValue;
		// for example {PropertyName=EngineRepository, DefaultValue=Repo1} yields the repository
		// name Repo1.
		List<Map> properties = (List<Map>)map.get("Properties");
		
		if (properties == null)
		{
			throw new NullPointerException("Properties not set for engine " + name);
		}
		
		Map repositoryNameProperty = findMapInList(properties, "PropertyName", "EngineRepository");
		
		if (repositoryNameProperty == null)
		{
			throw new NullPointerException("EngineRepository property not found for engine " + name);
		}
		
		String repositoryName = (String)repositoryNameProperty.get("DefaultValue");
		
		if (repositoryName == null)
		{
			throw new NullPointerException("DefaultValue not set for EngineRepository property of engine " + name);
		}
		
		List<Map> sourceConnections = (List<Map>)map.get("SourceConnections");
		
		if (sourceConnections == null)
		{
			throw new NullPointerException("SourceConnections not set for engine " + name);
		}
		
		// Only the first source connection whose smarttype is TCPIPConnection is used; any others
		// are ignored.
		Map sourceConnection = findMapInList(sourceConnections, "smarttype", "TCPIPConnection");
		
		if (sourceConnection == null)
		{
			throw new NullPointerException("TCPIPConnection sourceConnection not found for engine " + name);
		}
		
		List<Map> sourceConnectionproperties = (List<Map>)sourceConnection.get("Properties");
		
		if (sourceConnectionproperties == null)
		{
			throw new NullPointerException("Properites not set on TCPIPConnection for engine " + name);
		}

		Map soapConnectionProperty = findMapInList(sourceConnectionproperties, "PropertyName", "SOAPAddress");
    	
		if (soapConnectionProperty == null)
		{
			throw new NullPointerException("SOAPAddress property not found on TCPIPConnection for engine " + name);
		}
    	
    	String soapAddress = (String)soapConnectionProperty.get("DefaultValue");
    	    	
		if (soapAddress == null)
		{
			throw new NullPointerException("DefaultValue not set for SOAPAddress property on TCPIPConnection for engine " + name);
		}
    	
    	// The result is built only after all six checks pass, so an EngineInfo never holds a null
    	// field.
    	return new EngineInfo(name, repositoryName, soapAddress);
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private Map findMapInList(List<Map> list, String key, String value)
    {
    	for (Map map : list)
    	{
    		Object val = map.get(key);
    		if (val != null && value.equals(val))
    		{
    			return map;
    		}
    	}
    	return null;
    }

    
    /**
     * Immutable holder for the three values read from one server component.
     */
    private static class EngineInfo
    {
    	private final String _name;
    	private final String _repositoryName;
    	private final String _soapUrl;
    	
    	public EngineInfo(String name, String repositoryName, String soapUrl)
    	{
    		_name = name;
    		_repositoryName = repositoryName;
    		_soapUrl = soapUrl;    		
    	}
    	
    	public String getName() { return _name; }
    	public String getRepositoryName() { return _repositoryName; }
    	public String getSoapUrl() { return _soapUrl; }
    }	
}
