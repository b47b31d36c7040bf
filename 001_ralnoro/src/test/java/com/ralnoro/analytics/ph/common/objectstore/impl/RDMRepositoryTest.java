/*
 * Tests a repository over a folder-backed object store. Before each test, a system property points
 * the store at a fresh temporary folder, a local user session is built, the artifact folder is
 * imported into repository "Dev", and a repository is connected to it. Each test then reads,
 * queries, changes or deletes items through that one repository instance. The checks cover
 * read-back of each artifact kind, walks over active and referenced items, flow activation, the
 * optimistic lock on put, deletion, and filling an engine working set from the active items.
 */
package com.ralnoro.analytics.ph.common.objectstore.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreItemNotFoundException;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreOptimisticLockDateChangeException;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.implementation.ActiveListWorkingSetLoader;
import com.ralnoro.rtdm.smartobj.impl.OMRServices;
import com.ralnoro.rtdm.smartobj.impl.RDMArtifactImporter;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.LocalUserContext;

import java.io.File;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The repository over the folder store, filled from src/test/resources/artifacts as the engine start fills it. */
class RDMRepositoryTest {
	/**
	 * JUnit gives each test a new empty folder, so items imported or changed in one test never
	 * reach another.
	 */
	@TempDir
	Path folder;

	private SessionContextInterface session;
	private RDMRepositoryInterface repository;
	private int imported;

	@BeforeEach
	void importArtifacts() {
		// Set before the import and the connect below, so the store they use lives in this test's
		// own folder.
		System.setProperty(OMRServices.FOLDER_SETTING, folder.toString());
		Properties settings = new Properties();
		// The user set here is the one the first test expects as the last modifier of an imported
		// resource.
		settings.setProperty("platform.user", "designer");
		session = new LocalUserContext(settings).getSessionContext();
		// The count of imported artifacts is kept only for the first test, which expects 9.
		imported = RDMArtifactImporter.importFolder("Dev", session, new File("src/test/resources/artifacts"));
		// Connected after the import so the repository is opened over a store that already holds
		// the artifacts.
		repository = RDMRepositoryFactory.connect("Dev", session);
	}

	@AfterEach
	void clearSetting() {
		// Cleared so later tests in the same JVM are not left pointing at a folder JUnit has
		// deleted.
		System.clearProperty(OMRServices.FOLDER_SETTING);
	}

	/**
	 * Collects names into a sorted set, so assertions compare membership without caring about
	 * order or repeats.
	 */
	private static Set<String> names(Iterable<? extends ManagedObjectType> items) {
		Set<String> names = new TreeSet<String>();
		for (ManagedObjectType item : items) {
			names.add(item.getName());
		}
		return names;
	}

	@Test
	void eachKindOfArtifactPutIsReadBackWithTheStoresDates() {
		assertEquals(9, imported);
		assertEquals("Asks for an offer", repository.getEvent("Offer").getDescription());
		assertEquals("Scoring", repository.getFlow("offerflow").getActivityMethodCallNodes().get(0).getActivityName());
		assertEquals("ScoringDB", repository.getActivity("Scoring")
				.getActivityResourceRequirementToSystemResourceMappings().get(0).getSystemResourceName());
		assertEquals("10", repository.getVariable("Threshold").getValues().get(0));
		JDBCConnectionResource resource = (JDBCConnectionResource) repository.getResource("ScoringDB");
		assertEquals("jdbc:postgresql://127.0.0.1:5432/test", resource.getDetails().getServerURL());
		assertEquals("designer", resource.getLastModifiedBy());
		// A freshly imported item has the same created and modified dates.
		assertEquals(resource.getCreated(), resource.getModified());
		assertTrue(repository.getFlow("OfferFlow").isSetActivated());
		assertFalse(repository.getFlow("DraftFlow").isSetActivated());
		// Only the one repository named in the import exists for this session.
		assertEquals(Set.of("Dev"), Set.copyOf(RDMRepositoryFactory.getRepositoryNames(session)));
	}

	@Test
	void aStoredDateIsReadWholeOrRefused() throws ParseException {
		// A date-only string is read as the start of that day, at the exact millisecond value
		// expected.
		assertEquals(1580428800000L, TimeUtilities.getTimeFromString("2020-01-31").getTimeInMillis());
		// the XML form has a time the date-only fallback cannot read, so it fails instead of becoming midnight
		assertThrows(ParseException.class, () -> TimeUtilities.getTimeFromString(TimeUtilities.formatXMLTimeGMT(new Date(1580466030000L))));
	}

