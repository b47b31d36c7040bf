/*
 * Pairs an OMR repository with an RDM root directory so both travel as one connection, returning
 * each as given or reporting its name.
 */
package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.rtdm.smartobj.impl.OMRRepository;
import com.ralnoro.rtdm.smartobj.impl.RDMDirectory;

/*
 *	"Connection" for RDMRepository objects.  
 */
public class RDMRepositoryConnection {

	private OMRRepository 		m_omrRepository;
	private RDMDirectory 		m_rtdmRootDir;
	
	/**
	 * Neither argument is checked for null, so a null only surfaces later as a
	 * NullPointerException from the matching name getter.
	 */
	public RDMRepositoryConnection(OMRRepository omrRepository,
			                       RDMDirectory rtdmRootDir){
		this.m_omrRepository = omrRepository;
		this.m_rtdmRootDir = rtdmRootDir;
	}

	public void close() { }

	public String get_omrRepositoryName() {
		return m_omrRepository.getName();
	}
	
	public String get_rtdmRepositoryName() {
		return m_rtdmRootDir.getName();
	}

	public OMRRepository get_omrRepository() {
		return m_omrRepository;
	}

	public RDMDirectory get_rtdmRootDir() {
		return m_rtdmRootDir;
	}
	
	
}
