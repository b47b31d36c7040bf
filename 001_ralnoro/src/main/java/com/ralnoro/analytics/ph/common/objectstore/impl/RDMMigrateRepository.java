/*
 * Repository used while migrating stored artifacts, which reworks or drops older definitions
 * before writing them through the base repository. Each put is routed by object type. Resources
 * that are not JDBC, library or web service connections are dropped. General IO activities without
 * a JDBC first requirement are also dropped, and dropped items are deleted when migrating in
 * place. Activities of the older classes have their first requirement repointed to a fixed JDBC
 * resource. Everything else is written unchanged, and a read-only instance refuses both puts and
 * deletes.
 */
package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.ResourceKey;
import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.RTDMUnmarshaller;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementToSystemResourceMapType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementType;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreException;
import com.ralnoro.analytics.ph.common.objectstore.api.RB;
import com.ralnoro.rtdm.smartobj.serializable.PutStatus;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.text.MessageFormat;
import java.util.List;

public class RDMMigrateRepository extends RDMRepository
{
    /**
     * Chosen at construction; YES makes every put and delete throw.
     */
    public enum ReadOnly
    {
        NO,
        YES
    }

    /**
     * Class names compared with each activity's Java class name. The 5_4 names mark activities to
     * rewrite or drop, and the 5_5 name replaces the first of them.
     */
    private static final String SAS_ACTIVITY_CLASS_5_4 = "com.ralnoro.analytics.ph.rt.act.SASActivity";
    private static final String SAS_ACTIVITY_CLASS_5_5 = "com.ralnoro.rtdm.implementation.activity.sasactivity.SASActivity";
    private static final String SCORING_ACTIVITY_CLASS_5_4 = "com.ralnoro.analytics.ph.rt.act.scoring.SASScoringExecution";
    private static final String GENERAL_IO_ACTIVITY_CLASS_5_4 = "com.ralnoro.analytics.ph.rt.act.generalio.GeneralIOExec";
    /**
     * Used both as the rewritten requirement's name and as the mapping's requirement name, so the
     * two stay linked. The OOTB name is the system resource the mapping points at.
     */
    private static final String RESOURCE_REQUIREMENT_NAME = "connectionResource";
    private static final String RESOURCE_OOTB_NAME = "$SAS_Activity_Resource";

    private final boolean _isReadOnly;
    /**
     * By default dropped artifacts are deleted and put failures propagate; the setters change this
     * before puts are made.
     */
    private boolean _migrateInPlace = true;
    private boolean _throwOnPutError = true;

    private final RTDMJaxbContext _migrationJaxbContext;

    protected RDMMigrateRepository(RDMRepositoryConnection connection, ReadOnly isReadOnly)
    {
        super(connection);
        // Replaces the inherited unmarshaller, so objects read through this repository are
        // unmarshalled with the migration context.
        _migrationJaxbContext = new MigrateJaxbContext();
        _unmarshaller = _migrationJaxbContext.getUnmarshaller();
        _isReadOnly = isReadOnly == ReadOnly.YES;
    }

    public void setMigrateInPlace(boolean value)
    {
        _migrateInPlace = value;
    }

    public void setThrowOnPutError(boolean value)
    {
        _throwOnPutError = value;
    }

    @Override
    protected void _delete(RDMSmartType type, String name)
    {
        if (_isReadOnly)
        {
            throw new ObjectStoreException(ResourceKey.ObjectStoreDeleteNotSupportedForVersion);
        }

        super._delete(type, name);
    }

    @Override
    protected PutStatus _put(ManagedObjectType obj)
    {
        if (_isReadOnly)
        {
            throw new ObjectStoreException(ResourceKey.ObjectStorePutNotSupportedForVersion);
        }

        // In strict mode any exception from a put reaches the caller; otherwise it is logged and
        // the next artifact can still be migrated.
        if (_throwOnPutError)
        {
            return _putByType(obj);
        }

        // Migrate one artifact at a time, allowing for failures in one or more
        try
        {
            return _putByType(obj);
        }
        catch (Exception ex)
        {
            _logger.error(MessageFormat.format(RB.getStringResource("ArtifactMigration.put.error.fmt.txt"), obj.getName(), ex.getMessage()));

            // A failed put returns the same unsaved status as an artifact that was dropped on
            // purpose.
            return new PutStatus(null, false);
        }
    }

    private PutStatus _putByType(ManagedObjectType obj)
    {
        if (obj instanceof SystemResourceDefinitionType)
        {
            return _putResource((SystemResourceDefinitionType)obj);
        }

        else if (obj instanceof ActivityDefinition)
        {
            return _putActivity((ActivityDefinition)obj);
        }

        // Any type other than resources and activities is written unchanged.
        return _putWrapper(obj);
    }

