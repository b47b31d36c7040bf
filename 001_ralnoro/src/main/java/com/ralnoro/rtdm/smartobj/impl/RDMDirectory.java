// Stand-in for the maker's metadata-server binding of the repository: a directory is a folder on disk; a repository
// is a folder holding a .repository file (its type and creation date) and one properties file per item.
package com.ralnoro.rtdm.smartobj.impl;

import com.ralnoro.rtdm.smartobj.serializable.FilterBase;
import com.ralnoro.rtdm.smartobj.serializable.PutStatus;
import com.ralnoro.rtdm.smartobj.serializable.RDMRepositoryItem;
import com.ralnoro.rtdm.smartobj.serializable.RDMRepositoryItem.ItemID;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartTypeRole;
import com.ralnoro.services.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * A handle on one folder, which may not exist yet; nothing is cached, so each call reads the files
 * again. Each item is a properties file holding type, name, created, modified and active, plus
 * description, xml, role and child.0, child.1 and so on once put. Each child link is the text
 * "TYPE name". Every write goes through WRITE_LOCK, which all instances share.
 */
public class RDMDirectory {
	/** The repository layouts; only CURRENT is written, the others are read for migration. */
	public enum VERSION {
		V5_4("/5.4"),
		CURRENT("/current");

		private final String _basePath;

		VERSION(String basePath) {
			_basePath = basePath;
		}

		public String getBasePath() {
			return _basePath;
		}
	}

	/**
	 * The marker that makes a folder a repository. It holds "type" (an RDMRepositoryType name) and
	 * "created" (epoch milliseconds).
	 */
	private static final String REPOSITORY_FILE = ".repository";
	/**
	 * readItems picks item files by this suffix. The marker and the ".write…tmp" files left by
	 * write therefore never count as items.
	 */
	private static final String ITEM_SUFFIX = ".item";
	/** Writers of every directory take turns, so a read-modify-write of an item is never interleaved. */
	private static final Object WRITE_LOCK = new Object();

	private final Path _folder;

	RDMDirectory(Path folder) {
		_folder = folder;
	}

	public String getName() {
		return _folder.getFileName().toString();
	}

	/** The repository type, or null when this directory is not a repository. */
	public RDMRepositoryType getRDMRepositoryType() {
		Properties marker = readRepositoryFile();
		// The marker must hold a "type" that names an RDMRepositoryType constant, or valueOf
		// throws.
		return marker == null ? null : RDMRepositoryType.valueOf(marker.getProperty("type"));
	}

	public void setRDMRepositoryType(RDMRepositoryType type) {
		synchronized (WRITE_LOCK) {
			// Re-read under the lock so an existing creation date is kept and only the type is
			// replaced. The creation date is set only when the marker is first written.
			Properties marker = readRepositoryFile();
			if (marker == null) {
				marker = new Properties();
				marker.setProperty("created", Long.toString(System.currentTimeMillis()));
			}
			marker.setProperty("type", type.name());
			writeUnchecked(_folder.resolve(REPOSITORY_FILE), marker);
		}
	}

	public Date getCreateDate() {
		Properties marker = readRepositoryFile();
		return marker == null ? null : new Date(Long.parseLong(marker.getProperty("created")));
	}

	private Properties readRepositoryFile() {
		Path file = _folder.resolve(REPOSITORY_FILE);
		// A missing marker gives null, which both getRDMRepositoryType and getCreateDate pass on.
		return Files.isRegularFile(file) ? read(file) : null;
	}

	public List<RDMDirectory> listDirectories() {
		List<RDMDirectory> dirs = new ArrayList<RDMDirectory>();
		// A folder that does not exist gives an empty list, not the IOException Files.list would
		// throw.
		if (Files.isDirectory(_folder)) {
			for (Path path : list(_folder)) {
				if (Files.isDirectory(path)) {
					dirs.add(new RDMDirectory(path));
				}
			}
		}
		return dirs;
	}

	/** The sub-directory of that name; when it does not exist, null if mustExist, else a handle to create it by. */
	public RDMDirectory getDirectory(String name, boolean mustExist) {
		Path path = _folder.resolve(name);
		// With mustExist false the handle is returned even for a missing folder; createDirectory
		// or a first write makes it.
		return !mustExist || Files.isDirectory(path) ? new RDMDirectory(path) : null;
	}

