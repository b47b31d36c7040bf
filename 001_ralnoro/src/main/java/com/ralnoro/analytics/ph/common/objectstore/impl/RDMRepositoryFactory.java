package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.analytics.ph.ResourceKey;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreException;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMMigrateRepository.ReadOnly;
import com.ralnoro.rtdm.smartobj.impl.OMRRepository;
import com.ralnoro.rtdm.smartobj.impl.OMRServices;
import com.ralnoro.rtdm.smartobj.impl.RDMDirectory;
import com.ralnoro.rtdm.smartobj.impl.RDMDirectory.VERSION;
import com.ralnoro.rtdm.smartobj.impl.RDMRepositoryType;
import com.ralnoro.rtdm.smartobj.impl.SessionContextServices;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A factory class for creating repositories.
 * 
 */
public class RDMRepositoryFactory {
	/**
	 * Property class for detailing if the system is required to provide migration support.
	 */
	public enum MIGRATE {
		/** Do not support migration. */
		NO,
		/** Do support migration. */
		YES
	}

	private static final Logger m_logger = LogManager.getLogger(RDMRepositoryFactory.class);

	/**
	 * Attaches to an existing repository using a session context for credentials.
	 * 
	 * @param repositoryName
	 *            the name of the repository fully qualified with the directories
	 * @param sci
	 *            the session context
	 * @return the RDM repository
	 */
	public static RDMRepositoryInterface connect(String repositoryName,
			SessionContextInterface sci) {
		return connect(repositoryName, VERSION.CURRENT, MIGRATE.NO, sci);
	}

	/**
	 * Attaches to an existing repository.
	 * 
	 * @param repositoryName
	 *            the name of the repository
	 * @param version
	 *            the version of the repository
	 * @param isMigrate
	 *            if true migration support is supported otherwise not
	 * @param sci
	 *            the session context
	 * @return the RDM repository
	 */
	public static RDMRepositoryInterface connect(String repositoryName, VERSION version, MIGRATE isMigrate,
		SessionContextInterface sci) {
		//
		// Check for simplistic error conditions
		//
		if (repositoryName == null) {
			throw new NullPointerException("SAS Decision Services Repository name");
		}
		//
		// Get repository the relevant services
		//
		SessionContextServices scServices = getSessionContextServices(sci);
		// The OMR repository comes from the session's authenticated services, so every lookup
		// below runs with the session user's credentials.
		final OMRRepository omrRepository = scServices.getAuthOMRRepository();
		String userName = scServices.getUserName();

		m_logger.debug("Logged in as '" + userName);
		m_logger.debug("OMR Repository name=" + omrRepository.getName() + " Repository name=" + repositoryName);
		//
		// Get the relevant repository
		//
		return connect(omrRepository, repositoryName, version, isMigrate);
	}

	/**
	 * Shared by both public connect paths. The directory path is the version's base path plus "/"
	 * plus the name, so a name containing "/" reaches into subdirectories.
	 */
	private static RDMRepositoryInterface connect(OMRRepository omrRepository, String rdmRepositoryName,
			VERSION version, MIGRATE isMigrate) {
		//
		// Get the directory associated with the repository
		//
		RDMDirectory rdmRepositoryDir = omrRepository.getDirectory(version.getBasePath() + "/" + rdmRepositoryName);
		//
		// Quick sanity check to weed out errors
		//
		if (null != rdmRepositoryDir.getRDMRepositoryType()) {
			if (m_logger.isTraceEnabled()) {
				m_logger.trace("Connecting to SAS Decision Services Repository directory '"
						+ rdmRepositoryDir.getName() + "'");
			}
			RDMRepositoryConnection connection = new RDMRepositoryConnection(omrRepository, rdmRepositoryDir);
			// Only CURRENT repositories can be written to. Any other version is opened as a
			// read-only migrate repository, whatever isMigrate says.
			if (version == VERSION.CURRENT) {
				if (isMigrate == MIGRATE.NO) {
					return new RDMRepository(connection);
				}
				// isMigrate is checked only for CURRENT. With MIGRATE.YES the repository is
				// writable but still uses the migrate implementation.
				return new RDMMigrateRepository(connection, ReadOnly.NO);
			}
			return new RDMMigrateRepository(connection, ReadOnly.YES);
		}
		// Reached only when the directory exists but has no repository type.
		throw new ObjectStoreException(ResourceKey.ObjectStoreInvalidRepository, new Object[] { rdmRepositoryName });
	}

