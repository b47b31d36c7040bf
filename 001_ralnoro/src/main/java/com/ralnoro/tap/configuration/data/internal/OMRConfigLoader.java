/*
 * Reads configuration for a named software component from a metadata server reached through the
 * caller's user context. Each lookup takes the user's first server and searches it for software
 * components whose Name equals the given name. It then follows first matches: for properties, the
 * first property set; for URLs, the first deployed server and its source connections. From the
 * chosen connection it builds a URI that ends in a rest segment. Empty or null results at any step
 * are thrown as RTDMException, and remote or service failures are wrapped in one.
 */
package com.ralnoro.tap.configuration.data.internal;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.OMRServer;
import com.ralnoro.services.information.metadata.OMRTCPIPConnection;
import com.ralnoro.services.information.metadata.PropertyInterface;
import com.ralnoro.services.information.metadata.PropertySetInterface;
import com.ralnoro.services.information.metadata.SoftwareComponentInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.tap.configuration.data.ConfigLoader;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.util.UriComponentsBuilder;

public class OMRConfigLoader implements ConfigLoader {
	private final Logger _logger = LogManager.getLogger(OMRConfigLoader.class);
	
	/**
	 * Each constructor sets one of this field and _session and leaves the other null.
	 */
	private final UserContextInterface _userContext;
	private final SessionContextInterface _session;
	
	public OMRConfigLoader(final UserContextInterface userContext) {
		_userContext = userContext;
		_session = null;
	}
	
	public OMRConfigLoader(final SessionContextInterface session) {
		_userContext = null;
		_session = session;
	}
	
	/**
	 * Returns the user context given at construction if there is one. Otherwise it asks the
	 * session, which happens again on every lookup of a session-built loader.
	 */
	private UserContextInterface getUser() throws IllegalStateException, RemoteException {
		if (_userContext != null) {
			return _userContext;
		} else {
			return _session.getUserContext();
		}
	}