	public RDMDirectory createDirectory(String name) {
		Path path = _folder.resolve(name);
		try {
			// Creates missing parents as well, and succeeds when the folder already exists.
			Files.createDirectories(path);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new RDMDirectory(path);
	}

	/** Removes this directory with every item and sub-directory in it. */
	public void deleteSelf() {
		synchronized (WRITE_LOCK) {
			try (Stream<Path> tree = Files.walk(_folder)) {
				// Reverse path order puts "a/b" before "a". Each folder is then emptied before
				// Files.delete, which fails on a non-empty folder, reaches it.
				for (Path path : (Iterable<Path>) tree.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(path);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public RDMSmartObjectInterface createSmartObject(RDMSmartType type, String name) {
		synchronized (WRITE_LOCK) {
			// itemFile lower-cases the name, so "Flow1" and "flow1" collide here and the second
			// create throws.
			Path file = itemFile(type, name);
			if (Files.exists(file)) {
				throw new IllegalStateException(type + " " + name + " exists in " + _folder);
			}
			Properties record = new Properties();
			record.setProperty("type", type.toString());
			record.setProperty("name", name);
			// A new record has equal created and modified times and is inactive. It has no xml, so
			// browseItems ignores it until put.
			String now = Long.toString(System.currentTimeMillis());
			record.setProperty("created", now);
			record.setProperty("modified", now);
			record.setProperty("active", "false");
			writeUnchecked(file, record);
			return new SmartObject(file, record);
		}
	}

	/** The item of that type and name (in any case), or null. */
	public RDMSmartObjectInterface findSmartObject(RDMSmartType type, String name) {
		Path file = itemFile(type, name);
		// The record is read once; the returned object sees later changes only after refresh or
		// its own writes.
		return Files.isRegularFile(file) ? new SmartObject(file, read(file)) : null;
	}

	/** The items the filter selects, without related items. */
	public List<RDMSmartObjectInterface> listSmartObjects(FilterBase filter) {
		List<RDMSmartObjectInterface> objects = new ArrayList<RDMSmartObjectInterface>();
		// Read once and handed to selects, which needs every record to resolve child and parent
		// links.
		Map<String, Properties> all = readItems();
		for (Map.Entry<String, Properties> entry : all.entrySet()) {
			if (selects(filter, entry.getValue(), all)) {
				// The map key is the file name, resolved back against this folder.
				objects.add(new SmartObject(_folder.resolve(entry.getKey()), entry.getValue()));
			}
		}
		return objects;
	}

	/** The stored items the filter selects, then (if asked) every item they reach through child links or that reaches them. */
	public List<RDMRepositoryItem> browseItems(FilterBase filter) {
		Map<String, Properties> all = readItems();
		Map<String, Properties> found = new LinkedHashMap<String, Properties>();
		for (Map.Entry<String, Properties> entry : all.entrySet()) {
			// Only records that carry xml, that is records put at least once, can be found.
			if (entry.getValue().getProperty("xml") != null && selects(filter, entry.getValue(), all)) {
				found.put(entry.getKey(), entry.getValue());
			}
		}
		// A worklist over the closure. found.put returns null only the first time a key is added,
		// so each item is queued at most once and link cycles end. Example with includeChildren,
		// where A links B and B links C: pop A and add B; pop B and add C; pop C and add nothing.
		List<Properties> pending = new ArrayList<Properties>(found.values());
		while (!pending.isEmpty()) {
			Properties record = pending.remove(pending.size() - 1);
			for (Map.Entry<String, Properties> entry : all.entrySet()) {
				Properties other = entry.getValue();
				boolean related = (filter.getIncludeChildren() && references(record, other))
						|| (filter.getIncludeParents() && references(other, record));
				if (related && other.getProperty("xml") != null && found.put(entry.getKey(), other) == null) {
					pending.add(other);
				}
			}
		}
		List<RDMRepositoryItem> items = new ArrayList<RDMRepositoryItem>();
		for (Properties record : found.values()) {
			items.add(toItem(record));
		}
		return items;
	}

	/** The active flows, with the items they reach if includeChildren. */
	public List<RDMRepositoryItem> browseActiveFlowItems(boolean includeChildren) {
		// Goes through browseItems, so only flows that have been put are returned.
		return browseItems(FilterBase.createFilter(false, includeChildren, null, new RDMSmartType[] { RDMSmartType.FLOW },
				null, Boolean.TRUE, null, null, null, null));
	}

	private static boolean selects(FilterBase filter, Properties record, Map<String, Properties> all) {
		// A role that is absent is read as None. A null active filter accepts either state. Names
		// compare ignoring case, types by equality.
		if (!matchesName(filter.getNames(), record.getProperty("name"))
				|| !matches(filter.getTypes(), RDMSmartType.fromString(record.getProperty("type")))
				|| !matches(filter.getRoles(), RDMSmartTypeRole.valueOf(record.getProperty("role", "None")))
				|| (filter.getActive() != null && filter.getActive() != Boolean.parseBoolean(record.getProperty("active")))) {
			return false;
		}
		// A child or parent test applies only when its name or type filter is set. An unset test
		// starts true, so it passes.
		boolean childWanted = !isAny(filter.getChildNames()) || !isAny(filter.getChildTypes());
		boolean parentWanted = !isAny(filter.getParentNames()) || !isAny(filter.getParentTypes());
		boolean hasChild = !childWanted;
		boolean hasParent = !parentWanted;
		for (Properties other : all.values()) {
			// The test needs one direct link to a record in this folder that meets both the name
			// and the type filter. Example: with childTypes set to activities, a flow linking
			// "<activity type> x" passes only if that record exists here.
			hasChild |= references(record, other) && matchesName(filter.getChildNames(), other.getProperty("name"))
					&& matches(filter.getChildTypes(), RDMSmartType.fromString(other.getProperty("type")));
			hasParent |= references(other, record) && matchesName(filter.getParentNames(), other.getProperty("name"))
					&& matches(filter.getParentTypes(), RDMSmartType.fromString(other.getProperty("type")));
		}
		return hasChild && hasParent;
	}

	/** Whether the parent record links directly to the child record. */
	private static boolean references(Properties parent, Properties child) {
		// The link is compared ignoring case, in line with the case folding of itemFile. The scan
		// stops at the first missing index, so links must be numbered from 0 without gaps, as put
		// writes them.
		String link = child.getProperty("type") + " " + child.getProperty("name");
		for (int i = 0; parent.getProperty("child." + i) != null; i++) {
			if (parent.getProperty("child." + i).equalsIgnoreCase(link)) {
				return true;
			}
		}
		return false;
	}

	/** A null array or one holding only nulls matches anything. */
	private static boolean isAny(Object[] wanted) {
		if (wanted != null) {
			for (Object value : wanted) {
				if (value != null) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean matches(Object[] wanted, Object value) {
		if (isAny(wanted)) {
			return true;
		}
		for (Object candidate : wanted) {
			if (value.equals(candidate)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchesName(String[] wanted, String name) {
		if (isAny(wanted)) {
			return true;
		}
		for (String candidate : wanted) {
			if (name.equalsIgnoreCase(candidate)) {
				return true;
			}
		}
		return false;
	}

	private static RDMRepositoryItem toItem(Properties record) {
		RDMRepositoryItem item = new RDMRepositoryItem(false, record.getProperty("description"),
				record.getProperty("xml"), RDMSmartTypeRole.valueOf(record.getProperty("role", "None")));
		for (int i = 0; record.getProperty("child." + i) != null; i++) {
			// The limit of 2 keeps a name that contains spaces whole: "T my flow" gives the type
			// text T and the name "my flow".
			String[] link = record.getProperty("child." + i).split(" ", 2);
			item.getChildItems().add(new ItemID(link[1], RDMSmartType.fromString(link[0])));
		}
		// Dates are stored as epoch milliseconds.
		item.setCreationDate(new Date(Long.parseLong(record.getProperty("created"))));
		item.setModifiedDate(new Date(Long.parseLong(record.getProperty("modified"))));
		item.setIsActive(Boolean.parseBoolean(record.getProperty("active")));
		return item;
	}

	/** The items of this directory by file name, in file-name order. */
	private Map<String, Properties> readItems() {
		Map<String, Properties> items = new LinkedHashMap<String, Properties>();
		if (Files.isDirectory(_folder)) {
			for (Path file : list(_folder)) {
				if (file.getFileName().toString().endsWith(ITEM_SUFFIX)) {
					items.put(file.getFileName().toString(), read(file));
				}
			}
		}
		return items;
	}

	/** One file per type and name; names differing only in case share it. */
	private Path itemFile(RDMSmartType type, String name) {
		// Lower-casing folds case, and URL encoding keeps characters such as "/" out of the file
		// name. Example: name "My Flow" with a type whose text is T gives "T.my+flow.item".
		return _folder.resolve(type + "." + URLEncoder.encode(name.toLowerCase(Locale.ROOT), StandardCharsets.UTF_8)
				+ ITEM_SUFFIX);
	}

	private static List<Path> list(Path folder) {
		try (Stream<Path> paths = Files.list(folder)) {
			// Sorted so listings and readItems come in a stable order. The list is collected
			// before the stream closes.
			return paths.sorted().toList();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Properties read(Path file) {
		Properties record = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			record.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return record;
	}

	/** Writes through a temporary file, so readers see the old or the new content whole. */
	private static void write(Path file, Properties record) throws IOException {
		Files.createDirectories(file.getParent());
		// The temporary file sits in the target folder, so the move stays on one file system. Its
		// ".tmp" ending keeps readItems from ever reading it as an item.
		Path temp = Files.createTempFile(file.getParent(), ".write", ".tmp");
		try (OutputStream out = Files.newOutputStream(temp)) {
			record.store(out, null);
		}
		Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	private static void writeUnchecked(Path file, Properties record) {
		try {
			write(file, record);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** An item file, with its state as last read. */
	private static final class SmartObject implements RDMSmartObjectInterface {
		private final Path _file;
		/**
		 * Replaced by refresh and save, so getters reflect the last read or write.
		 */
		private Properties _record;

		SmartObject(Path file, Properties record) {
			_file = file;
			_record = record;
		}

		@Override
		public String getName() {
			return _record.getProperty("name");
		}

		@Override
		public RDMSmartType getType() {
			return RDMSmartType.fromString(_record.getProperty("type"));
		}

		@Override
		public void refresh() throws ServiceException {
			// A file deleted in the meantime is reported as a ServiceException, not as an
			// IOException from read.
			if (!Files.isRegularFile(_file)) {
				throw new ServiceException(getType() + " " + getName() + " no longer exists");
			}
			_record = read(_file);
		}

		@Override
		public Date getModifyDate() {
			return new Date(Long.parseLong(_record.getProperty("modified")));
		}

		@Override
		public PutStatus put(RDMRepositoryItem item) throws IOException {
			synchronized (WRITE_LOCK) {
				// Re-read under the lock rather than taken from _record, so another writer's
				// changes to fields this put does not set (active, for example) survive.
				Properties record = read(_file);
				// Old child keys are removed first, so a shorter new list leaves no stale tail
				// that references would still follow.
				record.stringPropertyNames().stream().filter(key -> key.startsWith("child.")).forEach(record::remove);
				if (item.getDescription() != null) {
					record.setProperty("description", item.getDescription());
				} else {
					record.remove("description");
				}
				record.setProperty("xml", item.getXMLText());
				record.setProperty("role", item.getRole().name());
				int i = 0;
				for (ItemID child : item.getChildItems()) {
					record.setProperty("child." + i++, child.getType() + " " + child.getName());
				}
				save(record, item.getIsNew());
				// The status is always true here; a failed write throws instead.
				return new PutStatus(new ItemID(getName(), getType()), true);
			}
		}

		@Override
		public void setIsActive(boolean isActive) {
			synchronized (WRITE_LOCK) {
				// Only "active" changes; save still moves the modified date forward.
				Properties record = read(_file);
				record.setProperty("active", Boolean.toString(isActive));
				try {
					save(record, false);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}

		@Override
		public boolean getIsActive() {
			// Read from the file on each call, not from _record.
			return Boolean.parseBoolean(read(_file).getProperty("active"));
		}

		@Override
		public void delete() {
			synchronized (WRITE_LOCK) {
				try {
					// A file already gone makes Files.delete throw, wrapped unchecked.
					Files.delete(_file);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}

		/** Writes the record with a modified date later than the stored one, to the millisecond; a new item's creation date is that too. */
		private void save(Properties record, boolean isNew) throws IOException {
			// The modified date strictly increases even within one millisecond. Example: stored
			// 1000 with the clock at 1000 gives 1001; with the clock at 2000 it gives 2000.
			long modified = Math.max(System.currentTimeMillis(), Long.parseLong(record.getProperty("modified")) + 1);
			record.setProperty("modified", Long.toString(modified));
			if (isNew) {
				record.setProperty("created", Long.toString(modified));
			}
			write(_file, record);
			// _record is swapped only after the write succeeds, so a failed write leaves the old
			// state visible.
			_record = record;
		}
	}
}