    private PutStatus _putResource(SystemResourceDefinitionType resource)
    {
        // Only these three resource types are kept. A resource of any other type is not saved, and
        // it is also deleted from the store when migrating in place.
        if (resource.getType() != SystemResourceTypes.JDBC_CONNECTION_RESOURCE
            && resource.getType() != SystemResourceTypes.LIBRARY_RESOURCE
            && resource.getType() != SystemResourceTypes.WEBSERVICE_CONNECTION_RESOURCE)
        {
            if (_migrateInPlace)
            {
                _logger.info(MessageFormat.format(RB.getStringResource("ArtifactMigration.deleting.fmt.txt"), resource.getName()));

                delete(RDMSmartType.RESOURCE, resource.getName());
            }

            return new PutStatus(null, false);
        }
        else
        {
            return _putWrapper(resource);
        }
    }

    private PutStatus _putActivity(ActivityDefinition act)
    {
        String java_class_name = act.getJavaClassName();

        List<ActivityResourceRequirementType> resources = act.getActivityResourceRequirements();

        SystemResourceTypes resource_type;

        // An activity without requirements gets a null type, which never equals
        // JDBC_CONNECTION_RESOURCE.
        if (resources.size() > 0)
        {
            resource_type = act.getActivityResourceRequirements().get(0).getType();
        }
        else
        {
            resource_type = null;
        }

        // Example: a general IO activity whose first requirement is a library resource, or that
        // has none, is not saved and returns status false.
        if (java_class_name.equals(GENERAL_IO_ACTIVITY_CLASS_5_4) && resource_type != SystemResourceTypes.JDBC_CONNECTION_RESOURCE)
        {
            if (_migrateInPlace)
            {
                _logger.info(MessageFormat.format(RB.getStringResource("ArtifactMigration.deleting.fmt.txt"), act.getName()));

                // Do not migrate this activity
                delete(RDMSmartType.ACTIVITY, act.getName());
            }

            return new PutStatus(null, false);
        }
        else if ((java_class_name.equals(SAS_ACTIVITY_CLASS_5_4) || java_class_name.equals(SCORING_ACTIVITY_CLASS_5_4))
            && resource_type != SystemResourceTypes.JDBC_CONNECTION_RESOURCE)
        {
            // Only the older activity class is renamed; a scoring activity keeps its class name
            // but still has its requirement rewritten below.
            if (java_class_name.equals(SAS_ACTIVITY_CLASS_5_4))
            {
                act.setJavaClassName(SAS_ACTIVITY_CLASS_5_5);
            }

            // The first requirement and the first mapping are edited in place on the object being
            // saved. This makes the requirement a JDBC connection under the fixed name and points
            // the mapping at the fixed system resource.
            ActivityResourceRequirementType resource_requirement = act.getActivityResourceRequirements().get(0);
            resource_requirement.setDescription("");
            resource_requirement.setName(RESOURCE_REQUIREMENT_NAME);
            resource_requirement.setType(SystemResourceTypes.JDBC_CONNECTION_RESOURCE);

            ActivityResourceRequirementToSystemResourceMapType resource_map = act.getActivityResourceRequirementToSystemResourceMappings().get(0);
            resource_map.setActivityResourceRequirementName(RESOURCE_REQUIREMENT_NAME);
            resource_map.setSystemResourceName(RESOURCE_OOTB_NAME);

            return _putWrapper(act);
        }
        else
        {
            // Activities of other classes, or ones whose first requirement is already JDBC, are
            // saved unchanged.
            return _putWrapper(act);
        }
    }

    private PutStatus _putWrapper(ManagedObjectType obj)
    {
        _logger.info(MessageFormat.format(RB.getStringResource("ArtifactMigration.migrating.fmt.txt"), obj.getName()));
        // Calls the base _put directly, so this class's read-only and error handling wrap it only
        // once.
        return super._put(obj);
    }

    /**
     * Builds a new RTDMUnmarshaller from the inherited JAXB context on each call. A JAXBException
     * from creating it is rethrown wrapped in RTDMException.
     */
    private static class MigrateJaxbContext extends RTDMJaxbContext
    {
        @Override
        public RTDMUnmarshaller getUnmarshaller()
        {
            Unmarshaller unmarshaller = null;

            try
            {
                unmarshaller = _jc.createUnmarshaller();
            }
            catch (JAXBException e)
            {
                throw new RTDMException(e);
            }

            return new RTDMUnmarshaller(unmarshaller);
        }
    }
}
