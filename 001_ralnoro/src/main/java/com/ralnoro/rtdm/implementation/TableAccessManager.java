/*
 * Carries out select, update, insert and delete requests on relational tables by choosing a JDBC
 * connection and a schema name for each call and handing the work to one shared
 * TableCacheJDBCLoader. When a library resource name is given and the cache holds a library
 * resource by that name, that resource supplies both the connection resource name and the database
 * schema/catalog name. Otherwise the default connection resource and the raw library name are
 * used. Each operation wraps the loader call in a loop driven by a JDBCConnectionResourceContext,
 * which supplies the connection, closes it after success and receives every SQLException or
 * RTDMException. Table-based forms compile an optional where clause into a WhereClauseJDBC with
 * its own execution context, while passthrough forms send caller SQL and a parameter table
 * straight to the loader.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.jaxb.JDBCLibraryResource;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;
import com.ralnoro.analytics.ph.common.util.SASDSTimeZoneCache;
import com.ralnoro.rtdm.implementation.activity.ActivityExecutionContext;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.cache.CacheFactory;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionHandle;
import com.ralnoro.rtdm.implementation.resource.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The only instance fields are the loader and the default time zone, both set once in the
 * constructor; all per-call state lives in locals and in the connection context each method
 * builds.
 */
public class TableAccessManager {

    private static final Logger _logger = LogManager.getLogger(TableAccessManager.class);
    
    /**
     * Separator between column names in the RTDM form of a columns clause; this or the SQL
     * separator is what callers pass to createSelectColumnsClause.
     */
    static final String RTDM_COLUMNS_CLAUSE_SEPARATOR = ";";
    static final String SQL_COLUMNS_CLAUSE_SEPARATOR = ",";
    
    /**
     * One loader serves every operation of this instance and is built with the resolved default
     * time zone.
     */
    private final TableCacheJDBCLoader _jdbcLoader;
	
    private final TimeZone _defaultTimeZone;

	/**
	 * Takes the cache from the factory and delegates to the (Cache, String) constructor.
	 */
	public TableAccessManager(final CacheFactory cacheFactory, final String defaultTimeZoneId) {
		this(cacheFactory.getCache(), defaultTimeZoneId);
	}

	/**
	 * Uses "UTC" as the time zone id.
	 */
	public TableAccessManager(final Cache cache) {
		this(cache, "UTC");
	}
	
	public TableAccessManager(final Cache cache, final String defaultTimeZoneId) {

		// An id that SASDSTimeZoneCache cannot find yields null; rather than fail, the constructor
		// logs an error and falls back to the cache's UTC zone.
		TimeZone tz = SASDSTimeZoneCache.find(defaultTimeZoneId);
		if (tz == null) {
			_logger.error("Unable to parse timezone id for database access: " + defaultTimeZoneId + ". Using UTC.");
			_defaultTimeZone = SASDSTimeZoneCache.utc();
		} else {
			_defaultTimeZone = tz;
		}
		   // Built last because it needs the resolved zone, including the UTC fallback.
		   _jdbcLoader = new TableCacheJDBCLoader(_defaultTimeZone);
	}

	public void initialize() {
		// no-op now.
	}

	public void shutdown() {

		_logger.info("TableAccessManager shutting down.");
		
		_logger.info("TableAccessManager shutdown complete.");
	}
	
    /**
     * Collects names in the table's column order; a table with no columns gives an empty list.
     */
    static List<String> getColumnNames(RTDMTable table) {

        List<String> retVal = new ArrayList<>();
        List<RTDMTable.Column> columns = table.getColumns();
        for (RTDMTable.Column curCol : columns) {
            retVal.add(curCol.getName());
        }
        return retVal;
    }

