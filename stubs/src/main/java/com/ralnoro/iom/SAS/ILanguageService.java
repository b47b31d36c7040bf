// Stand-in for the maker's IOM language service: runs submitted code and hands back its log and listing lines.
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public interface ILanguageService {
	void Submit(String code) throws GenericError;

	void FlushLogLines(int count, CarriageControlSeqHolder carriageControls, LineTypeSeqHolder lineTypes, StringSeqHolder lines)
			throws GenericError;

	void FlushListLines(int count, CarriageControlSeqHolder carriageControls, LineTypeSeqHolder lineTypes, StringSeqHolder lines)
			throws GenericError;
}
