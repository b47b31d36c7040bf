package com.ralnoro.rtdm.implementation.ds2;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspaceHelper;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryConfiguration;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryManager;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;

/**
 * Wraps one workspace server connection: the constructor opens it, close() releases it, and the
 * other methods run code or read files through it.
 */
public class WorkSpaceConnection
{
	private static Logger _logger = LogManager.getLogger(WorkSpaceConnection.class);
	private IWorkspace m_iWorkspace = null;
	private ConnectionInterface m_connection = null;
	private PlatformConnectionFactoryInterface m_connectionFactory = null;
	
	/**
	 * Creates a new workspace connection using an existing cxf session.
	 *
	 * @param cxfRepos
	 *            OMIRepositoryInterface to use for connecting to SAS server.
	 * @param session
	 *            SessionContextInteface to use for server connection.
	 * @param logicalServerName
	 *            Name of workspace server to connect to.
	 */
	public WorkSpaceConnection(OMIRepositoryInterface cxfRepos, SessionContextInterface session, String logicalServerName)
	{
		try
		{
			Filter filter = new Filter();
			filter.setName(logicalServerName);
			// Searches by name only; the first result that is a LogicalServerInterface is used and
			// any other matches are ignored.
			List<Object> objects =  cxfRepos.search(filter);
			
			LogicalServerInterface logicalServer = null;
			
			for(Object obj : objects)
			{
				if(obj instanceof LogicalServerInterface)
				{
					logicalServer = (LogicalServerInterface)obj;
					break;
				}
			}
			
			// An empty result, or results with no logical server, end here with an RTDMException.
			if(logicalServer == null)
				throw new RTDMException("Could not locate Pooled Workspace Server with Name \"" + logicalServerName + "\".");
			
			ConnectionFactoryConfiguration cxfConfig = new PlatformConnectionFactoryConfiguration(logicalServer); 
			PlatformConnectionFactoryManager cxfManager = new PlatformConnectionFactoryManager();
			// The factory is kept so close() can destroy it after the connection is closed.
			m_connectionFactory = cxfManager.getPlatformFactory(cxfConfig);
			m_connection = m_connectionFactory.getConnection(session.getUserContext());
			org.omg.CORBA.Object obj = m_connection.getObject();
			// Narrowing turns the generic CORBA object into the IWorkspace used by every other
			// method.
			m_iWorkspace = IWorkspaceHelper.narrow(obj);
		}
		catch (IllegalStateException e)
		{
			throw new RTDMException(e);
		}
		catch (RemoteException e)
		{
			throw new RTDMException(e);
		}
		catch (ServiceException e)
		{
			throw new RTDMException(e);
		}
		catch (ConnectionFactoryException e)
		{
			throw new RTDMException(e);
		}
	}

		/**
		 * Closes a previously opened workspace session.
		 */
		public void close()
		{
			m_connection.close();
			try
			{
				m_connectionFactory.getAdminInterface().destroy();
			}
			catch (ConnectionFactoryException e)
			{
				throw new RTDMException(e);
			}
		}

		/**
		 * Submits code to the workspace for execution.
		 *
		 * @param sas_code
		 *            SAS code to be submitted to workspace for execution.
		 *
		 * @return ExecutionResults holding the log lines and listing lines produced
		 *         by the submitted code
		 */
		public ExecutionResults submitCode(String sas_code)
		{
			ILanguageService sasLanguage = m_iWorkspace.LanguageService();
			try
			{
				// Log and listing are flushed right after Submit, so each result holds only the
				// output of this submission.
				sasLanguage.Submit(sas_code);
				CarriageControlSeqHolder logCarriageControlHldr = new CarriageControlSeqHolder();
				LineTypeSeqHolder logLineTypeHldr = new LineTypeSeqHolder();
				StringSeqHolder logHldr = new StringSeqHolder();
				// Integer.MAX_VALUE asks for every pending line in one call.
				sasLanguage.FlushLogLines(Integer.MAX_VALUE, logCarriageControlHldr, logLineTypeHldr, logHldr);
				String[] logLines = logHldr.value;

				CarriageControlSeqHolder listCarriageControlHldr = new CarriageControlSeqHolder();
				LineTypeSeqHolder listLineTypeHldr = new LineTypeSeqHolder();
				StringSeqHolder listHldr = new StringSeqHolder();
				sasLanguage.FlushListLines(Integer.MAX_VALUE, listCarriageControlHldr, listLineTypeHldr, listHldr);

				// combine these two into a single result object
				ExecutionResults results = new ExecutionResults(logLines, listHldr.value);

				if (_logger.isDebugEnabled())
				{
					_logger.debug("Submitted SAS code to Workspace server:\n" + sas_code + "\n. Received log:\n" + results.getLog());
				}

				return results;
			}
			catch (GenericError e)
			{
				throw new RTDMException(e);
			}
		}

