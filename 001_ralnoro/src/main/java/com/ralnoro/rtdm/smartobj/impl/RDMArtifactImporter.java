// Stand-in for the design client that fills the repository: puts the artifact XML files of a folder (events, flows,
// activities, global variables, resources) into a repository, creating it if need be, and activates the flows whose
// XML carries an activation time.
package com.ralnoro.rtdm.smartobj.impl;

import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.RTDMUnmarshaller;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryFactory;
import com.ralnoro.analytics.ph.common.util.ManagedObjectFactory;
import com.ralnoro.services.session.SessionContextInterface;

import java.io.File;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RDMArtifactImporter {
	private static final Logger _logger = LogManager.getLogger(RDMArtifactImporter.class);

	private RDMArtifactImporter() {
	}

	/**
	 * Puts every *.xml file of the folder into the repository, over what it holds under the same
	 * type and name. A file that cannot be read or stored is logged and skipped.
	 *
	 * @return the number of artifacts stored
	 */
	public static int importFolder(String repositoryName, SessionContextInterface sci, File folder) {
		// A repository of that name that does not exist yet is created as DEV.
		if (!RDMRepositoryFactory.getRepositoryNames(sci).contains(repositoryName)) {
			RDMRepositoryFactory.createRepository(repositoryName, RDMRepositoryType.DEV, sci);
		}
		RDMRepositoryInterface repository = RDMRepositoryFactory.connect(repositoryName, sci);
		RTDMUnmarshaller unmarshaller = new RTDMJaxbContext().getUnmarshaller();
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
		// listFiles gives null when the folder is not a readable directory. By this point the
		// repository has already been created.
		if (files == null) {
			throw new IllegalArgumentException("No artifact folder " + folder);
		}
		// Files are imported in name order. When two files hold the same type and name, the later
		// one is what remains stored.
		Arrays.sort(files);
		int stored = 0;
		for (File file : files) {
			try {
				ManagedObjectType artifact = (ManagedObjectType) unmarshaller.unmarshal(file);
				// An update states the modified date it replaces, as a client that read the item would.
				ManagedObjectType old = repository.get(ManagedObjectFactory.managedObjectToSmartType(artifact), artifact.getName());
				// A new item states null.
				artifact.setModified(old == null ? null : old.getModified());
				repository.put(artifact);
				if (artifact instanceof FlowDefinition && ((FlowDefinition) artifact).isSetActivated()) {
					repository.setFlowActive(artifact.getName(), true);
				}
				stored++;
			} catch (RuntimeException e) {
				_logger.warn("Artifact file " + file + " not imported", e);
			}
		}
		_logger.info(stored + " artifacts imported from " + folder + " into repository " + repositoryName);
		return stored;
	}
}