    /**
     * Joins the names with the separator plus a space, with nothing before the first name. For
     * example, columns id, name, amount give "id, name, amount" with "," and "id; name; amount"
     * with ";". A table with no columns gives an empty string.
     */
    public static String createSelectColumnsClause(RTDMTable inTable, final String separator) {

        List<String> columnNames = getColumnNames(inTable);
        StringBuffer buf = new StringBuffer();
        boolean bFirst = true;
        for (String curName : columnNames) {
            if (!bFirst) {
                buf.append(separator + " ");
            }
            buf.append(curName);
            bFirst = false;
        }
        return buf.toString();
    }
    	
	public void select(final ActivityExecutionContext context, final String defaultConnectionResourceName, final String libraryResourceName,
					   final String tableName, final RTDMTable resultTable, final String whereClause) {

			// A null where clause means no filter: the wrapper and its execution context both stay
			// null and the loader receives nulls for them. The clause is compiled once, before the
			// loop, so every retry reuses the same compiled form.
			WhereClauseJDBC wcWrapper = null == whereClause ? null : new WhereClauseJDBC(context, tableName, whereClause);

			JDBCConnectionResourceContext rContext = getConnectionResourceContext(context, defaultConnectionResourceName, libraryResourceName);
			
			ParseTreeExecutionContext parserExecCxt = null;
			if (null != wcWrapper) {
	        	// The execution context pairs the compiled clause's symbol table with the event
	        	// info from the activity context.
	        	parserExecCxt = new ParseTreeExecutionContext(wcWrapper.getCompileContext().getSymbolTable(), context.getEventInfo(), _logger);
			}
			// Resolved before any connection is taken. It is the library resource's library name
			// if such a resource exists, otherwise the library name itself, which may be null.
			String dbLibName = getDBLibName(context.getRTDMObjectFactory().getCache(), libraryResourceName);
			
			// The loop ends only through break after a successful load, or when an exception
			// propagates from getConnection, from handleException, or of a type not caught here.
			// After handleException returns normally, the next pass asks the context for a
			// connection again.
			while(true) {
				try {
					Connection conn = rContext.getConnection();
					_jdbcLoader.select(conn, dbLibName, tableName, resultTable, wcWrapper, parserExecCxt, null);
					// The connection is closed here only after the loader returns normally; when
					// it throws, the exception is handed to handleException instead.
					rContext.closeConnection();
					break;
				} catch (SQLException ex) {
					
					_logger.error(ex);
					rContext.handleException(ex);
					
				} catch (RTDMException ex) {
					
					_logger.error(ex);
					rContext.handleException(ex);
				}
			}
		
	}

	/**
	 * Sends caller-written SQL with values from sqlParameters; no where clause is compiled and no
	 * schema name is resolved, so libraryResourceName only affects which connection is used.
	 */
	public void selectPassthrough(final ActivityExecutionContext context, final String defaultConnectionResourceName,
			final String libraryResourceName, final String sqlStatement, final RTDMTable sqlParameters, final RTDMTable resultTable) {

		JDBCConnectionResourceContext rContext = getConnectionResourceContext(context, defaultConnectionResourceName, libraryResourceName);

		while (true) {
			try {
				Connection conn = rContext.getConnection();
				_jdbcLoader.selectPassthrough(conn, sqlStatement, sqlParameters, resultTable);
				rContext.closeConnection();
				break;
			} catch (SQLException ex) {

				_logger.error(ex);
				rContext.handleException(ex);

			} catch (RTDMException ex) {

				_logger.error(ex);
				rContext.handleException(ex);
			}
		}
	}