	/**
	 * Attaches to an existing repository using a server interface to contact the metadata server.
	 * 
	 * @param rdmRepositoryName
	 *            the name of the repository
	 * @param serverInterface
	 *            the server interface
	 * @return the RDM repository
	 */
	public static RDMRepositoryInterface connect(String rdmRepositoryName, ServerInterface serverInterface) {
		return connect(rdmRepositoryName, serverInterface, VERSION.CURRENT, MIGRATE.NO);
	}

	/**
	 * Attaches to an existing repository using a server interface to contact the metadata server.
	 * 
	 * @param rdmRepositoryName
	 *            the name of the repository
	 * @param serverInterface
	 *            the server interface
	 * @param version
	 *            the version number
	 * @param isMigrate
	 *            if true the repository created is to support models stored in previous versions,
	 *            otherwise a regular repository
	 * @return the RDM repository
	 */
	public static RDMRepositoryInterface connect(String rdmRepositoryName, ServerInterface serverInterface,
			VERSION version, MIGRATE isMigrate) {
		if (rdmRepositoryName == null) {
			throw new NullPointerException("SAS Decision Services Repository name");
		}
		// A ServiceException or RemoteException is wrapped in an ObjectStoreException and thrown
		// to the caller.
		try {
			UserContextInterface userContext;
			userContext = serverInterface.getUserContext();
			SessionContextInterface sessionContext = userContext.getSessionContext();
			// The cast assumes the foundation repository implements OMIRepositoryInterface. Any
			// other implementation fails with ClassCastException, which is not caught here.
			OMIRepositoryInterface omiRepository = (OMIRepositoryInterface) serverInterface.getFoundationRepository();
			SessionContextServices scServices = getSessionContextServices(sessionContext);
			OMRServices omrServices = new OMRServices(omiRepository, scServices);
			OMRRepository omrRepository = new OMRRepository(omrServices);

			m_logger.debug("Logged in as '" + scServices.getUserName());
			m_logger.debug("OMR Repository name=" + omrRepository.getName() + " Repository name=" + rdmRepositoryName);
			return connect(omrRepository, rdmRepositoryName, version, isMigrate);
		} catch (ServiceException e) {
			throw new ObjectStoreException(ResourceKey.ObjectStoreConnectionViaSCIError, e);
		} catch (RemoteException e) {
			throw new ObjectStoreException(ResourceKey.ObjectStoreConnectionViaSCIError, e);
		}
	}

	/**
	 * Placeholder for closing the connection; does nothing.
	 * 
	 * @param connection
	 *            the connection
	 */
	public static void close(RDMRepositoryConnection connection) {
	}

	/**
	 * Get the list of repositories available in the SAS Metadata Server under the default version
	 * numbering method.
	 * 
	 * @param sci
	 *            the session context
	 * @return the list of repositories
	 */
	public static List<String> getRepositoryNames(SessionContextInterface sci) {
		return getRepositoryNames(sci, VERSION.CURRENT);
	}

	/**
	 * Get the list of repositories available in the SAS Metadata Server.
	 * 
	 * @param sci
	 *            the session context
	 * @param version
	 *            the version number
	 * @return the list of repositories
	 */
	public static List<String> getRepositoryNames(SessionContextInterface sci, VERSION version) {
		//
		// Create the relevant services
		//
		SessionContextServices scServices = getSessionContextServices(sci);
		OMRRepository omrRepository = scServices.getAuthOMRRepository();

		//
		// Get the subdirectories of the base directory - the list of SAS Decision Services
		// Repositories
		//
		RDMDirectory rootDir = getRootDirectory(omrRepository, version);
		// Only immediate subdirectories of the version root are considered. Deeper directories are
		// never listed.
		List<RDMDirectory> dirList = rootDir.listDirectories();
		//
		// Create a list of names
		//
		List<String> retVal = new ArrayList<String>();
		// Subdirectories without a repository type are skipped, so the result can be empty but is
		// never null.
		for (RDMDirectory curDir : dirList) {
			if (null != curDir.getRDMRepositoryType()) {
				retVal.add(curDir.getName());
			}
		}
		return retVal;
	}

