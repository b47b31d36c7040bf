package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;

import java.lang.reflect.Constructor;

/**
 * ActivityFactor is reponsible for creating the actual Activity implementation objects for the provided
 * Activity definitions.  The implementation class to instantiate must be specified in the Activity definition.
 */
public class ActivityFactory {
	
	public enum Type {
		/**
		 * The string arrays list older class names that still map to each type, so definitions
		 * stored with those names keep loading. A null array means the type has no older names.
		 */
		SAS_5_4("com.ralnoro.rtdm.implementation.activity.sasactivity.SASActivity",
			new String[] {"com.ralnoro.analytics.ph.rt.act.SASActivity"}, null, null),
		/**
		 * Types with a null design class name have no design class; they are matched only by
		 * executable name.
		 */
		SAS("com.ralnoro.rtdm.implementation.activity.sasactivity.DS2Activity", null, null, null),
		GeneralIO("com.ralnoro.rtdm.implementation.activity.generalio.GeneralIOExec",
			new String[] {"com.ralnoro.analytics.ph.rt.act.generalio.GeneralIOExec"}, null, null),
		WebService("com.ralnoro.rtdm.implementation.activity.WSExecution",
			new String[] {"com.ralnoro.analytics.ph.rt.act.webservice.WSExecution"},
			"com.ralnoro.rtdm.implementation.activity.WSDesign",
			new String[] {"com.ralnoro.analytics.ph.rt.act.webservice.WSDesign"}),
		BIWebService("com.ralnoro.rtdm.implementation.activity.biwebservice.BIWSExecution", null,
			"com.ralnoro.rtdm.implementation.activity.biwebservice.BIWSDesign", null),
		Code("com.ralnoro.rtdm.implementation.activity.CodeActivity",
			new String[] {"com.ralnoro.analytics.ph.rt.act.code.CodeActivity"}, null, null),
		XMLHttp("com.ralnoro.rtdm.implementation.activity.xmlhttp.XMLHttpActivity", null, null, null)	;

		private final String _executableClassName;
		private final String[] _historicExecutableNames;
		private final String _designClassName;
		private final String[] _historicDesignNames;

		Type(String executableClassName, String[] historicExecutableNames, String designClassName,
		    String[] historicDesignNames) 
		{
			_executableClassName = executableClassName;
			_historicExecutableNames = historicExecutableNames;
			_designClassName = designClassName;
			_historicDesignNames = historicDesignNames;
		}
		
		/**
		 * Initialize an Activity Definition's JavaClassName with the normal
		 * ExecutableClassName that is private in this enum. It provides knowledge
		 * hiding for where JavaClassName mappinngs are maintained
		 * @param activityDef
		 */
		public void setExecutableClassName(ActivityDefinition activityDef) {
			activityDef.setJavaClassName(_executableClassName);
		}
		public String getExecutableClassName() { return _executableClassName; }
		
		public static void assertTypeEqual(ActivityDefinition actDef, Type targetType) {
			Type actualType = getType(actDef);
			if (actualType != targetType) {
				StringBuilder msg = new StringBuilder();
				msg.append("Error - invalid Activity Type. ");
				msg.append("Expected " + targetType.toString()); 
				msg.append(" (" + targetType._executableClassName + ")");
				msg.append(", got ");
				if (null != actualType) msg.append(actualType.toString());
				else                    msg.append("UNDEFINED");
				msg.append(" (" + actDef.getJavaClassName() + ").");
				throw new RTDMException(msg.toString());
			}
		}
		
		/**
		 * Get the type of the Activity Definition, matched by its Java class name.
		 * If there is no match, return null.
		 * @param actDef - Activity Definition of interest
		 * @return the type of the Activity Defnition, or null if no match was found. 
		 */
		public static Type getType(ActivityDefinition actDef) {
			String className = actDef.getJavaClassName();
			return fromExecutableName(className);
		}
		/**
		 * The first type whose current or older name matches wins. The result is null when nothing
		 * matches.
		 */
		private static Type fromExecutableName(String className) {
			Type retVal = null;
			for (Type curType : values()) {
				if (null != curType._fromExecutableName(className)) {
					retVal = curType;
					break;
				}
			}
			return retVal;
		}