	/**
	 * Follows the same steps as select but returns the loader's count; updateTable and
	 * incrementTable are passed to the loader as given.
	 */
	public int update(final ActivityExecutionContext context, final String defaultConnectionResourceName,
			final String libraryResourceName, final String tableName, final RTDMTable updateTable, final RTDMTable incrementTable, final String whereClause) {

		WhereClauseJDBC wcWrapper = null == whereClause ? null : new WhereClauseJDBC(context, tableName, whereClause);
		JDBCConnectionResourceContext rContext = getConnectionResourceContext(context, defaultConnectionResourceName, libraryResourceName);
		
		ParseTreeExecutionContext parserExecCxt = null;
		if (null != wcWrapper) {
        	parserExecCxt = new ParseTreeExecutionContext(wcWrapper.getCompileContext().getSymbolTable(), context.getEventInfo(), _logger);
		}
		String dbLibName = getDBLibName(context.getRTDMObjectFactory().getCache(), libraryResourceName);
		
		while(true) {
			try {
				Connection conn = rContext.getConnection();
				
				int retVal = -1;

				retVal = _jdbcLoader.update(conn, dbLibName, tableName, updateTable, incrementTable, wcWrapper, parserExecCxt);
				
				rContext.closeConnection();
				// Returning from inside try ends the retry loop, so no break is needed.
				return retVal;
			} catch (SQLException ex) {
				
				_logger.error(ex);
				rContext.handleException(ex);
			} catch (RTDMException ex) {
				
				_logger.error(ex);
				rContext.handleException(ex);
			}
		}

	}

	/**
	 * Passthrough update: the SQL and parameter table go straight to the loader, and its result is
	 * returned.
	 */
	public int updatePassthrough(final ActivityExecutionContext context, final String defaultConnectionResourceName,
			final String libraryResourceName, final String sqlStatement, final RTDMTable sqlParameters) {

		JDBCConnectionResourceContext rContext = getConnectionResourceContext(context, defaultConnectionResourceName, libraryResourceName);
		
		getDBLibName(context.getRTDMObjectFactory().getCache(), libraryResourceName);
		
		while(true) {
			try {
				Connection conn = rContext.getConnection();
				
				int retVal = -1;

				retVal = _jdbcLoader.updatePassthrough(conn, sqlStatement, sqlParameters);
				
				rContext.closeConnection();
				return retVal;
			} catch (SQLException ex) {
				
				_logger.error(ex);
				rContext.handleException(ex);
			} catch (RTDMException ex) {
				
				_logger.error(ex);
				rContext.handleException(ex);
			}
		}

	}

    /**
     * Overload for callers that have an object factory but no ActivityExecutionContext; the
     * connection context is built from the handle alone.
     */
    public int insert(final RTDMObjectFactory factory, final String defaultConnectionResourceName,
                      final String libraryResourceName, final String tableName, final RTDMTable valueTable) {

		JDBCConnectionHandle connHandle = getConnectionHandle(factory, defaultConnectionResourceName, libraryResourceName);

		JDBCConnectionResourceContext rContext = new JDBCConnectionResourceContext(connHandle);

		return dbInsert(rContext, factory, libraryResourceName, tableName, valueTable);
	}

	/**
	 * Overload for activity callers; both insert overloads end in dbInsert.
	 */
	public int insert(final ActivityExecutionContext context, final String defaultConnectionResourceName,
			final String libraryResourceName, final String tableName, final RTDMTable valueTable) {
		
		JDBCConnectionResourceContext rContext = getConnectionResourceContext(context, defaultConnectionResourceName, libraryResourceName);

		return dbInsert(rContext, context.getRTDMObjectFactory(), libraryResourceName, tableName, valueTable);
	}

	/**
	 * Shared insert loop; the schema name is resolved through the factory's cache, and the
	 * loader's count is returned as is.
	 */
	private int dbInsert(final JDBCConnectionResourceContext rContext, final RTDMObjectFactory factory,
					final String libraryResourceName, final String tableName, final RTDMTable valueTable) {
		String dbLibName = getDBLibName(factory.getCache(), libraryResourceName);
		
		while(true) {
		      try  {
		      	Connection conn = rContext.getConnection();
		    	  int nRowsUpdated = _jdbcLoader.insert(conn, dbLibName, tableName, valueTable);
		    	  rContext.closeConnection();
		    	  return nRowsUpdated;
		      } catch (SQLException ex) {
				
				_logger.error(ex);
				rContext.handleException(ex);
			} catch (RTDMException ex) {
				
				_logger.error(ex);
				rContext.handleException(ex);		      }
		}
	}

