// Stand-in for the maker's IOM workspace server, which can't be had: a session whose language service keeps the DS2
// packages published (LanguageService) and whose files are this machine's files.
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.omg.CORBA.StringHolder;

public class Workspace extends org.omg.CORBA.portable.ObjectImpl implements IWorkspace {
	private static final AtomicInteger FILEREFS = new AtomicInteger();

	private final String _server;
	private final String _user;
	private final LanguageService _language = new LanguageService();
	private volatile boolean _closed;

	public Workspace(String server, String user) {
		_server = server;
		_user = user;
	}

	@Override
	public String[] _ids() {
		return new String[] { "IDL:SAS/IWorkspace:1.0" };
	}

	private void checkOpen() {
		if (_closed) {
			throw new org.omg.CORBA.OBJECT_NOT_EXIST("Workspace on " + _server + " for " + _user + " is closed");
		}
	}

	@Override
	public ILanguageService LanguageService() {
		checkOpen();
		return _language;
	}

	@Override
	public IFileService FileService() {
		checkOpen();
		return (name, engine, path, options, assignedName) -> {
			assignedName.value = name == null || name.isEmpty() ? "#LN" + String.format("%05d", FILEREFS.incrementAndGet()) : name;
			return (mode, recordLength) -> openText(Paths.get(path), mode, recordLength);
		};
	}

	private static ITextStream openText(Path path, StreamOpenMode mode, int recordLength) throws GenericError {
		if (mode != StreamOpenMode.StreamOpenModeForReading) {
			throw new GenericError("ERROR: Only reading is supported: " + path);
		}
		BufferedReader reader;
		try {
			reader = Files.newBufferedReader(path, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new GenericError("ERROR: Physical file does not exist, " + path + ".");
		}
		return (int count, LongSeqHolder truncated, StringSeqHolder lines) -> {
			List<String> read = new ArrayList<>();
			List<Integer> cut = new ArrayList<>();
			try {
				String line;
				while (read.size() < count && (line = reader.readLine()) != null) {
					if (line.length() > recordLength) {
						cut.add(read.size());
						line = line.substring(0, recordLength);
					}
					read.add(line);
				}
				if (read.isEmpty()) {
					reader.close();
				}
			} catch (IOException e) {
				throw new GenericError("ERROR: Cannot read " + path + ": " + e.getMessage());
			}
			lines.value = read.toArray(new String[0]);
			truncated.value = cut.stream().mapToInt(Integer::intValue).toArray();
		};
	}

	@Override
	public void Close() {
		_closed = true;
	}
}
