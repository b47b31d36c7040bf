/*
 * Runs installation checks and reports the results through the shared logger, while subclasses
 * supply the title template and the overall runDiagnostics sequence. Each check catches any
 * Throwable, logs it, and clears the shared success flag instead of throwing, so later checks
 * still run after one fails. Configuration and logging checks write their report straight to the
 * log. The repository resource check returns its report as a string and lets the caller decide
 * where it goes.
 */
package com.ralnoro.rtdm;

import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;
import com.ralnoro.analytics.ph.common.jaxb.WSConnectionResource;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryItemList;
import com.ralnoro.analytics.ph.common.session.CredentialLookup;
import com.ralnoro.analytics.ph.common.session.RTDMSessionFactoryImpl;
import com.ralnoro.rtdm.implementation.HostInfo;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionResourceRTDM;
import com.ralnoro.rtdm.implementation.resource.Resource;
import com.ralnoro.rtdm.implementation.resource.WebserviceConnectionResource;
import com.ralnoro.tap.configuration.SASDSConfig;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;

/**
 * This class provides a capability to perform various diagnostic checks to ensure that the SAS RTDM Decision Service
 * is properly installed 
 *
 */
public abstract class SASDSDiagnostics{
	public static String SUCCESS_MESSAGE="Diagnostics completed successfully. No errors detected. Please check the log for details.";
	public static String SUCCESS_MESSAGE_LOG="Diagnostics completed successfully. No errors detected.";
	public static String FAILURE_MESSAGE="Diagnostics failed. Please check the log for errors.";
	public static String FAILURE_MESSAGE_LOG="Diagnostics failed. Please check earlier log entries for errors.";
	/**
	 * SEPARATOR joins a name to its value or status in every report line, as in "name :
	 * CONNECTED".
	 */
	public static String SEPARATOR=" : ";
	public static String STARS="******************************************************";
	public static String FAILED="FAILED";
	public static String SUCCEEDED="SUCCEEDED";
	public static String CONNECTED="CONNECTED";

	public static String CONFIGURATION_HEAD="Checking configuration";
	public static String CONFIGURATION_CHECK_FAILED="Configuration check failed";
	public static String LOG_CONFIGURATION_HEAD="Checking log configuration";
	public static String LOG_CONFIGURATION_MISSING="Log configuration file is missing";
	public static String LOG_CONFIGURATION_FAILED="Logging configuration check failed";


	public static String REPOSITORY_HEAD="Checking Repository";
	public static String REPOSITORY_FAILED="Repository check failed.";
	public static String REPOSITORY_OMR_URL="OMR";
	public static String REPOSITORY_RESOURCES_HEAD="Checking Resources for repository ";
	public static String REPOSITORY_RESOURCE_NOT_TESTED="Not Tested.";
	public static String REPOSITORY_RESOURCE_FAILED="Repository resource check failed.";
	/**
	 * Report text is written here at info level, and check failures are written here at error
	 * level with their stack trace.
	 */
	protected static Logger _logger = LogManager.getLogger(SASDSDiagnostics.class);
	protected final HostInfo _hostInfo = new HostInfo();
	private final Locale _locale = Locale.getDefault();
	private final String _prodVersion;
	private final String _logConfigFileName;
	private final SASDSConfig _dsConfig;
	/**
	 * Starts true and the shown checks only ever set it to false, so one failed check keeps the
	 * whole instance marked failed.
	 */
	private boolean _succeeded=true;
	public SASDSDiagnostics(String logConfigFileName, SASDSConfig dsConfig) throws IOException{
		// read the version info
		Properties version=new Properties();
		// If the resource is not on that class loader's path, load receives null and the
		// constructor fails with a NullPointerException.
		version.load(RTDMSessionFactoryImpl.class.getClassLoader().getResourceAsStream("sasdsversion.properties"));
		_prodVersion=version.getProperty("versionString");
		_dsConfig=dsConfig;
		_logConfigFileName=logConfigFileName;

	}
	
	protected void setSuceeded(boolean succeeded){
		_succeeded=succeeded;
	}
	public boolean isSucceeded(){
		return _succeeded;
	}

	protected SASDSConfig getDsConfig(){
		return _dsConfig;
	}
	public String getProdVersion() {
		return _prodVersion;
	}


	public String getTitle(){
		String template=getTitleTemplate();
		// Placeholder {0} gets the product version, {1} the host name and {2} the default locale,
		// for example "en_US".
		return MessageFormat.format(template, _prodVersion, _hostInfo.getHostName(),_locale.toString());
	}

	protected abstract String getTitleTemplate();

	public abstract String runDiagnostics();
	

	/**
	 * Log properties to the log file
	 * @param prop
	 */
	protected void checkConfiguration(Properties prop){
		StringBuilder sb=new StringBuilder();
		sb.append(CONFIGURATION_HEAD).append('\n');
		final Object[] keys=prop.keySet().toArray();
		// Sorting the keys makes the report order the same on every run.
		Arrays.sort(keys);
		for (int i=0; i<keys.length; i++){
			// A key that is not a String throws ClassCastException here, which the no-argument
			// checkConfiguration catches and records as a failure.
			final String sKey=(String) keys[i];
			String value=prop.getProperty(sKey);
			// Mask some values
			if (sKey.equals("MULTICAST_AUTHENTICATION_TOKEN")){
				value="*********";
			}
			// Matches both "Password" and "password", so the key "db.Password" with value "x" is
			// logged as "db.Password : [*********]".
			if (sKey.contains("assword")){
				value="*********";
			}
			sb.append(sKey).append(SEPARATOR).append('[').append(value).append(']').append('\n');
		}
		_logger.info(sb.toString());
	}
	
