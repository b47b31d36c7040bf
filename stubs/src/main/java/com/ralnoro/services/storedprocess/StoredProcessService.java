// Stand-in for the maker's stored process service: there are no stored processes here.
package com.ralnoro.services.storedprocess;

public class StoredProcessService implements StoredProcessServiceInterface {
}