		public static Type fromDesignName(String className) {
			Type retVal = null;
			for (Type curType : values()) {
				if (null != curType._fromDesignName(className)) {
					retVal = curType;
					break;
				}
			}
			return retVal;
		}

		private Type _fromExecutableName(String className) {
			// The argument is the receiver, so a null className throws here.
			if (className.equals(_executableClassName)) return this;
			if (null != _historicExecutableNames) {
				for (String curName : _historicExecutableNames) {
					if (curName.equals(className)) return this;
				}
			}
			return null;
		}
		private Type _fromDesignName(String className) {
			// _designClassName may be null, in which case equals returns false. The argument
			// itself must not be null.
			if (className.equals(_designClassName)) return this;
			if (null != _historicDesignNames) {
				for (String curName : _historicDesignNames) {
					if (curName.equals(className)) return this;
				}
			}
			return null;
		}
		
		private ExecutableActivity loadExecutableClass(ActivityDefinition metadata) {
			// The class is always loaded by its current name, even when the definition was matched
			// through an older name.
			return (ExecutableActivity) dynamicLoad(_executableClassName, ExecutableActivity.class, metadata);
		}
		private DesigntimeActivity loadDesignClass(ActivityDefinition metadata) {
			return (DesigntimeActivity) dynamicLoad(_designClassName, DesigntimeActivity.class, metadata);
		}
		
		private static Activity dynamicLoad(String className, Class<? extends Activity> clazz,
			ActivityDefinition metadata)
			throws RTDMException
		{
			try {
				Class<?> cls = Class.forName(className);
				// The activity class must have a public constructor that takes exactly one
				// ActivityDefinition.
				Class<?>[] ctorTypes = new Class[1];
				ctorTypes[0] = ActivityDefinition.class;
				Constructor<?> ctor = cls.getConstructor(ctorTypes);
				Object[] ctorArgs = new Object[1];
				ctorArgs[0] = metadata;
		  		Activity retVal = (Activity) ctor.newInstance(ctorArgs);
		  		// The cast checks the instance against the expected interface and throws
		  		// ClassCastException on a mismatch; the catch below wraps that, along with any
		  		// other Throwable, in an RTDMException.
		  		clazz.cast(retVal);
		  		return retVal;
			} catch (Throwable t) {
				throw new RTDMException("Could not create activity: " + metadata.getName() +
						" using class: " + className, t);
			}
		}
	}
	
	/**
	 * Extract the innvocation method from the metadata and use it to make an Activity. Uses 
	 * reflection to instantiate the intended activity class.
	 * 
	 * @param metadata of the activity to be created
	 * @return an ExecutableActivity implementation
	 */
	public static ExecutableActivity createExecutableActivity(ActivityDefinition metadata) throws RTDMException {
		String className = metadata.getJavaClassName();
		Type type = Type.fromExecutableName(className);

		if (null != type) {
			return type.loadExecutableClass(metadata);
		}
		// Unknown class names are loaded directly by that name, which lets custom activity classes
		// be used.
		return (ExecutableActivity) Type.dynamicLoad(className, ExecutableActivity.class, metadata);
	}
	
	/**
	 * Create a DesigntimeActivity object from the given activity definition. If there is dynamic metadata
	 * present, its java class name is used to dynamically load the design time object. Otherwise
	 * a static design time object is created from the definition.
	 * @param metadata that provides the dynamic information about the Acitivty
	 * @return the Design object
	 */
	public static DesigntimeActivity createDesigntimeActivity(ActivityDefinition metadata) throws RTDMException {
		// Without dynamic metadata, the design object is built from the static definition, and no
		// reflection is used.
		if (metadata.getDynamicMetadata() == null) {
			return new StaticXMLDesigntimeActivity(metadata);
		}
		String className = metadata.getDynamicMetadata().getJavaClassName();
		Type type = Type.fromDesignName(className);

		if (null != type) {
			return type.loadDesignClass(metadata);
		}
		return (DesigntimeActivity) Type.dynamicLoad(className, DesigntimeActivity.class, metadata);
	}
	
}
