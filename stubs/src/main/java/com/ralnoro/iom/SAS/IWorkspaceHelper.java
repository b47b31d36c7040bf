// Stand-in for the maker's IOM workspace narrowing helper.
package com.ralnoro.iom.SAS;

public final class IWorkspaceHelper {
	private IWorkspaceHelper() {
	}

	public static IWorkspace narrow(org.omg.CORBA.Object object) {
		if (object instanceof IWorkspace) {
			return (IWorkspace) object;
		}
		throw new org.omg.CORBA.BAD_PARAM("Not a workspace: " + object);
	}
}