	/**
	 * Builds a Properties from the first property set of the first matching software component. A
	 * name repeated in that set overwrites its earlier entry, so the last value wins: entries a=1
	 * then a=2 give a=2.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Properties getConfig(final String name) {
		if (_logger.isTraceEnabled()) {
			_logger.trace("Loading configuration properties from [" + name + "]");
		}
		
		try {
			final List<ServerInterface> allServers = getUser().getServers();
			
			// A user with no servers is rejected before any search, and only the first server is
			// ever queried.
			if (allServers.isEmpty()) {
				throw new RTDMException("Session not associated with a server.");
			}
			
			final ServerInterface server = allServers.get(0);
			
			final Filter filter = new Filter();
			
			// Matches components whose Name attribute equals the requested name exactly. The
			// filter type set below limits the search to SoftwareComponent objects.
			final FilterComponent fc1 = new FilterComponent("Name", FilterComponent.EQUALS, name);
			fc1.setAggregation(0);
			filter.setFilterComponent(fc1);
			
			filter.setType("SoftwareComponent");
			final List<SoftwareComponentInterface> softwareComponents = server.search(filter);
			
			// Null and empty search results are both treated as not found. When several components
			// share the name, the first one returned is used.
			if (softwareComponents == null) {
				throw new RTDMException("Software Component " + name + " not found.");
			}
			if (softwareComponents.size() == 0) {
				throw new RTDMException("Software Component " + name + " not found.");
			}
			final SoftwareComponentInterface softwareComponent = softwareComponents.get(0);
			
			final List<PropertySetInterface> propertySets = softwareComponent.getPropertySets();
			
			if (propertySets == null) {
				throw new RTDMException("PropertySets for software Component " + name + " not found.");
			}
			if (propertySets.size() == 0) {
				throw new RTDMException("PropertySets for software Component " + name + " not found.");
			}
			// Only the first property set is read; any further sets on the component are ignored.
			final PropertySetInterface group = propertySets.get(0);
			
			final List<PropertyInterface> properties = group.getSetProperties();
			
			if (properties == null) {
				throw new RTDMException("Properties for software Component " + name + " not found.");
			}
			if (properties.size() == 0) {
				throw new RTDMException("Properties for software Component " + name + " not found.");
			}
			
			final Properties retVal = new Properties();
			
			// Elements are read as Object and cast, so an element that is not a PropertyInterface
			// fails with ClassCastException.
			for (final Object obj : properties) {
				final PropertyInterface property = (PropertyInterface) obj;
				
				if (_logger.isTraceEnabled()) {
					_logger.trace("Loaded configuration[" + name + "]:" + property.getName() + "=" + property.getValue());
				}
				
				// Properties rejects null keys and values, so a property whose name or value is
				// null throws NullPointerException here.
				retVal.setProperty(property.getName(), property.getValue());
			}
			
			return retVal;
		} catch (final RemoteException e) {
			// Transport and service failures are rethrown as RTDMException, with the original
			// exception kept as the cause.
			throw new RTDMException("Could not retrieve configuration properties.", e);
		} catch (final ServiceException e) {
			throw new RTDMException("Could not retrieve configuration properties.", e);
		}
	}
	
	/**
	 * Builds the external URL from the component's first deployed server. With one source
	 * connection it returns the same URL as getInternalUrl; with two or more it uses the second
	 * connection instead of the first.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String getUrl(final String name) {
		if (_logger.isTraceEnabled()) {
			_logger.trace("Loading configuration properties from [" + name + "]");
		}
		
		try {
			final List<ServerInterface> allServers = getUser().getServers();
			
			if (allServers.isEmpty()) {
				throw new RTDMException("Session not associated with a server.");
			}
			
			final ServerInterface server = allServers.get(0);
			
			final Filter filter = new Filter();
			
			final FilterComponent fc1 = new FilterComponent("Name", FilterComponent.EQUALS, name);
			fc1.setAggregation(0);
			filter.setFilterComponent(fc1);
			
			filter.setType("SoftwareComponent");
			final List<SoftwareComponentInterface> softwareComponents = server.search(filter);
			
			if (softwareComponents == null) {
				throw new RTDMException("Software Component " + name + " not found.");
			}
			if (softwareComponents.size() == 0) {
				throw new RTDMException("Software Component " + name + " not found.");
			}
			final SoftwareComponentInterface softwareComponent = softwareComponents.get(0);
			
			
			// From here the walk follows deployment instead of property sets: the first deployed
			// server of the first matching component.
			final List<OMRServer> deployedComponents = softwareComponent.getDeployedComponents();
			
			if (deployedComponents == null) {
				throw new RTDMException("DeployedComponents for software Component " + name + " not found.");
			}
			
			if (deployedComponents.size() == 0) {
				throw new RTDMException("DeployedComponents for software Component " + name + " not found.");
			}
			
			final OMRServer deployedServer = deployedComponents.get(0);
			
			// The null and empty checks below run before any connection is indexed, so the lookups
			// cannot go out of range.
			final List<OMRTCPIPConnection> sourceConnections = deployedServer.getSourceConnections();
			
			if (sourceConnections == null) {
				throw new RTDMException("SourceConnections for deployed Component "
						+ deployedServer.getName() + " not found.");
			}

			if (sourceConnections.size() == 0) {
				throw new RTDMException("SourceConnections for software Component "
						+ deployedServer.getName() + " not found.");
			}
			
			// Prefer the second connection when more than one is defined
			final OMRTCPIPConnection sourceConnection = sourceConnections.size() > 1
									? sourceConnections.get(1)
									: sourceConnections.get(0);
			
			final UriComponentsBuilder builder = UriComponentsBuilder.newInstance();
			builder.scheme(sourceConnection.getCommunicationProtocol());
			builder.host(sourceConnection.getHost());
			builder.port(sourceConnection.getPort());
			builder.path(sourceConnection.getService());
			builder.pathSegment("rest");
			
			// build() does not encode the parts, so they appear as given, and toUriString joins
			// them into one string.
			return builder.build().toUriString();
		} catch (final RemoteException e) {
			throw new RTDMException("Could not retrieve configuration properties.", e);
		} catch (final ServiceException e) {
			throw new RTDMException("Could not retrieve configuration properties.", e);
		}
	}
	
	/**
	 * Does the same walk as getUrl but always takes the first source connection, even when several
	 * are defined.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String getInternalUrl(final String name) {
		if (_logger.isTraceEnabled()) {
			_logger.trace("Loading configuration properties from [" + name + "]");
		}
		
		try {
			final List<ServerInterface> allServers = getUser().getServers();
			
			if (allServers.isEmpty()) {
				throw new RTDMException("Session not associated with a server.");
			}
			
			final ServerInterface server = allServers.get(0);
			
			final Filter filter = new Filter();
			
			final FilterComponent fc1 = new FilterComponent("Name", FilterComponent.EQUALS, name);
			fc1.setAggregation(0);
			filter.setFilterComponent(fc1);
			
			filter.setType("SoftwareComponent");
			final List<SoftwareComponentInterface> softwareComponents = server.search(filter);
			
			if (softwareComponents == null) {
				throw new RTDMException("Software Component " + name + " not found.");
			}
			if (softwareComponents.size() == 0) {
				throw new RTDMException("Software Component " + name + " not found.");
			}
			final SoftwareComponentInterface softwareComponent = softwareComponents.get(0);
			
			
			final List<OMRServer> deployedComponents = softwareComponent.getDeployedComponents();
			
			if (deployedComponents == null) {
				throw new RTDMException("DeployedComponents for software Component " + name + " not found.");
			}
			
			if (deployedComponents.size() == 0) {
				throw new RTDMException("DeployedComponents for software Component " + name + " not found.");
			}
			
			final OMRServer deployedServer = deployedComponents.get(0);
			
			final List<OMRTCPIPConnection> sourceConnections = deployedServer.getSourceConnections();
			
			if (sourceConnections == null) {
				throw new RTDMException("SourceConnections for deployed Component "
						+ deployedServer.getName() + " not found.");
			}

			if (sourceConnections.size() == 0) {
				throw new RTDMException("SourceConnections for software Component "
						+ deployedServer.getName() + " not found.");
			}
			
			// Taking index 0 here, where getUrl takes index 1 when it can, is the only difference
			// between the two URL methods.
			final OMRTCPIPConnection sourceConnection = sourceConnections.get(0);
			
			final UriComponentsBuilder builder = UriComponentsBuilder.newInstance();
			builder.scheme(sourceConnection.getCommunicationProtocol());
			builder.host(sourceConnection.getHost());
			builder.port(sourceConnection.getPort());
			builder.path(sourceConnection.getService());
			builder.pathSegment("rest");
			
			return builder.build().toUriString();
		} catch (final RemoteException e) {
			throw new RTDMException("Could not retrieve configuration properties.", e);
		} catch (final ServiceException e) {
			throw new RTDMException("Could not retrieve configuration properties.", e);
		}
	}
}
