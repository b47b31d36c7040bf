/*
 * Turns a compiled DS2 package into an ActivityDefinition holding the package name, one method
 * definition per parsed method header, the DS2 source, and a JDBC connection resource requirement
 * mapped to a named system resource. read drives the work and calls readMethod for each header.
 * readMethod calls readParameter for each parameter and mapDataType for the return type, and
 * readParameter also calls mapDataType. Names are stripped of quotes before use. IN_OUT parameters
 * and the return value become output parameters, and all other parameters become inputs.
 */
package com.ralnoro.analytics.ph.common.exp.DS2;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.DS2.antlr.DS2Parser;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementToSystemResourceMapType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.activity.sasactivity.DS2Activity;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DataTypeMapping;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DelimitedStringBuilder;

import java.util.List;

/**
 * Provides reading capabilities for DS2 Activities.
 * 
 */
public class DS2ActivityReader {
    /**
     * System resource name that read maps the activity's JDBC requirement to.
     */
    private static final String _JDBCCONNNECTION_RESOURCE_NAME = "$SAS_Activity_Resource";
    private final ObjectFactory _objectFactory;
    /**
     * Definition under construction; each call to read creates a new one and overwrites this
     * field.
     */
    private ActivityDefinition _activityDef;

    /**
     * Default Constructor
     */
    public DS2ActivityReader() {
        _objectFactory = new ObjectFactory();
    }

    /**
     * Reads a DS2 Activity definition from the specified compiled package
     * 
     * @param pkg
     *            the compiled package.
     * @return a populated ActivityDefinition object
     */
    public ActivityDefinition read(DS2CompiledPackage pkg) {
        _activityDef = _objectFactory.createActivityDefinition();

        // Use unDelimit to strip off quotes
        String name = DelimitedStringBuilder.unDelimit(pkg.getPackageName());
        _activityDef.setName(name);

        // Methods keep the order in which DS2CompiledPackage found them; an empty list yields a
        // definition with no methods.
        List<ASTMethodHeader> methods = pkg.getMethodDefinitions();
        for (ASTMethodHeader methodAST : methods) {
            ActivityMethodDefinitionType methodDef = readMethod(methodAST);
            _activityDef.getMethods().add(methodDef);

        }
        // Stores the pre-lexed source, with comments already stripped, as the activity's code.
        _activityDef.setCode(pkg.getDS2Code());
        ObjectFactory objectFactory = new ObjectFactory();
        ActivityFactory.Type.SAS.setExecutableClassName(_activityDef);

        List<ActivityResourceRequirementType> resourceList;

        resourceList = _activityDef.getActivityResourceRequirements();
        // Declares the JDBC connection requirement under DS2Activity's requirement name, which the
        // mapping below must repeat so the two are linked.
        ActivityResourceRequirementType resourceReq = objectFactory.createActivityResourceRequirementType();
        resourceReq.setName(DS2Activity.RESOURCE_REQUIREMENT_NAME);
        resourceReq.setType(SystemResourceTypes.JDBC_CONNECTION_RESOURCE);
        resourceList.add(resourceReq);

        ActivityResourceRequirementToSystemResourceMapType resourceMap = objectFactory.createActivityResourceRequirementToSystemResourceMapType();
        resourceMap.setActivityResourceRequirementName(DS2Activity.RESOURCE_REQUIREMENT_NAME);
        // Links that requirement name to the fixed system resource name held in
        // _JDBCCONNNECTION_RESOURCE_NAME.
        resourceMap.setSystemResourceName(_JDBCCONNNECTION_RESOURCE_NAME);
        _activityDef.getActivityResourceRequirementToSystemResourceMappings().add(resourceMap);

        return _activityDef;
    }

    /**
     * Builds one method definition from the unquoted name, the parameters split into inputs and
     * outputs, and an optional return value.
     */
    private ActivityMethodDefinitionType readMethod(ASTMethodHeader methodAST) {
        ActivityMethodDefinitionType methodDef = _objectFactory.createActivityMethodDefinitionType();

        // Use unDelimit to strip off quotes
        String name = DelimitedStringBuilder.unDelimit(methodAST.getName());
        methodDef.setName(name);

        // Process method parameters
        for (ASTParameter paramAST : methodAST.getParameters()) {
            ParameterDefinitionType paramDef = readParameter(paramAST);
            // For example, a method with two plain parameters and one IN_OUT parameter gets two
            // inputs and one output.
            if (paramAST.isInOut()) {
                methodDef.getOutputParameters().add(paramDef);
            } else {
                methodDef.getInputParameters().add(paramDef);
            }
        }

        // Process method return value
        ASTType returnType = methodAST.getReturnType();
        // A header without a RETURNS clause has a null return type and adds nothing here.
        if (returnType != null) {
            ParameterDefinitionType paramDef = _objectFactory.createParameterDefinitionType();
            // The return value becomes an extra output under this fixed name, placed after any
            // IN_OUT outputs.
            paramDef.setName("_RETURN_VALUE");
            mapDataType(returnType, paramDef);
            methodDef.getOutputParameters().add(paramDef);
        }

        return methodDef;
    }

