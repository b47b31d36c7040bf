// Stand-in for the maker's IOM text stream open modes.
package com.ralnoro.iom.SAS;

public enum StreamOpenMode {
	StreamOpenModeForReading, StreamOpenModeForWriting
}
