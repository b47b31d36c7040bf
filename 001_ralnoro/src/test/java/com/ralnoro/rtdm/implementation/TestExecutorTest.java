package com.ralnoro.rtdm.implementation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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

/** Job 3: a design-time test run with trace over flows handed in inline, dependencies read from the repository. */
class TestExecutorTest {
	@TempDir
	Path folder;

	@AfterEach
	void clearSetting() {
		System.clearProperty(OMRServices.FOLDER_SETTING);
	}

	private TestExecutor executor() throws Exception {
		RDMRepositoryInterface repository = FlowTestSupport.repository(folder);
		List<FlowDefinition> flows = List.of(repository.getFlow("ScoreFlow"), repository.getFlow("BonusFlow"));
		CacheFactory cacheFactory = new CacheFactory(new SimpleBackingCacheFactory(), new ResourceFactory(), new ActivityFactory());
		EventExecutorFactory eventExecutors = new EventExecutorFactory(cacheFactory,
				new RTDMConcurrentExecutorFactory(new ThreadPoolExecutorFactory("Test"), 30000), new TableAccessManager(cacheFactory, "UTC"));
		InlineFlowWorkingSetFactory workingSet = new InlineFlowWorkingSetFactory(repository,
				new CredentialLookup(FlowTestSupport.session(), null), flows);
		return new TestExecutorFactory(eventExecutors, new SimpleCacheLoader()).getExecutor(workingSet);
	}

	private static List<String> trace(TraceItem item, List<String> into) {
		into.add(item.getType() + ":" + item.getNodeName());
		for (TraceItem child : item.getTraceItem()) {
			trace(child, into);
		}
		return into;
	}

	@Test
	void traceFollowsTheFlowIntoTheFaultPathWithGlobalsFromTheInput() throws Exception {
		TestExecutor executor = executor();
		TestInput input = FlowTestSupport.scoreEvent(45, true);
		GlobalValue limit = new GlobalValue();
		limit.setName("Limit");
		limit.getValue().add("50");
		input.getGlobalValue().add(limit);

		TestOutput output = executor.execute(input);
		executor.release();

		assertNull(output.getFault(), () -> String.join("\n", output.getFault().getExceptionMessages()));
		assertEquals("recovered", FlowTestSupport.reply(output, "level").getString().getVal());
		System.out.println(trace(output.getTraceItem(), new ArrayList<String>()));
		assertEquals("Recover", output.getHandledFaults().get(0).getFaultPathName());
	}
}
