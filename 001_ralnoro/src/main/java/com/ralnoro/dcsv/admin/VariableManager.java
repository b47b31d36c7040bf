package com.ralnoro.dcsv.admin;

import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreOptimisticLockDateChangeException;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositorySelectionCriteria;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.rest.RepositoryArtifactManager;
import com.ralnoro.dcsv.rest.dto.SimpleCollection;
import com.ralnoro.dcsv.rest.dto.Variable;
import com.ralnoro.dcsv.rest.exceptions.InternalServerException;
import com.ralnoro.dcsv.rest.exceptions.InvalidVariableValueException;
import com.ralnoro.dcsv.rest.exceptions.RB;
import com.ralnoro.dcsv.rest.exceptions.RESTException;
import com.ralnoro.dcsv.rest.exceptions.UnableToUpdateVariableValueException;
import com.ralnoro.dcsv.rest.exceptions.VariableNotFoundException;
import com.ralnoro.dcsv.rest.util.AdminAPIRequestInfo;
import com.ralnoro.dcsv.rest.util.LinkFactory;
import com.ralnoro.rtdm.implementation.AuditLogger;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMethod;

public class VariableManager extends RepositoryArtifactManager<Variable, GlobalVariableDefinition>
{
    private static final Logger _logger = LogManager.getLogger(VariableManager.class);

    /**
     * Captured at construction from the per-request state, so the manager must be created after
     * AdminAPIRequestInfo.setAuditLogger for the current request.
     */
    private final AuditLogger _auditLogger = AdminAPIRequestInfo.getAuditLogger();

    /**
     * Constructor
     * 
     * @param collectionName the name to give the collection if a collection
     *            element is returned
     * @param collectionMapping the media type mapping for the entire collection
     * @param summaryMediaType the media type to use for elements in the
     *            collection if summary information is returned
     * @param selfMediaType the media type to use for elements in the
     *            collection if full detail is returned
     */
    public VariableManager(String collectionName,
                           String collectionMapping,
                           String summaryMediaType,
                           String selfMediaType)
    {
        super(collectionName, collectionMapping, summaryMediaType, selfMediaType);
    }

    @Override
    protected Variable fromJAXB(GlobalVariableDefinition r)
    {
        return Variable.fromJAXB(r);
    }

    @Override
    protected GlobalVariableDefinition loadOne(RDMRepositoryInterface repository, String name) throws Exception
    {
        return repository.getVariable(name);
    }

    /**
     * Load all of the definitions. This method should run a query to retrieve the objects from the repository.
     * 
     * @see com.ralnoro.dcsv.rest.RepositoryArtifactManager#loadAll(com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface  ,
     *      com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface, java.lang.String) query
     */
    @Override
    protected void loadAll(RDMRepositoryInterface repository, RDMRepositoryItemCollectionInterface collector, String name) throws Exception
    {
        RDMRepositorySelectionCriteria criteria = new RDMRepositorySelectionCriteria(
                                                                                     new String[] { name },
                                                                                     new RDMSmartType[] { RDMSmartType.VARIABLE },
                                                                                     null,
                                                                                     RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_ONLY,
                                                                                     null,
                                                                                     null,
                                                                                     null,
                                                                                     null,
                                                                                     null);

        // Issue the query

        repository.get(collector, criteria);

    }

    /**
     * @see com.ralnoro.dcsv.rest.RepositoryArtifactManager#addLinks(com.ralnoro.dcsv.rest.dto.Identified, com.ralnoro.commons.rest.links.Links, Link)
     */
    @Override
    protected void addLinks(Variable t, Links links, Link selfLink)
    {
        links.add(LinkFactory.createChildLink(selfLink, "value", RequestMethod.GET, "application/vnd.sas.collection"));
        links.add(LinkFactory.createChildLink(selfLink, "value", RequestMethod.PUT, "application/vnd.sas.collection"));
    }

