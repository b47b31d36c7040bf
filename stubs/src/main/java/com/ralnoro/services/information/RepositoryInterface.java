// Stand-in for the maker's platform repository handle: one repository a user can reach.
package com.ralnoro.services.information;

public interface RepositoryInterface {
	String getName();
}