	/**
	 * Create a SAS Decision Services Repository on the SAS Metadata Server.
	 * 
	 * @param rdmRepositoryName
	 *            the name of the repository to create
	 * @param type
	 *            the type of repository to create
	 * @param sci
	 *            the session context
	 * @return the newly created repository
	 */
	public static RDMRepositoryInterface createRepository(String rdmRepositoryName, RDMRepositoryType type,
			SessionContextInterface sci) {
		return createRepository(rdmRepositoryName, type, sci, MIGRATE.NO);
	}

	/**
	 * Create a SAS Decision Services Repository on the SAS Metadata Server.
	 * 
	 * @param rdmRepositoryName
	 *            the name of the repository to create
	 * @param type
	 *            the type of repository to create
	 * @param sci
	 *            the session context
	 * @param isMigrate
	 *            if true the repository created is to support models stored in previous versions,
	 *            otherwise a regular repository
	 * @return the newly created repository
	 */
	public static RDMRepositoryInterface createRepository(String rdmRepositoryName, RDMRepositoryType type,
			SessionContextInterface sci, MIGRATE isMigrate) {
		//
		// Create the relevant services
		//
		SessionContextServices scServices = getSessionContextServices(sci);
		OMRRepository omrRepository = scServices.getAuthOMRRepository();
		//
		// Get the parent directory
		//
		RDMDirectory rootDir = getRootDirectory(omrRepository, VERSION.CURRENT);
		//
		// We check to see if the directory already exists
		//
		RDMDirectory rdmRepositoryDir = rootDir.getDirectory(rdmRepositoryName, true);
		if (null != rdmRepositoryDir) {
			throw new ObjectStoreException(ResourceKey.ObjectStoreRepositoryExists, new Object[] { rdmRepositoryName });
		}
		//
		// Now we create the newly needed directory
		//
		rdmRepositoryDir = rootDir.createDirectory(rdmRepositoryName);
		// The type must be set before a connection is opened. Without it, connect and
		// getRepositoryNames would not recognise the directory as a repository.
		rdmRepositoryDir.setRDMRepositoryType(type);
		//
		// Create the connection
		//
		RDMRepositoryConnection connection = new RDMRepositoryConnection(omrRepository, rdmRepositoryDir);
		//
		// Create the repository
		//
		if (isMigrate == MIGRATE.YES) {
			return new RDMMigrateRepository(connection, ReadOnly.NO);
		}
		return new RDMRepository(connection);
	}

	/**
	 * Deletes the item from the SAS Metadata Server.
	 * 
	 * @param rdmRepositoryName
	 *            the name of the item to be deleted
	 * @param sci
	 *            the session context
	 */
	public static void deleteRepository(String rdmRepositoryName, SessionContextInterface sci) {
		deleteRepository(rdmRepositoryName, sci, VERSION.CURRENT);
	}

	/**
	 * Deletes the item from the SAS Metadata Server.
	 * 
	 * @param rdmRepositoryName
	 *            the name of the item to be deleted
	 * @param sci
	 *            the session context
	 * @param version
	 *            the version of the repository
	 */
	public static void deleteRepository(String rdmRepositoryName, SessionContextInterface sci, VERSION version) {
		//
		// Create the relevant services
		//
		SessionContextServices scServices = getSessionContextServices(sci);
		OMRRepository omrRepository = scServices.getAuthOMRRepository();
		//
		// Get the parent directory
		//
		RDMDirectory rootDir = getRootDirectory(omrRepository, version);
		//
		// Now unlike creation, we _don't_ create the directory - it must exist
		//
		RDMDirectory rdmRepositoryDir = rootDir.getDirectory(rdmRepositoryName, true);
		//
		// Check that the directory exists
		//
		if (null == rdmRepositoryDir) {
			throw new ObjectStoreException(ResourceKey.ObjectStoreRepositoryNotFound,
					new Object[] { rdmRepositoryName });
		}
		// The whole repository directory is removed, so every item stored under it goes with it.
		rdmRepositoryDir.deleteSelf();
	}

	private static RDMDirectory getRootDirectory(OMRRepository omrRepository, VERSION version) {
		return omrRepository.getDirectory(version.getBasePath());
	}

	/**
	 * Wraps the checked RemoteException in an ObjectStoreException, so the public methods need no
	 * throws clause for it.
	 */
	private static SessionContextServices getSessionContextServices(SessionContextInterface sci) {
		try {
			return new SessionContextServices(sci);
		} catch (RemoteException e) {
			throw new ObjectStoreException(ResourceKey.ObjectStoreConnectionViaSCIError, e);
		}
	}
}