	/**
	 * Log configuration information to the log file
	 */
	public void checkConfiguration(){
		
		try{
			Properties prop= _dsConfig.getProperties();
			checkConfiguration(prop);
		}catch(Throwable t){
			setSuceeded(false);
			_logger.error( CONFIGURATION_CHECK_FAILED, t);
		}
		
	}
	
	/**
	 * Log fairly comprehensive information about log configuration
	 */
	public void checkLoggingDetails() {
		StringBuilder sb=new StringBuilder();
		sb.append(LOG_CONFIGURATION_HEAD).append(SEPARATOR);
		
		try{
		String logConfigUrl = System.getProperty("com.ralnoro.log.config.url");
		// A missing system property leaves this null, and the resulting NullPointerException is
		// caught below as a logging check failure.
		if(!logConfigUrl.endsWith("/")){
			// The trailing slash makes the file name a child path, so "file:/opt/cfg" plus
			// "log4j2.xml" becomes "file:/opt/cfg/log4j2.xml".
			logConfigUrl = logConfigUrl + "/";
		}
		final String logConfig = logConfigUrl + _logConfigFileName;
		// Converting to a File works only for a file: URL, and any other scheme throws an
		// exception that fails the check.
		boolean exists = (new File((new URL(logConfig)).toURI())).exists();
		if(!exists){
			sb.append(LOG_CONFIGURATION_MISSING).append('\n');
		}else{
			sb.append(logConfigUrl).append('\n');
		}


		// The cast works only when Log4j core backs the API, and otherwise the ClassCastException
		// is caught as a failure.
		LoggerContext context = (LoggerContext)LogManager.getContext(false);
        Collection<org.apache.logging.log4j.core.Logger> loggers = context.getLoggers();
        
        for (org.apache.logging.log4j.core.Logger logger : loggers) {
        	String loggerName=logger.getName();
        	// this gives us all defined appenders, but not the derived ones
        	for ( Appender appender : logger.getAppenders().values() ) {
                // File appenders report their target file path, and every other appender reports
                // only its name.
                if ( appender instanceof FileAppender ) {
                    FileAppender fileAppender = (FileAppender)appender;
                    sb.append(loggerName).append(SEPARATOR).append(fileAppender.getFileName()).append('\n');
                } else {
                	sb.append(loggerName).append(SEPARATOR).append(appender.getName()).append('\n');
                }
            }
        }
		_logger.info(sb.toString());
		}catch(Throwable t){
			setSuceeded(false);
			_logger.error( LOG_CONFIGURATION_FAILED, t);
		}
	}
	
	/**
	 * Log information about one repository's resources.
	 * @param repositoryName the repository name
	 * @param repository the repository instance
	 * @param lookup the lookup that supplies credentials for the resources
	 * @return the report of the resource connection checks
	 */
	protected String checkOneRepositoryResourceDetails(String repositoryName, RDMRepositoryInterface repository, CredentialLookup lookup){
		StringBuilder sb=new StringBuilder();
		sb.append(REPOSITORY_RESOURCES_HEAD).append('[').append(repositoryName).append(']').append('\n');
		//first discover repository resources
		RDMRepositoryItemList itemList=new RDMRepositoryItemList();
		// The repository fills the list it is given, and an empty list yields a report with only
		// the header line.
		repository.getResources(itemList);
		Iterator it=itemList.iterator();
		while(it.hasNext()){
			ManagedObjectType mo=(ManagedObjectType) it.next();
			Resource resource = null; // predeclare
			// Each item is assumed to be a resource definition, and a mismatch, like any
			// credential lookup error, is thrown outside the try and ends the whole method.
			SystemResourceDefinitionType r=(SystemResourceDefinitionType)mo;
			// set the credentials
			lookup.updateCredential(r);
			sb.append(r.getName()).append(SEPARATOR);
			// for supported resources
				try{
					// Only web service and JDBC connections are tested. Any other type is reported
					// as "Not Tested." and does not change the success flag.
					if (r.getType()==SystemResourceTypes.WEBSERVICE_CONNECTION_RESOURCE ){
						resource=new WebserviceConnectionResource((WSConnectionResource) r);
					}else if(r.getType()==SystemResourceTypes.JDBC_CONNECTION_RESOURCE){
						resource=new JDBCConnectionResourceRTDM((JDBCConnectionResource) r);
					}
					if (null==resource){
						sb.append(REPOSITORY_RESOURCE_NOT_TESTED).append('\n');
						// The continue skips the connection test and moves on to the next
						// resource.
						continue;
					}
					// connect to the resource
					resource.test();
					sb.append(CONNECTED).append('\n');
				}catch(Throwable t){
					setSuceeded(false);
					sb.append(FAILED).append('\n');
					_logger.error( REPOSITORY_RESOURCE_FAILED, t);
				}
		}
		return sb.toString();
	}


}
