package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.TestInput;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryFactory;
import com.ralnoro.rtdm.smartobj.impl.OMRServices;
import com.ralnoro.rtdm.smartobj.impl.RDMArtifactImporter;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.LocalUserContext;

import java.io.File;
import java.nio.file.Path;
import java.util.Properties;

/** The test artifacts of src/test/resources/flows in a folder repository, and the Score event of src/test/resources/events. */
final class FlowTestSupport {
	static final String POSTGRES = "jdbc:postgresql://127.0.0.1:5432/test";
	static final File ARTIFACTS = new File("src/test/resources/flows");

	private FlowTestSupport() {
	}

	static SessionContextInterface session() {
		Properties settings = new Properties();
		settings.setProperty("platform.user", "designer");
		return new LocalUserContext(settings).getSessionContext();
	}

	/** Imports the test artifacts into repository Dev of a store under folder, as the engine start does. */
	static RDMRepositoryInterface repository(Path folder) {
		// The folder setting is a JVM-wide system property. It must be set before the import and
		// the connect so both use this folder, and it outlives the call until someone clears it.
		System.setProperty(OMRServices.FOLDER_SETTING, folder.toString());
		SessionContextInterface session = session();
		RDMArtifactImporter.importFolder("Dev", session, ARTIFACTS);
		return RDMRepositoryFactory.connect("Dev", session);
	}

	/** The Score event of the test resources, for a customer of the given age, VIP or not. */
	static TestInput scoreEvent(long age, boolean vip) {
		// Each call unmarshals the file again, so events from separate calls never share data
		// objects and can be changed independently.
		TestInput event = (TestInput) new RTDMJaxbContext().getUnmarshaller().unmarshal(new File("src/test/resources/events/Score.xml"));
		data(event.getBody().getData(), "age").getInt().setVal(age);
		data(event.getBody().getData(), "vip").getBoolean().setVal(vip);
		return event;
	}

	static DataType data(java.util.List<DataType> data, String name) {
		// The first item with the name wins. A name that no item has throws NoSuchElementException
		// instead of returning null.
		return data.stream().filter(d -> name.equals(d.getName())).findFirst().orElseThrow();
	}

	static DataType reply(EventResponseType response, String name) {
		return data(response.getBody().getData(), name);
	}
}