	@Test
	void activeItemsAreTheActiveFlowsWithWhatTheyReachAndTheLibraryResources() {
		// Active items are the active flow OfferFlow plus everything it reaches, and Lib and
		// LibDB, which are included with no flow reaching them; DraftFlow is left out because it
		// is not active.
		RDMRepositoryItemList active = new RDMRepositoryItemList();
		repository.getActiveItems(active);
		assertEquals(Set.of("OfferFlow", "Offer", "Scoring", "ScoringDB", "Threshold", "Lib", "LibDB"), names(active));
	}

	@Test
	void anItemComesWithTheItemsItReachesOrWithThoseThatReachIt() {
		RDMRepositoryItemList referenced = new RDMRepositoryItemList();
		// Walks downward: Scoring reaches ScoringDB through its resource mapping, so the result
		// has two names.
		repository.getItemAndReferencedItems(referenced, RDMSmartType.ACTIVITY, "Scoring");
		assertEquals(Set.of("Scoring", "ScoringDB"), names(referenced));

		RDMRepositoryItemList parents = new RDMRepositoryItemList();
		// Walks upward: ScoringDB is reached by Scoring, which is reached by OfferFlow; DraftFlow
		// is not in the result, so it does not reach Scoring.
		repository.getItemAndParentItems(parents, RDMSmartType.RESOURCE, "ScoringDB");
		assertEquals(Set.of("ScoringDB", "Scoring", "OfferFlow"), names(parents));
	}

	@Test
	void activatingAFlowReportsItsActivationAtItsNewModifiedDate() {
		FlowDefinition before = repository.getFlow("DraftFlow");
		// Swapping the active flow: afterwards the active set is DraftFlow with Offer, plus the
		// library items, so OfferFlow's Scoring, ScoringDB and Threshold drop out.
		repository.setFlowActive("DraftFlow", true);
		repository.setFlowActive("OfferFlow", false);

		FlowDefinition after = repository.getFlow("DraftFlow");
		assertTrue(repository.isFlowActive("DraftFlow"));
		// The activation stamp is the same instant as the new modified date, and that date moves
		// strictly later than the one read before.
		assertEquals(after.getModified(), after.getActivated());
		assertTrue(after.getModified().compare(before.getModified()) > 0);
		RDMRepositoryItemList active = new RDMRepositoryItemList();
		repository.getActiveItems(active);
		assertEquals(Set.of("DraftFlow", "Offer", "Lib", "LibDB"), names(active));
	}

	@Test
	void aPutOverAStaleModifiedDateFailsWithTheOptimisticLock() {
		// Both copies carry the same modified date; the first put moves the stored date on, so the
		// second copy's date is stale.
		FlowDefinition first = repository.getFlow("DraftFlow");
		FlowDefinition second = repository.getFlow("DraftFlow");
		first.setDescription("first");
		repository.put(first);
		second.setDescription("second");

		// The stale put is refused, and the stored description is still the one from the first
		// put.
		assertThrows(ObjectStoreOptimisticLockDateChangeException.class, () -> repository.put(second));
		assertEquals("first", repository.getFlow("DraftFlow").getDescription());
	}

	@Test
	void aDeletedItemIsGoneAndDeletingItAgainIsNotFound() {
		repository.delete(RDMSmartType.VARIABLE, "Threshold");

		// A new connection is used so the check reads the store rather than anything this
		// repository instance still holds.
		assertNull(RDMRepositoryFactory.connect("Dev", session).getVariable("Threshold"));
		// Deleting a missing item raises not-found rather than doing nothing.
		assertThrows(ObjectStoreItemNotFoundException.class, () -> repository.delete(RDMSmartType.VARIABLE, "Threshold"));
	}

	@Test
	void theEnginesWorkingSetIsFilledFromTheActiveItems() {
		WorkingSet ws = new InMemoryWorkingSet("engine");
		// The loader copies the repository's active items into the working set, grouped by kind.
		new ActiveListWorkingSetLoader("UserLog").load(ws, repository);

		assertEquals(Set.of("OfferFlow"), names(ws.getFlows()));
		assertEquals(Set.of("Offer"), names(ws.getEvents()));
		assertEquals(Set.of("Scoring"), names(ws.getActivities()));
		assertEquals(Set.of("Threshold"), names(ws.getGlobalVariables()));
		// Besides the three resources from the active items, the loader's result also holds
		// $SAS_Activity_Resource.
		assertEquals(Set.of("ScoringDB", "Lib", "LibDB", "$SAS_Activity_Resource"), names(ws.getSystemResources()));
	}
}
