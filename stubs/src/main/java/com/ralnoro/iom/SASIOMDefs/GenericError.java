// Stand-in for the maker's IOM generic server error.
package com.ralnoro.iom.SASIOMDefs;

public final class GenericError extends org.omg.CORBA.UserException {
	private static final long serialVersionUID = 1L;

	public GenericError(String reason) {
		super(reason);
	}
}
