// Stand-in for the maker's platform user identity: the login (principal and credential) a user holds in one authentication domain.
package com.ralnoro.services.user;

public interface UserIdentityInterface {
	String getDomain();

	Object getPrincipal();

	Object getCredential();
}
