package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;

import java.util.List;

/**
 * This is a library of simple methods shared by many parts of the RTM engine
 * implementation. Not intended for external use and not provided as part of the
 * RTM api.
 * 
 * 
 */
public class Utilities {
	public static final int HASHCODE_SEED = 17;

	public static final int HASHCODE_MULTIPLIER = 37;

	public static final String PROP_NAME_DISPLAY_DESCRIPTION = "DisplayDescription";
	
	/**
	 * Check if two objects of any type are equal.
	 * 
	 * @param lhs
	 *            First object to compare.
	 * @param rhs
	 *            Second object to compare.
	 * @return True if objects are equal or both are null.
	 */
	public static boolean objectEquals(Object lhs, Object rhs) {
		return lhs == null ? rhs == null : lhs.equals(rhs);
	}
	
	/**
	 * Check if two object names are equal.
	 * 
	 * @param lhs
	 *            First object to compare.
	 * @param rhs
	 *            Second object to compare.
	 * @return True if objects are equal or both are null.
	 */
	public static boolean nameEquals(String lhs, String rhs) {
		return lhs == null ? rhs == null : lhs.equals(rhs);
	}
	

	/**
	 * Check if a string is empty.
	 * 
	 * @param toCheck
	 *            String to check.
	 * @return True if string is empty or null.
	 */
	public static boolean isEmpty(String toCheck) {
		if (toCheck == null || toCheck.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * A true member adds 0 and a false one adds 1. With seed 17: true gives 629, false gives 630.
	 */
	public static int buildHashCode(final int seed, final boolean member) {
		return seed * HASHCODE_MULTIPLIER + (member ? 0 : 1);
	}

	/**
	 * Each step adds the element's hash to the running result rather than replacing it, so result
	 * grows as result + result*37 + element. An empty array returns the seed unchanged.
	 */
	public static int buildHashCode(final int seed, final boolean[] member) {
		int result = seed;
		for (int i = 0; i < member.length; ++i)
			result += buildHashCode(result, member[i]);
		return result;
	}

	public static int buildHashCode(final int seed, final byte member) {
		return seed * HASHCODE_MULTIPLIER + member;
	}

	public static int buildHashCode(final int seed, final byte[] member) {
		int result = seed;
		for (int i = 0; i < member.length; ++i)
			result += buildHashCode(result, member[i]);
		return result;
	}

	public static int buildHashCode(final int seed, final char member) {
		return seed * HASHCODE_MULTIPLIER + member;
	}

	public static int buildHashCode(final int seed, final char[] member) {
		int result = seed;
		for (int i = 0; i < member.length; ++i)
			result += buildHashCode(result, member[i]);
		return result;
	}

	public static int buildHashCode(final int seed, final short member) {
		return seed * HASHCODE_MULTIPLIER + member;
	}

	public static int buildHashCode(final int seed, final short[] member) {
		int result = seed;
		for (int i = 0; i < member.length; ++i)
			result += buildHashCode(result, member[i]);
		return result;
	}

	public static int buildHashCode(final int seed, final int member) {
		return seed * HASHCODE_MULTIPLIER + member;
	}

	public static int buildHashCode(final int seed, final int[] member) {
		int result = seed;
		for (int i = 0; i < member.length; ++i)
			result += buildHashCode(result, member[i]);
		return result;
	}

	public static int buildHashCode(final int seed, final long member) {
		// Folds the high 32 bits into the low 32 bits, the same mix Long.hashCode uses, so both
		// halves affect the result.
		return seed * HASHCODE_MULTIPLIER + (int) (member ^ (member >>> 32));
	}

	public static int buildHashCode(final int seed, final long[] member) {
		int result = seed;
		for (int i = 0; i < member.length; ++i)
			result += buildHashCode(result, member[i]);
		return result;
	}

	public static int buildHashCode(final int seed, final float member) {
		// Uses the raw bit pattern of the float, so 0.0f and -0.0f hash differently.
		return seed * HASHCODE_MULTIPLIER + Float.floatToIntBits(member);
	}

	public static int buildHashCode(final int seed, final float[] member) {
		int result = seed;
		for (int i = 0; i < member.length; ++i)
			result += buildHashCode(result, member[i]);
		return result;
	}

	public static int buildHashCode(final int seed, final double member) {
		// Goes through the long overload, so the double's 64 bits are folded into an int the same
		// way as a long.
		return buildHashCode(seed, Double.doubleToLongBits(member));
	}

	public static int buildHashCode(final int seed, final double[] member) {
		int result = seed;
		for (int i = 0; i < member.length; ++i)
			result += buildHashCode(result, member[i]);
		return result;
	}

	/**
	 * A null member returns 0 and discards the seed, not seed * 37. Any hash accumulated before a
	 * null member is lost.
	 */
	public static int buildHashCode(final int seed, final Object member) {
		if (member == null)
			return 0;
		else {
			return seed * HASHCODE_MULTIPLIER + member.hashCode();
		}
	}

	/**
	 * Null elements are allowed: each one contributes 0 to the running sum. A null array throws
	 * NullPointerException.
	 */
	public static int buildHashCode(final int seed, final Object[] member) {
		int result = seed;
		for (int i = 0; i < member.length; ++i)
			result += buildHashCode(result, member[i]);
		return result;
	}

    /**
	 * Method to be used for debugging purposes only, prints information about the classpaths of obj in RDM
	 * to the relevant container log files.
	 */
	public static void printClassLoader(Object obj)
	{

		ClassLoader classLoader = obj.getClass().getClassLoader();
		System.out.println("class Name :" +obj.toString());
		 while(classLoader != null)
	     {
			 System.out.println("class Name :"+obj.toString()+ "parent classLoader == " + classLoader.toString());
	         classLoader = classLoader.getParent();

	     }
		System.out.println("Class/Method Name Here: parent classLoader == null");
	}

	/**
	 * Method to be used for debugging purposes only, returns information about the classpaths of type.
	 */
	public static String getClassLoaderInfo( Class type )
	{
		String clInfo = "CLASSLOADER INFO:";
		ClassLoader ldr = type.getClassLoader();
		while(ldr != null)
		{
			clInfo = clInfo + type.getName() + " ==> " + ldr.getClass().getName() + " ==> " + ldr.hashCode() + "\n";
			ldr = ldr.getParent();

		}
		return clInfo;
	}

	/**
	 * Method to be used for debugging purposes only, returns information about the classpaths of obj.
	 */
	public String getClassLoaderInfo( Object obj )
	{

		String clInfo = "CLASSLOADER INFO:";
		ClassLoader ldr = obj.getClass().getClassLoader();
		while(ldr != null)
		{
			clInfo = clInfo + obj.getClass().getName() + " ==> " + ldr.getClass().getName() + " ==> " + ldr.hashCode() + "\n";
			ldr = ldr.getParent();

		}
		return clInfo;
	}

	/**
	 * One shared factory is used for every property this class creates.
	 */
	private static ObjectFactory m_jaxbObjFactory = new ObjectFactory();

    /**
     * Find the property with the given name.
     * 
     * @param name
     *            The name of the property to find.
     * @param properties
     *            The list of properties to search.
     * @return The property with the given name or null if no property was found
     *         with the given name;
     */
    private static PropertyType findProperty(String name,
            List<PropertyType> properties)
    {
    	// Returns the first match, so any later duplicates of the same name are ignored. A null
    	// name matches only a property whose name is also null.
    	for (PropertyType curProp : properties) {
            if (nameEquals(name, curProp.getName())) {
                return curProp;
            }
        }

        return null;
	}
    
    /**
     * Find the property value with the given name.
     * 
     * @param name
     *            The name of the property value to find.
     * @param properties
     *            The list of properties to search.
     * @return The value of the property with the given name or null if no
     *         property was found with the given name.
     */
    public static String findOptionalPropertyValue(String name,
            List<PropertyType> properties) {
        PropertyType prop = findProperty(name, properties);
        // A property that is present but has a null value looks the same as a missing one.
        return null == prop ? null : prop.getValue();
    }

    /**
     * Find the property value with the given name and throw an exception if the
     * property is not found.
     * 
     * @param name
     *            The name of the property value to find.
     * @param properties
     *            The list of properties to search.
     * @return The value of the property with the given name.
     */
    public static String findRequiredPropertyValue(String name,
            List<PropertyType> properties) {
        // Throws when the property is missing and also when its value is null.
        String propVal = findOptionalPropertyValue(name, properties);
        if (null == propVal) {
            throw new RTDMException("Could not find XML property " + "\"" + name
                    + "\"");

        }
        return propVal;
    }
    
    /**
	 * Add a property to the end of the list.
	 * 
	 * @param name
	 *            The name of the property to add.
	 * @param value
	 *            The value of the property to add.
	 * @param properties
	 *            The list of properties to add the property to.
	 */
	public static void addProperty(String name,
           String value,
           List<PropertyType> properties)
	{
        PropertyType prop = null;

        prop = m_jaxbObjFactory.createPropertyType();
        prop.setName(name);
        prop.setValue(value);
        // Appends even if a property with the same name already exists, so duplicates can build
        // up. Use modifyProperty to replace a value instead.
        properties.add(prop);
	}

    /**
	 * Modify a property.  If not there, add it.
	 * 
	 * @param name
	 *            The name of the property to modify.
	 * @param value
	 *            The value of the property to modify.
	 * @param properties
	 *            The list of properties to modify the property in.
	 */
	public static void modifyProperty(String name,
           String value,
           List<PropertyType> properties)
	{
	   PropertyType prop = findProperty(name, properties);
       // Only the first property with this name is updated.
       if ( null != prop ) {
           prop.setValue(value);
       } else {
           addProperty(name, value, properties);
       }
	}

	 /**
    * Compare two byte arrays.
    * 
    * @param lhs
    *            first byte array.
    * @param rhs
    *            second byte array.
    * @return true when both byte arrays lengths are equal and the bytes
    *         are identical.
    */
	public static boolean bytesEqual(byte[] lhs, byte[] rhs)
   {
	   // Arrays of different lengths are never equal. Either argument being null throws
	   // NullPointerException.
	   if( lhs.length == rhs.length)
	   {
	      int ndx;
	      for(ndx = 0; ndx < lhs.length; ++ndx)
	      {
	         if (lhs[ndx] != rhs[ndx])
	            break;
	      }
	      // ndx reaches the length only when the loop ran without a mismatch. Two empty arrays
	      // compare equal.
	      return (ndx == lhs.length) && (ndx == rhs.length );
	   }
	   else
	   {
	      return false;
	   }
   }
}