    /**
     * Returns the values for a global decision variable
     * 
     * @param id the name of the global decision variable
     * @return the variable value
     */
    public SimpleCollection<String> getValue(String id) throws RESTException
    {
        try
        {
            // Reads straight from the repository on each call.
            GlobalVariableDefinition variable = loadOne(getRepository(), id);
            if(variable == null)
            {
                throw new VariableNotFoundException(id);
            }
            if(_logger.isTraceEnabled())
            {
                _logger.trace("Retrieving value " + variable.getValues() + " for variable " + id);
            }

            // The stored value list is wrapped as a collection under the item name "value"; a
            // variable with no values yields an empty collection.
            return new SimpleCollection<String>(variable.getValues(), "value");
        }
        catch (RESTException e)
        {
            // exceptions of this type can be thrown directly
            throw e;
        }
        catch (Exception e)
        {
            throw new InternalServerException(e);
        }
    }

    /**
     * Maps the variable's declared type to the compiler's type; any type not listed, such as a
     * newer DataTypes member, compiles as ANY and so gets no type check.
     */
    private ParseTreeType getParseTreeType(DataTypes type)
    {

        if(type.equals(DataTypes.STRING))
        {
            return ParseTreeType.STRING;
        }
        else if(type.equals(DataTypes.INT))
        {
            return ParseTreeType.INT;
        }
        else if(type.equals(DataTypes.FLOAT))
        {
            return ParseTreeType.FLOAT;
        }
        else if(type.equals(DataTypes.BOOLEAN))
        {
            return ParseTreeType.BOOL;
        }
        else if(type.equals(DataTypes.DATETIME))
        {
            return ParseTreeType.DATE;
        }
        return ParseTreeType.ANY;

    }

    private void validateValue(SimpleCollection<String> value, DataTypes type, String id, boolean isArray) throws RESTException
    {
        // each value expression is compiled separately

        if(value == null)
        {
            // A null value skips validation entirely; putValue treats it as a request to clear the
            // variable.
            return;
        }
        List<String> expressions = value.getItems();
        // check for array usage
        if(!isArray && expressions.size() > 1)
        {
            String errorMessage = RB.getStringResource("arrayValueForNonArrayvariable.txt");
            throw new InvalidVariableValueException(id, expressions.toString(), errorMessage);
        }

        ParseTreeType pType = getParseTreeType(type);

        for(String expression : expressions)
        {

            // parse the value
            try
            {

                // Each item is compiled on its own, so one bad item rejects the whole update
                // before anything is written.
                RTDMCompiler.compileExpressionForGlobalVariableValue(expression, pType);
            }
            catch (SemanticException e)
            {
                // need to add the id to the exception
                throw new InvalidVariableValueException(id, expression, e.getLocalizedMessage());
            }

        }

    }

    /**
     * Updates the value of the global decision variable
     * 
     * @param id the name of the global decision variable
     * @param value the new value
     */
    public void putValue(String id, SimpleCollection<String> value) throws RESTException
    {
        if(_logger.isTraceEnabled())
        {
            _logger.trace("Updating variable [" + id + "] with value " + value);
        }
        try
        {
            // Permission is checked before the lookup, so an unauthorized caller gets a permission
            // error even for a name that does not exist.
            AdminAPIRequestInfo.checkSetVariableValuePermissions();
            GlobalVariableDefinition globalVariable = loadOne(getRepository(), id);
            if(globalVariable == null)
            {
                throw new VariableNotFoundException(id);
            }
            // allow users to clear contents
            validateValue(value, globalVariable.getType(), id, globalVariable.isArray());

            try
            {
                // Values are replaced in place on the loaded definition: cleared, then refilled,
                // so a null value stores an empty list.
                globalVariable.getValues().clear();
                if(value != null)
                {
                    globalVariable.getValues().addAll(value.getItems());
                }
                getRepository().put(globalVariable);
                // The audit entry is written only after the put succeeds.
                _auditLogger.auditGlobalVariableChangeValue(globalVariable);
            }
            catch (ObjectStoreOptimisticLockDateChangeException e)
            {
                // convert to UnableToUpdateVariableValueException
                throw new UnableToUpdateVariableValueException(id);
            }
        }
        catch (RESTException e)
        {
            // exceptions of this type can be thrown directly
            throw e;
        }
        catch (Exception e)
        {
            throw new InternalServerException(e);
        }
    }
}