	/**
	 * Passthrough insert, with the same retry loop as the other operations and the loader's result
	 * returned unchanged.
	 */
	public int insertPassthrough(final ActivityExecutionContext context, final String defaultConnectionResourceName,
			final String libraryResourceName, final String sqlStatement, final RTDMTable sqlParameters) {

		JDBCConnectionResourceContext rContext = getConnectionResourceContext(context, defaultConnectionResourceName, libraryResourceName);

		while (true) {
			try {
				Connection conn = rContext.getConnection();
				int retVal = _jdbcLoader.insertPassthrough(conn, sqlStatement, sqlParameters);
				rContext.closeConnection();
				return retVal;
			} catch (SQLException ex) {

				_logger.error(ex);
				rContext.handleException(ex);

			} catch (RTDMException ex) {

				_logger.error(ex);
				rContext.handleException(ex);
			}
		}
	}


	/**
	 * Unlike select and update, the where clause and its execution context are rebuilt inside the
	 * loop after a connection is obtained. So each retry compiles the clause again, and any
	 * RTDMException raised while building them goes to handleException like a loader failure.
	 */
	public int delete(final ActivityExecutionContext context, final String defaultConnectionResourceName,
			final String libraryResourceName, final String tableName, final String whereClause) {
		
		JDBCConnectionResourceContext rContext = getConnectionResourceContext(context, defaultConnectionResourceName, libraryResourceName);
		String dbLibName = getDBLibName(context.getRTDMObjectFactory().getCache(), libraryResourceName);
		
		while(true) {
			try {
				Connection conn = rContext.getConnection();
				WhereClauseJDBC wcWrapper = null == whereClause ? null : new WhereClauseJDBC(context, tableName, whereClause);
				ParseTreeExecutionContext parserExecCxt = null == wcWrapper ? null
						: new ParseTreeExecutionContext(wcWrapper.getCompileContext().getSymbolTable(), context.getEventInfo(), _logger);
				int retVal = _jdbcLoader.delete(conn, dbLibName, tableName, wcWrapper, parserExecCxt);
				rContext.closeConnection();
				return retVal;
			} catch (SQLException ex) {
				
				_logger.error(ex);
				rContext.handleException(ex);		
			} catch (RTDMException ex) {
				
				_logger.error(ex);
				rContext.handleException(ex);
			}
		}
	}

	/**
	 * Passthrough delete, with the same retry loop and the loader's result returned unchanged.
	 */
	public int deletePassthrough(final ActivityExecutionContext context, final String defaultConnectionResourceName,
			final String libraryResourceName, final String sqlStatement, final RTDMTable sqlParameters) {

		JDBCConnectionResourceContext rContext = getConnectionResourceContext(context, defaultConnectionResourceName, libraryResourceName);

		while (true) {
			try {
				Connection conn = rContext.getConnection();

				int retVal = _jdbcLoader.deletePassthrough(conn, sqlStatement, sqlParameters);
				rContext.closeConnection();
				return retVal;
			} catch (SQLException ex) {

				_logger.error(ex);
				rContext.handleException(ex);

			} catch (RTDMException ex) {

				_logger.error(ex);
				rContext.handleException(ex);
			}
		}
	}
    
    /**
     * Returns the metadata only when the cached resource exists and its type is LIBRARY_RESOURCE;
     * a missing resource and one of another type both give null with the same trace message.
     */
    private JDBCLibraryResource getLibraryResourceMetadata(final Cache distributedCache, final String libraryResourceName) {
        Resource resource = distributedCache.getResource(libraryResourceName);
        if (null == resource) {
            _logger.trace("JDBC Library Resource \"" + libraryResourceName + "\" not found");
            return null;
        }
        SystemResourceDefinitionType resourceXML =  resource.getMetadata();
        if (resourceXML.getType() == SystemResourceTypes.LIBRARY_RESOURCE) {
            // Casting through Object lets the compiler accept the conversion; it is checked at run
            // time and throws ClassCastException if the metadata is not a JDBCLibraryResource.
            return (JDBCLibraryResource) (Object) resourceXML;
        }
        _logger.trace("JDBC Library Resource \"" + libraryResourceName + "\" not found");
        return null;
    }

