/*
 * Builds a TestExecutor by hand from the same parts the server wires, to run design-time tests
 * with trace. Each test imports the flow artifacts into a fresh folder repository, hands ScoreFlow
 * and BonusFlow in as inline flows, and builds the cache, concurrent executor, table access and
 * working-set factories around them. The executor returns a TestOutput whose trace tree is
 * flattened by trace and searched by find. Each test releases its executor, and the folder
 * property set by the import is cleared after each test.
 */
package com.ralnoro.rtdm.implementation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodSummaryType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalValue;
import com.ralnoro.analytics.ph.common.jaxb.TestInput;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.analytics.ph.common.jaxb.TraceItem;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.session.CredentialLookup;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.cache.CacheFactory;
import com.ralnoro.rtdm.implementation.cache.SimpleCacheLoader;
import com.ralnoro.rtdm.implementation.cache.provider.SimpleBackingCacheFactory;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutorFactory;
import com.ralnoro.rtdm.implementation.resource.ResourceFactory;
import com.ralnoro.rtdm.implementation.thread.ThreadPoolExecutorFactory;
import com.ralnoro.rtdm.smartobj.impl.OMRServices;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A design-time test run with trace over flows handed in inline, dependencies read from the repository. */
class TestExecutorTest {
	/**
	 * An instance field, so each test gets its own folder and imports into an empty store.
	 */
	@TempDir
	Path folder;

	@AfterEach
	void clearSetting() {
		// Set by FlowTestSupport.repository during executor().
		System.clearProperty(OMRServices.FOLDER_SETTING);
	}

	private TestExecutor executor() throws Exception {
		RDMRepositoryInterface repository = FlowTestSupport.repository(folder);
		// The two flows are passed inline; activities, resources and the other flow dependencies
		// are still read from the repository through the working set.
		List<FlowDefinition> flows = List.of(repository.getFlow("ScoreFlow"), repository.getFlow("BonusFlow"));
		CacheFactory cacheFactory = new CacheFactory(new SimpleBackingCacheFactory(), new ResourceFactory(), new ActivityFactory());
		EventExecutorFactory eventExecutors = new EventExecutorFactory(cacheFactory,
				new RTDMConcurrentExecutorFactory(new ThreadPoolExecutorFactory("Test"), 30000), new TableAccessManager(cacheFactory, "UTC"));
		InlineFlowWorkingSetFactory workingSet = new InlineFlowWorkingSetFactory(repository,
				new CredentialLookup(FlowTestSupport.session(), null), flows);
		return new TestExecutorFactory(eventExecutors, new SimpleCacheLoader()).getExecutor(workingSet);
	}

	/**
	 * Pre-order walk: a node is added before its children, as "type:name", so a subflow's nodes
	 * follow its SUBFLOW entry.
	 */
	private static List<String> trace(TraceItem item, List<String> into) {
		into.add(item.getType() + ":" + item.getNodeName());
		for (TraceItem child : item.getTraceItem()) {
			trace(child, into);
		}
		return into;
	}

	/**
	 * Depth-first, returning the first match in pre-order or null; with a name such as Wait that
	 * occurs twice, the one inside BonusFlow is found first.
	 */
	private static TraceItem find(TraceItem item, String nodeName) {
		if (nodeName.equals(item.getNodeName())) {
			return item;
		}
		for (TraceItem child : item.getTraceItem()) {
			TraceItem found = find(child, nodeName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void traceFollowsTheFlowIntoTheFaultPathWithGlobalsFromTheInput() throws Exception {
		TestExecutor executor = executor();
		TestInput input = FlowTestSupport.scoreEvent(45, true);
		GlobalValue limit = new GlobalValue();
		limit.setName("Limit");
		// The value is given as a string and overrides the stored global for this input only.
		limit.getValue().add("50");
		input.getGlobalValue().add(limit);

		TestOutput output = executor.execute(input);
		// The message supplier runs only when the assertion fails, when getFault() is not null.
		assertNull(output.getFault(), () -> String.join("\n", output.getFault().getExceptionMessages()));
		assertEquals("recovered", FlowTestSupport.reply(output, "level").getString().getVal());
		// The BonusFlow entries sit inside the subflow's run, and after them ScoreFlow continues
		// to Wait, the isVip transition, the failing node and the Recover fault path, ending at
		// FaultReply.
		assertEquals(List.of("FLOW:ScoreFlow", "STARTNODE:Start", "TRANSITION:toAssign", "ACTIVITY:Assign", "TRANSITION:toCode",
				"ACTIVITY:Code", "TRANSITION:toEcho", "ACTIVITY:Echo", "TRANSITION:toTwice", "ACTIVITY:Twice", "TRANSITION:toSub",
				"SUBFLOW:Sub", "FLOW:BonusFlow", "STARTNODE:Start", "TRANSITION:t1", "ACTIVITY:Compute", "TRANSITION:t2",
				"ACTIVITY:Wait", "TRANSITION:t3", "REPLYNODE:Reply", "TRANSITION:toWait", "ACTIVITY:Wait", "TRANSITION:isVip",
				"ACTIVITY:Fail", "FAULTPATH:Recover", "ACTIVITY:Mark", "TRANSITION:toFaultReply", "REPLYNODE:FaultReply"),
				trace(output.getTraceItem(), new ArrayList<String>()));
		// the code node saw the input's Limit 50, not the stored 40
		assertEquals("low", FlowTestSupport.data(find(output.getTraceItem(), "Code").getNodeOutput(), "level").getString().getVal());
		assertEquals("Recover", output.getHandledFaults().get(0).getFaultPathName());
		// Only the first exception message of the handled fault is checked.
		assertEquals(List.of("Ann"), output.getHandledFaults().get(0).getExceptionMessages().subList(0, 1));

		// No GlobalValue this time, so the stored Limit 40 applies again and age 45 gives "high".
		TestOutput unlimited = executor.execute(FlowTestSupport.scoreEvent(45, true)); // globals reset between inputs
		assertEquals("high", FlowTestSupport.data(find(unlimited.getTraceItem(), "Code").getNodeOutput(), "level").getString().getVal());
		executor.release();
	}

	@Test
	void methodsOfAStaticXmlActivityAreListedAndDetailed() throws Exception {
		TestExecutor executor = executor();
		// The expected list follows the order getMethodSummaries returns, so a change in listing
		// order fails this test.
		assertEquals(List.of("Sleep", "Fault", "Log", "Echo", "Ip"),
				executor.getMethodSummaries("Util").stream().map(ActivityMethodSummaryType::getName).toList());
		ActivityMethodDefinitionType echo = executor.getMethodDetails("Util", "Echo");
		assertEquals("Echoes its input", echo.getDescription());
		assertEquals("echoMessageOut", echo.getOutputParameters().get(0).getName());
		// An activity name missing from the repository throws rather than giving an empty list.
		assertThrows(RTDMException.class, () -> executor.getMethodSummaries("Nothing"));
		executor.release();
	}
}
