// Stand-in for the maker's IOM workspace: a session on a compute server.
package com.ralnoro.iom.SAS;

public interface IWorkspace {
	ILanguageService LanguageService();

	IFileService FileService();

	void Close();
}