    /**
     * For example, "sales" with a library resource whose library name is "SALES_DW" gives
     * "SALES_DW"; "sales" with no such resource gives "sales"; null stays null.
     */
    private String getDBLibName(final Cache distributedCache, final String libraryResourceName) {
        String dbLibName = libraryResourceName; // assume that what is probably used is the schema itself
        if (null != libraryResourceName) {
            // See if there is an actual associated library resource - if so, it will contain
            // the database specific schema/catalog name if a check of this resource is success
            JDBCLibraryResource libraryResource = getLibraryResourceMetadata(distributedCache, libraryResourceName);
            if (null != libraryResource) {
                dbLibName = libraryResource.getLibraryName();
                _logger.trace("Using database Schema/Catalog \"" +dbLibName + "\" from Library Resource \"" + libraryResourceName + "\""); 
            } else {
                // if we didn't find one, assume for now that this is meant to be the db name of the namespace;
                // it may in fact not exist
                 _logger.trace("Using database Schema/Catalog \"" + dbLibName + "\"");
            }
        } else {
            _logger.trace("Using default database Schema/Catalog");
        }
        
        return dbLibName;
    }


	/**
	 * Builds a context bound to the activity, using the connection handle chosen from the library
	 * or default resource name.
	 */
	private JDBCConnectionResourceContext getConnectionResourceContext(final ActivityExecutionContext context,
			final String defaultConnectionResourceName, final String libraryResourceName) {
		
        RTDMObjectFactory rtdmObjectFactory = context.getRTDMObjectFactory();
        JDBCConnectionHandle hConn = getConnectionHandle(rtdmObjectFactory, defaultConnectionResourceName, libraryResourceName);
        
		return new JDBCConnectionResourceContext(hConn, context);
	}

    private JDBCConnectionHandle getConnectionHandle(final RTDMObjectFactory rtdmObjectFactory, final String connectionResourceName) {
		// A null result or a non-JDBC handle fails the instanceof check and is reported as an
		// RTDMException naming the resource.
		ResourceHandle rh = rtdmObjectFactory.resourceAcquire(connectionResourceName);
		if (!(rh instanceof JDBCConnectionHandle)) {
			throw new RTDMException("Resource " + connectionResourceName +
					" is not a JDBCConnectionResource");
		}
		return (JDBCConnectionHandle) rh;
	}
	
	/**
	 * Uses the default connection resource when no library name is given or no library resource is
	 * found for it, and otherwise the connection resource named in the library resource. For
	 * example, library "sales" whose resource names "dwConn" gives "dwConn", while library "tmp"
	 * with no resource gives defaultConnectionResourceName.
	 */
	private JDBCConnectionHandle getConnectionHandle(final RTDMObjectFactory rtdmObjectFactory, final String defaultConnectionResourceName, final String libraryResourceName) {
		
        String connectionResourceName = null;
        if (null == libraryResourceName) { // no namespace; assume base connection
            connectionResourceName = defaultConnectionResourceName;
        } else {
            JDBCLibraryResource libraryResource = getLibraryResourceMetadata(rtdmObjectFactory.getCache(), libraryResourceName); 
            if (null == libraryResource) {
                connectionResourceName = defaultConnectionResourceName;
            } else {
                connectionResourceName = libraryResource.getJDBCConnectionResourceName();
            }
        }
        
		return getConnectionHandle(rtdmObjectFactory, connectionResourceName);
    }
}
