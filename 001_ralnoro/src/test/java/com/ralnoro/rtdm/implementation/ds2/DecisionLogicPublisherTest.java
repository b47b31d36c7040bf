/*
 * Publishes the QuoteFlow working set as a DecisionLogic object in a platform folder, then reads
 * the object back from the repository. It checks the packages compiled, the stored DI batch code,
 * the input and output variables, and the artifact list. The publisher takes events and flows from
 * the DS2Artifacts repository proxy and everything else from the working set factory. A second
 * publish under the same name must fail.
 */
package com.ralnoro.rtdm.implementation.ds2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.DecisionLogicTargets;
import com.ralnoro.analytics.ph.common.session.PFSHelper;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.iom.SAS.LanguageService;
import com.ralnoro.publicobjects.decisionlogic.DLTarget;
import com.ralnoro.publicobjects.decisionlogic.DSArtifact;
import com.ralnoro.publicobjects.decisionlogic.DSVariable;
import com.ralnoro.publicobjects.decisionlogic.DecisionLogic;
import com.ralnoro.rtdm.implementation.decisionlogic.DecisionLogicPublisher;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.metadata.PathUrl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A top flow published as a DecisionLogic object: its packages compiled on the workspace, its batch code stored. */
class DecisionLogicPublisherTest {
	private static final String FOLDER = "/Shared Data/Decisions";

	@Test
	void aFlowIsPublishedAsADecisionLogicObjectWithItsBatchCode() throws Exception {
		PFSHelper platform = DS2PublishAndRunTest.platform();
		// No port is given, so FedServer keeps the server URL from its XML file.
		WorkingSet ws = DS2Artifacts.workingSet("Quote", "Audit", "QuoteFlow", "AuditFlow", "Rates", "Threshold", "Lib", "FedServer");
		DecisionLogicPublisher publisher = new DecisionLogicPublisher(DS2Artifacts.repository(ws),
				platform.getOMIRepository(null), platform.getSession(), DS2PublishAndRunTest.WORKSPACE);
		StringWriter log = new StringWriter();

		// A normal publish returns a result rather than throwing, and error() false means it
		// succeeded; log output goes to the StringWriter.
		assertFalse(publisher.publish("QuoteLogic", FOLDER, "QuoteFlow", new ArrayList<>(), DS2Artifacts.factory(ws),
				List.of(DecisionLogicTargets.DI), false, new PrintWriter(log)).error());

		// the whole program was compiled on the workspace itself (no federation connection)
		assertTrue(LanguageService.getPublishedPackages("").keySet().containsAll(List.of("tap_logger", "tap_context",
				"tap_pkg_utilities", "tap_globals", "Rates", "Audit", "Quote")));
		// Reads back through the repository the publisher wrote to, using the absolute folder path
		// with a trailing slash.
		Folder folder = (Folder) platform.getOMIRepository(null).getServer()
				.getObjectByPath(PathUrl.newPathUrlFromAbsolutePath(null, FOLDER + "/"));
		DecisionLogic logic = (DecisionLogic) folder.getItem("QuoteLogic", DecisionLogic.TYPE);
		assertEquals("QuoteFlow", logic.getTopFlowName());
		String code = logic.getSourceCode().get(DLTarget.DI);
		assertTrue(code.startsWith("PROC DS2 conn=") && code.contains("PACKAGE \"Quote\"") && code.contains("DATA _null_;"));
		// After the event's own fields, the inputs gain correlation_id, and the outputs gain
		// batch_job_id, correlation_id and status_cd, in that order.
		assertEquals(List.of("customerId", "amount", "correlation_id"), logic.getInputs().stream().map(DSVariable::getName).toList());
		assertEquals(List.of("offer", "approved", "score", "batch_job_id", "correlation_id", "status_cd"),
				logic.getOutputs().stream().map(DSVariable::getName).toList());
		// events, flows, variables, activities, resources
		assertEquals(List.of("Audit", "Quote", "AuditFlow", "QuoteFlow", "Threshold", "Rates", "$SAS_Activity_Resource", "Lib"),
				logic.getArtifacts().stream().map(DSArtifact::getName).toList());

		// Publishing again to the same name and folder throws, instead of returning an error
		// result.
		RTDMException exists = assertThrows(RTDMException.class, () -> publisher.publish("QuoteLogic", FOLDER, "QuoteFlow",
				new ArrayList<>(), DS2Artifacts.factory(ws), List.of(DecisionLogicTargets.DI), false, new PrintWriter(log)));
		assertTrue(exists.getMessage().contains("already exists"), exists.getMessage());
	}
}
