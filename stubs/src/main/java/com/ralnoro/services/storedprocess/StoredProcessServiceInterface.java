// Stand-in for the maker's stored process service (held by the session helper, not called).
package com.ralnoro.services.storedprocess;

public interface StoredProcessServiceInterface {
}