		/**
		 * Retrieves a SAS package package is a physical file to contain all of the DS2
		 * methods as part of the package.
		 *
		 * @param fullPathAndFileName
		 *            IOM workspace server path to file on remote system, usually a path
		 *            like /u/my-home/scorePkg.sas
		 *
		 * @param packageName
		 *            SAS package Name set the ds2 objects are included
		 *
		 * @return SAS package file
		 */
		public String retreiveScorePackage(String fullPathAndFileName, String packageName)
		{
			StringWriter fileWriter = new StringWriter();
			PrintWriter file = new PrintWriter(fileWriter);

			StringHolder filerefName = new StringHolder();
			try
			{
				IFileref fr = m_iWorkspace.FileService().AssignFileref("", "", fullPathAndFileName, "", filerefName);
				// 32767 is the longest line the stream reads; any longer line is reported as
				// truncated and rejected below.
				ITextStream ts = fr.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 32767);
				LongSeqHolder truncatedLines = new LongSeqHolder();
				StringSeqHolder textLines = new StringSeqHolder();
				// Lines come in batches of 10; an empty batch means end of file.
				ts.ReadLines(10, truncatedLines, textLines);

				while (textLines.value.length > 0)
				{
					if (truncatedLines.value.length > 0)
					{
						// Any truncated line fails the whole read, so no partial package text is
						// returned.
						throw new RTDMException("Error: Unable to read file \"" + fullPathAndFileName + "\". File contains lines "
								+ "that are longer than the maximum readable length.");
					}
					for (int i = 0; i < textLines.value.length; i++)
					{
						// check if it is &SCOREPACK
						if (textLines.value[i].contains("package &SCOREPACK"))
						{
							file.println("package " + packageName + " /overwrite=yes;");
						}
						else
						{
							file.println(textLines.value[i]);
						}
					}
					ts.ReadLines(10, truncatedLines, textLines);
				}
			}
			catch (GenericError e)
			{
				throw new RTDMException(e);
			}

			file.flush();
			return fileWriter.toString();
		}

		/**
		 * Retrieves a SAS DATA step file and splits it into declarations and a new method
		 * name.
		 *
		 * @param fullPathAndFileName
		 *            IOM workspace server path to file on remote system, usually a path
		 *            like /u/my-home/scorePkg.sas
		 * @param methodName
		 *            method name defined by user for this method
		 * @param ds2Package
		 *            DS2 Package file that will hold all declarations of method
		 * @param methods
		 *            code from read file
		 */
		public void retreiveDS2Method(String fullPathAndFileName, String methodName, PrintWriter ds2Package, PrintWriter methods)
		{

			StringHolder filerefName = new StringHolder();
			try
			{
				IFileref fr = m_iWorkspace.FileService().AssignFileref("", "", fullPathAndFileName, "", filerefName);
				ITextStream ts = fr.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 32767);
				LongSeqHolder truncatedLines = new LongSeqHolder();
				StringSeqHolder textLines = new StringSeqHolder();
				ts.ReadLines(10, truncatedLines, textLines);

				// sorts the parts of the method into correct sections
				boolean inMethod = false;
				while (textLines.value.length > 0)
				{
					if (truncatedLines.value.length > 0)
					{
						throw new RTDMException("Error: Unable to read file \"" + fullPathAndFileName + "\". File contains lines "
								+ "that are longer than the maximum readable length.");
					}
					for (int i = 0; i < textLines.value.length; i++)
					{
						// Matching uses the trimmed, lowercased line, but the untouched original
						// line is what gets written.
						String line = textLines.value[i].trim().toLowerCase();
						if (!inMethod)
						{
							// check if it is only a declaration of adding to methods
							if (line.startsWith("dcl") || line.startsWith("declare"))
							{
								// add declaration to package
								ds2Package.println(textLines.value[i]);
							}
							// if it is a Method score() we want to change that to a name the user
							// provided
							else if (line.startsWith("method score"))
							{
								// add line to methods
								methods.println(textLines.value[i].replaceFirst("method score\\(", "method " + methodName + "("));
								// Once set, the flag is never reset, so every later line goes to
								// methods.
								inMethod = true;
							}
						}
						else // we are in a method add everything into it
						{
							// Only the endpackage line is skipped, so the method body ends up
							// outside any package.
							if (!line.equalsIgnoreCase("endpackage;"))
							{
								methods.println(textLines.value[i]);
							}
						}
					}
					ts.ReadLines(10, truncatedLines, textLines);
				}
				// A blank line separates this method from the next one written to the same writer.
				methods.println();
			}
			catch (GenericError e)
			{
				throw new RTDMException(e);
			}
		}
	}
