/*
 * Fills in the user and password of JDBC and web-service connection resources from the identities
 * of one user context, matched through metadata-repository server components and authentication
 * domains. updateCredential reads a name from the resource and passes it to findCredential.
 * findCredential resolves that name to a server's domains or treats it as a domain, then picks an
 * identity. On a match the resource's user becomes the identity's principal and its password
 * becomes the re-encrypted credential. Server, domain and identity lists are fetched on first use
 * and kept in fields for the object's lifetime, with no locking.
 */
package com.ralnoro.analytics.ph.common.session;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.WSConnectionResource;
import com.ralnoro.analytics.ph.common.util.RDMCipher;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.information.metadata.ServerComponentInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.util.SasPasswordEncodingException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CredentialLookup {
	private static final Logger _logger = LogManager
			.getLogger(CredentialLookup.class);
	private final UserContextInterface _user;
	private final OMIRepositoryInterface _repository;
	/**
	 * Null until the first fetch; once filled these lists are never refreshed, so repository
	 * changes made later are not seen by this object.
	 */
	private List<ServerComponentInterface> _servers = null;
	private List<String> _domains = null;
	private List<UserIdentityInterface> _identities = null;

	public CredentialLookup(UserContextInterface user,
			OMIRepositoryInterface repository) {
		this._user = user;
		this._repository = repository;
	}

	/**
	 * Takes the user context from the session at construction; a RemoteException from that call
	 * reaches the caller.
	 */
	public CredentialLookup(SessionContextInterface session,
			OMIRepositoryInterface repository) throws IllegalStateException,
			RemoteException {
		this._user = session.getUserContext();
		this._repository = repository;
	}

	private List<ServerComponentInterface> getServers()
			throws ServiceException, RemoteException {
		// Searches the repository once for objects of type ServerComponent with an empty filter
		// component; later calls reuse the stored list.
		if (_servers == null) {
			Filter filter = new Filter();
			filter.setType("ServerComponent");
			filter.setFilterComponent(new FilterComponent());
			_servers = _repository.search(filter);
			_logger.trace("Retrieved servers: " + _servers);
		}
		return _servers;
	}

	public List<String> getServerNames() throws ServiceException,
			RemoteException {
		List<String> retVal = new ArrayList<String>();
		for (ServerComponentInterface server : getServers())
			retVal.add(server.getName());
		return retVal;
	}

	/**
	 * Casts each search hit to Metadata and keeps only its name. The cached list itself is
	 * returned, so a caller that changes it changes what later calls see.
	 */
	public List<String> getDomains() throws ServiceException, RemoteException {
		if (_domains == null) {
			Filter filter = new Filter();
			filter.setType("AuthenticationDomain");
			filter.setFilterComponent(new FilterComponent());
			List<String> list = new ArrayList<String>();
			for (Object obj : _repository.search(filter))
				list.add(((Metadata) obj).getName());
			_domains = list;
			_logger.trace("Retrieved domains: " + _domains);
		}
		return _domains;
	}

	private List<UserIdentityInterface> getIdentities() throws RemoteException {
		if (_identities == null)
			_identities = _user.getIdentities();
		_logger.trace("Retrieved identities: " + _identities);
		return _identities;
	}

	/**
	 * A name equal to a server component's name (exact, case-sensitive) means that server's
	 * domains are walked in order, and the first identity in any domain wins. For example, for
	 * server domains [A, B] and identities in domains [B, A], the identity in A is chosen. A
	 * server match with no fitting identity returns null and does not fall back to comparing the
	 * name with domains. When no server matches, the name itself is compared with each identity's
	 * domain.
	 */
	private UserIdentityInterface findCredential(String name)
			throws ServiceException, RemoteException {
		ServerComponentInterface server = null;

		for (ServerComponentInterface s : getServers()) {
			if (s.getName().contentEquals(name)) {
				server = s;
				break;
			}
		}

		if (server != null) {
			for (Object domain : server.getDomains())
				for (UserIdentityInterface identity : getIdentities())
					if (identity.getDomain().equals(domain))
						return identity;
		} else
			for (UserIdentityInterface identity : getIdentities())
				if (identity.getDomain().equals(name))
					return identity;
		return null;
	}

	/**
	 * Null stays null and empty stays empty. Any other value is decrypted and then encrypted again
	 * with RDMCipher, so the resource receives the form that RDMCipher.encrypt produces.
	 */
	private String encodeSas002(String orig)
			throws SasPasswordEncodingException {
		if (orig == null)
			return null;
		if (orig.length() == 0)
			return "";
		String dec = RDMCipher.decrypt(orig);
		return RDMCipher.encrypt(dec);
	}

	/**
	 * Changes the resource in place. Other resource types, a null name, or no matching identity
	 * all leave it unchanged. RTDMException is thrown without a throws clause, so it is unchecked.
	 */
	public void updateCredential(SystemResourceDefinitionType resource) {
		try {
			if (resource instanceof JDBCConnectionResource) {
				String name = ((JDBCConnectionResource) resource).getDetails()
						.getUser();
				if (name != null) {
					UserIdentityInterface identity = findCredential(name);
					if (identity != null) {
						((JDBCConnectionResource) resource).getDetails()
								.setUser((String) identity.getPrincipal());
						((JDBCConnectionResource) resource)
								.getDetails()
								.setPassword(
										encodeSas002((String) identity
												.getCredential()));
					}
				}
			} else if (resource instanceof WSConnectionResource) {
				// The web-service auth domain is preferred, and the auth user is used as the name
				// only when no domain is set.
				String name = ((WSConnectionResource) resource)
						.getWSConnection().getAuthDomain();
				if (name == null)
					name = ((WSConnectionResource) resource).getWSConnection()
							.getAuthUser();
				if (name != null) {
					UserIdentityInterface identity = findCredential(name);
					if (identity != null) {
						((WSConnectionResource) resource).getWSConnection()
								.setAuthUser((String) identity.getPrincipal());
						((WSConnectionResource) resource)
								.getWSConnection()
								.setAuthPassword(
										encodeSas002((String) identity
												.getCredential()));
					}
				}
			}
		} catch (ServiceException e) {
			throw new RTDMException("Unable to retrieve credentials for resource " + resource.getName(), e);
		} catch (RemoteException e) {
			throw new RTDMException("Unable to retrieve credentials for resource " + resource.getName(), e);
		} catch (SasPasswordEncodingException e) {
			throw new RTDMException("Unable to retrieve credentials for resource " + resource.getName(), e);
		}
	}

	/**
	 * Stops at the first resource that throws; resources earlier in the iteration order keep their
	 * updated credentials.
	 */
	public void updateCredential(
			Collection<SystemResourceDefinitionType> resources) {
		for (SystemResourceDefinitionType resource : resources)
			updateCredential(resource);
	}
}
