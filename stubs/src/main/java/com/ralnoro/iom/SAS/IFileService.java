// Stand-in for the maker's IOM file service: names server files.
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

import org.omg.CORBA.StringHolder;

public interface IFileService {
	IFileref AssignFileref(String name, String engine, String path, String options, StringHolder assignedName) throws GenericError;
}