    private ParameterDefinitionType readParameter(ASTParameter paramAST) {
        ParameterDefinitionType paramDef = _objectFactory.createParameterDefinitionType();

        // Use unDelimit to strip off quotes
        String name = DelimitedStringBuilder.unDelimit(paramAST.getName());
        paramDef.setName(name);

        ASTType typeAST = paramAST.getDataType();
        mapDataType(typeAST, paramDef);
        return paramDef;
    }

    /**
     * Sets the parameter's type and array flag from the DS2 type and appends a DS2DataType
     * property; throws RTDMException when no mapping exists.
     */
    private void mapDataType(ASTType typeAST, ParameterDefinitionType paramDef) {
        DataTypes sasdsType = null;
        boolean isArray = false;

        // The token type of the type node selects the mapping, and any size the node carries is
        // ignored.
        int ds2TypeOrdinal = typeAST.getType();

        // Use unDelimit to strip off quotes
        String ds2TypeName = DelimitedStringBuilder.unDelimit(typeAST.getName());

        switch (ds2TypeOrdinal) {
        case DS2Parser.TYPE_BIGINT:
            sasdsType = DataTypes.INT;
            break;

        case DS2Parser.TYPE_CHAR:
            sasdsType = DataTypes.STRING;
            break;

        case DS2Parser.TYPE_DOUBLE:
            sasdsType = DataTypes.FLOAT;
            break;

        // DOUBLE and FLOAT both map to FLOAT.
        case DS2Parser.TYPE_FLOAT:
            sasdsType = DataTypes.FLOAT;
            break;

        case DS2Parser.TYPE_INT:
            sasdsType = DataTypes.INT;
            break;

        // Built-in types without a mapping; rejected below
        case DS2Parser.TYPE_BINARY:
        case DS2Parser.TYPE_DATE:
        case DS2Parser.TYPE_NCHAR:
        case DS2Parser.TYPE_NVARCHAR:
        case DS2Parser.TYPE_REAL:
        case DS2Parser.TYPE_SMALLINT:
        case DS2Parser.TYPE_TIME:
        case DS2Parser.TYPE_TIMESTAMP:
        case DS2Parser.TYPE_TINYINT:
        case DS2Parser.TYPE_VARBINARY:
            // Leaving sasdsType null makes the check after the switch throw, naming the token
            // type.
            break;

        case DS2Parser.TYPE_VARCHAR:
            sasdsType = DataTypes.STRING;
            break;

        default:
            // Any other token type is looked up as a custom package name; a null result means that
            // package is unsupported.
            DataTypeMapping.RTDMType rtdmType = DataTypeMapping.customPackageToRTDMType(ds2TypeName);
            if (null == rtdmType) {
                throw new RTDMException("DS2 data type PACKAGE " + ds2TypeName
                        + " is not supported for use in a DS2 Activity method.");
            }

            sasdsType = rtdmType._type;
            isArray = rtdmType._isArray;
            // The package name is also kept as a NativeDS2PackageName property, so these
            // parameters end up with two properties, this one first.
            PropertyType prop = _objectFactory.createPropertyType();
            prop.setName("NativeDS2PackageName");
            prop.setValue(ds2TypeName);
            paramDef.getProperties().add(prop);
            break;
        }

        // The message shows the parser's token name followed by the number in parentheses, as
        // built by getTokenTypeString.
        if (sasdsType == null) {
            throw new RTDMException("DS2 data type " + ASTDS2.getTokenTypeString(ds2TypeOrdinal)
                    + " is not supported for use in a DS2 Activity method.");
        }
        paramDef.setType(sasdsType);
        // isArray stays false for every built-in type; only the custom package branch can set it.
        paramDef.setArray(isArray);
        List<PropertyType> paramProps = paramDef.getProperties();
        // Every mapped parameter gets this property, holding the unquoted DS2 type name.
        PropertyType prop = new PropertyType();
        prop.setName("DS2DataType");
        prop.setValue(ds2TypeName);
        paramProps.add(prop);
    }
}
