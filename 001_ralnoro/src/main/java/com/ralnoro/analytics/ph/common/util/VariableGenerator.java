package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * A set of methods to generate random variable value based on a specified set
 * of options.
 *  
 */
public class VariableGenerator {

	/* *******************************************************************************************
	 * static fields
	 * 
	 * *******************************************************************************************
	 */

	private static final long serialVersionUID = 1L;

	/* *******************************************************************************************
	 * static methods
	 * 
	 * *******************************************************************************************
	 */
    
	/**
	 * Utility method to create a list of Calendar objects.
	 * 
	 * @param number
	 * number of Calendar objects to create
	 * 
	 * @return
	 * array list of <code>Calendar</code> objects
	 */
	public static List createObjectListCalendar( int number )
	{
		// The initial capacity of 10 is only a sizing hint; the list still grows to hold `number`
		// entries.
		List array = new ArrayList( 10 );
		for( int i = 0; i < number; i++ )
		{
			array.add( Calendar.getInstance() );
		}
		return array;
	}
   
	/**
	 * Utility method to generate an array of random primitive float values.
	 * 
	 * @param size
	 * number of values in the array 
	 * 
	 * @return
	 * a random array of floats.
	 */
	public static double[] createPrimitiveFloats( int size )
	{
		double floats[] = new double[size];
		for( int i = 0; i < size; i++ )
		{
			// Math.random() returns values in [0.0, 1.0), independent of the instance generator
			// and of any options.
			floats[i] = Math.random();
		}
		return floats;
	}
   
	/* *******************************************************************************************
	 * constructors
	 * 
	 * *******************************************************************************************
	 */

	/**
	 * Create a <code>VariableGenerator</code> instance.
	 */
	public VariableGenerator()
	{
		// The formatter uses the root locale, so its text is what Double.parseDouble reads; the
		// 15-fraction-digit scientific pattern is what getRandomfloat later round-trips values through.
		m_floatFormatter.setMaximumIntegerDigits( 16 );
		((DecimalFormat) m_floatFormatter).applyPattern("0.000000000000000E0");
	}
	
	/* *******************************************************************************************
	 * private methods
	 * 
	 * *******************************************************************************************
	 */

	/**
	 * Utility method to return a randomly generated long between two numbers.
	 * 
	 *@param startRangeInclusive
	 * the lower end of the range (inclusive).
	 *@param endRangeInclusive
	 * the upper end of the range (inclusive).
	 */
	private long _getRandomInteger( long startRangeInclusive, long endRangeInclusive )
	{
		long rand;
		// The full long range cannot be expressed through the halving arithmetic below, so a raw
		// nextLong() is returned directly.
		if( startRangeInclusive == Long.MIN_VALUE && endRangeInclusive == Long.MAX_VALUE )
		{
			rand = m_numberGenerator.nextLong();
		}
		else
		{
			//calculate a random difference to add to the "middle" of the two ranges
			long base;
			// Each endpoint is halved before subtracting so the difference cannot overflow a long;
			// for 0 and 30 this gives base = 0 - 15 = -15.
			base = startRangeInclusive / 2;
			base = base - endRangeInclusive / 2;
			
			//special-case all cases of the initial range being zero
			if( base == 0 )
			{
				// Equal endpoints make base zero, and it is moved to -1 so that base - 1 is
				// nonzero for the modulo below.
				base -= 1; //if this is the case, then lowRange is the same as highRange, and lowRange/2 - highRange/2 == 0 always
			}
			
			//another special case -- if the range endpoints are odd numbers, then lowRange/2 - highRange/2 + 1 == 0.
			//In this case the random number will always be lowRange/2 + half way between lowRange and highRange.
			else if( startRangeInclusive <= 0 && endRangeInclusive >= 0 && (endRangeInclusive % 2 == 1 || startRangeInclusive % 2 == -1) )
			{
				// For a range that spans zero with an odd endpoint, halving truncates toward zero,
				// so base is widened by one to cover the lost half step.
				base -= 1;
			}
			
			//calculate a random difference to add to the "middle" of the two ranges
			do
			{
				// Java's % keeps the sign of the dividend, so the remainder lies strictly between
				// -(|base - 1|) and |base - 1| and can be negative; values falling outside the
				// inclusive range are printed and redrawn.
				rand = (m_numberGenerator.nextLong() % (base - 1)) + (startRangeInclusive - base);
				if( (rand < startRangeInclusive) || (rand > endRangeInclusive) )
				{
					System.out.println( rand );
				}
			}
			while( (rand < startRangeInclusive) || (rand > endRangeInclusive) );
		}
		return rand;
	}

	/**
	 * Create a new <code>Options</code> instance of a particular parameter definition and the
	 * provided default options.
	 * 
	 * @param parameter
	 * an instance of <code>ParameterDefinitionType</code>.
	 * 
	 * @return
	 * an instance of <code>Options</code>.
	 */
	public Options createNewOptions( ParameterDefinitionType parameter )
	{
		return new Options( parameter, m_defaultOptions );
	}
	
	/**
	 * Generate a random value based on the provided options.
	 *  
	 * @param options
	 * an instance of <code>Options</code>.
	 * 
	 * @return
	 * the generated value (i.e. Object) that will be (if not <code>null</code>) an instance
	 * of either <code>Boolean, Calendar, Double, Long, or String</code>.
	 */
	private Object generateRandomValue( Options options )
	{
		Object generatedValue = null;
		DataTypes type = options.getType();
		if( type == DataTypes.STRING )
		{
			generatedValue = getRandomString( options );
		}
		else if( type == DataTypes.BOOLEAN )
		{
			generatedValue = getRandomBoolean( options );
		}
		else if( type == DataTypes.DATETIME )
		{
			generatedValue = getRandomDateTime( options );
		}
		else if( type == DataTypes.FLOAT )
		{
			generatedValue = getRandomFloat( options );
		}
		else if( type == DataTypes.INT )
		{
			generatedValue = getRandomInteger( options );
		}
		return generatedValue;
	}
	
	/* *******************************************************************************************
	 * access methods
	 * 
	 * *******************************************************************************************
	 */

	/**
	 * Get the default options
	 */
	public DefaultOptions getDefaultOptions()
	{
		return m_defaultOptions;
	}

	/**
	 * Get a list of random values of a type.
	 */
	public List getRandomArrayData( DataTypes dataType )
	{
		// get the default options
		//
		Options options = new Options( m_defaultOptions.getDefaultOptions( dataType ) );

		// create the array
		// get random size of the array
		//
		options.isArray( true );
		// Inclusive bounds mean the list can be empty and can hold up to 30 elements.
		long size = _getRandomInteger( 0, 30 );
		ArrayList l = new ArrayList();
		while( size > 0 )
		{
			size--;
			Object o = generateRandomValue( options );
			l.add( o );
		}
		return l;
	}

	/**
	 * Get a list of random values of a type.
	 */
	public List getRandomArrayData( DataTypes dataType, int size )
	{
		// get the default options
		//
		Options options = new Options( m_defaultOptions.getDefaultOptions( dataType ) );

		// create the array
		//
		options.isArray( true );
		ArrayList l = new ArrayList();
		while( size > 0 )
		{
			size--;
			Object o = generateRandomValue( options );
			l.add( o );
		}
		return l;
	}

	/**
	 * Returns true or false at random
	 */
	public boolean getRandomboolean()
	{
		return m_numberGenerator.nextBoolean();
	}

	/**
	 * Returns true or false at random
	 */
	public Boolean getRandomBoolean()
	{
		return getRandomboolean();
	}

	/**
	 * Return true or false at random
	 */
	public Boolean getRandomBoolean( Options options )
	{
		return getRandomBoolean();
	}

	/**
	 * Return an array of random size (0 to 30) of true or false values
	 */
	public boolean[] getRandombooleanArray()
	{
		int size = (int) _getRandomInteger( 0, 30 );
		return getRandombooleanArray( size );
	}

	/**
	 * Get an array of true or false values of a given size
	 */
	public boolean[] getRandombooleanArray( int size )
	{
		boolean[] booleans = new boolean[size];
		for( int i = 0; i < size; i++ )
		{
			booleans[i] = getRandomboolean();
		}
		return booleans;
	}

	/**
	 * Get a random value for the type of data
	 */
	public Object getRandomData( DataTypes dataType )
	{
		// get the default options
		//
		Options options = new Options( m_defaultOptions.getDefaultOptions( dataType ) );

		// create the object
		//
		options.isArray( true );
		return generateRandomValue( options );
	}

	/**
	 * Get a random value for each parameter definition in the list
	 */
	public List getRandomData( List parameterDefinitionList )
	{
		List generatedData = new ArrayList();
		for( Iterator it = parameterDefinitionList.iterator(); it.hasNext(); )
		{
			generatedData.add( getRandomData( (ParameterDefinitionType) it.next() ) );
		}
		return generatedData;
	}

	/**
	 * Get a random value for a particular the options
	 * that defines the possible values for the parameter
	 */
	public Object getRandomData( Options options )
	{
		Object generatedValue = null;
		// The choice list takes precedence over the array flag, so a parameter that has a list
		// yields a single selected value rather than a list.
		if( options.useList() )
		{
			// randomly select a value from choicelist
			//
			generatedValue = randomlySelectFromList( options.getChoiceList() );
		}
		else if( options.isArray() )
		{
			// get random size of the array
			//
			int arraySize = options.getMaximumArraySize() - options.getMinimumArraySize();
			// Random.nextInt throws when given zero or a negative bound, so the draw happens only
			// when the maximum exceeds the minimum; otherwise the minimum size is used as it
			// stands.
			if( arraySize > 0 )
			{
				// nextInt's bound is exclusive, so the size ranges from the minimum up to maximum
				// - 1; for example, min 2 and max 5 give a size of 2, 3 or 4.
				arraySize = m_numberGenerator.nextInt( arraySize );
			}
			arraySize += options.getMinimumArraySize();
	
			List array = new ArrayList( arraySize );
			for( int arrayIndex = 0; arrayIndex < arraySize; arrayIndex++ )
			{
				array.add( generateRandomValue( options ) );
			}
			generatedValue = array;
		}
		else // not null and not an array
		{
			generatedValue = generateRandomValue( options );
		}
		return generatedValue;
	}

	/**
	 * Returns an Object after randomly generating it from the
	 * provided parameter
	 */
	public Object getRandomData( ParameterDefinitionType parameter )
	{
		// get the default options
		//
		Options options = new Options( m_defaultOptions.getDefaultOptions( parameter.getType() ) );
		options.isArray( parameter.isArray() );

		return getRandomData( options );
	}

	/**
	 * Get a randomly generated Calendar object using the default options
	 * 
	 */
	public Calendar getRandomDateTime()
	{
		return getRandomDateTime( m_defaultOptions.getDefaultDateTimeOptions() );
	}

	/**
	 * Get a randomly generated Calendar object using the options
	 * 
	 */
	public Calendar getRandomDateTime( Options options )
	{
		// The Calendar bounds are turned into epoch milliseconds, and the random instant is drawn
		// from that inclusive millisecond range.
		return TimeUtilities.getTime( _getRandomInteger( ((Calendar) options.getMinimumValue()).getTimeInMillis(), ((Calendar) options.getMaximumValue()).getTimeInMillis() ) );
	}

	/**
	 * Return a randomly generated double value.
	 */
	public double getRandomfloat()
	{
		return getRandomfloat( m_defaultOptions.getDefaultFloatOptions() );
	}

	/**
	 * Return a randomly generated float value within a range .
	 */
	public double getRandomfloat( Options options )
	{
		double minValue = ((Double) options.getMinimumValue()).doubleValue();
		double maxValue = ((Double) options.getMaximumValue()).doubleValue();

		// nextGaussian times nextInt gives a wide signed value, and % (maxValue - minValue) wraps
		// it into the open interval between minus and plus the width; adding minValue means only
		// the non-negative half lands in range.
		double value = ((m_numberGenerator.nextGaussian() * m_numberGenerator.nextInt() % (maxValue - minValue)) + minValue);
		// Formatting to 15 fraction digits and parsing back rounds the value; the loop test runs
		// after rounding, so a rounded value outside the bounds is also redrawn.
		value = Double.parseDouble( m_floatFormatter.format( value ) );
		// This loop has no retry limit; it ends only when a draw lands inside [minValue,
		// maxValue].
		while( value < minValue || value > maxValue )
		{
			// scale a gaussian value by a random int and wrap it by the difference between
			// max and min. Add minValue because that is the lowest number in the bounds
			//
			value = ((m_numberGenerator.nextGaussian() * m_numberGenerator.nextInt() % (maxValue - minValue)) + minValue);
			value = Double.parseDouble( m_floatFormatter.format( value ) );
		}
		return value;
	}

	/**
	 * Return a randomly generated Double object
	 */
	public Double getRandomFloat()
	{
		return getRandomFloat( m_defaultOptions.getDefaultFloatOptions() );
	}

	/**
	 * Return a randomly generated Double object
	 */
	public Double getRandomFloat( Options options )
	{
		return new Double( getRandomfloat( options ) );
	}

	/**
	 * Return an array of random size (0 to 30) of double values
	 */
	public double[] getRandomfloatArray()
	{
		int size = (int) _getRandomInteger( 0, 30 );
		return getRandomfloatArray( size );
	}

	/**
	 * Get an array of double values of a given size
	 */
	public double[] getRandomfloatArray( int size )
	{
		double[] ints = new double[size];
		for( int i = 0; i < size; i++ )
		{
			ints[i] = getRandomfloat();
		}
		return ints;
	}

	/**
	 * Return a randomly generated long value.
	 */
	public long getRandomint()
	{
		return getRandomint( m_defaultOptions.getDefaultIntegerOptions() );
	}

	/**
	 * Return a randomly generated long value within a range .
	 */
	public long getRandomint( Options options )
	{
		return _getRandomInteger( ((Long) options.getMinimumValue()).longValue(), ((Long) options.getMaximumValue()).longValue() );
	}

	/**
	 * Return an array of random size (0 to 30) of long values
	 */
	public long[] getRandomintArray()
	{
		int size = (int) _getRandomInteger( 0, 30 );
		return getRandomintArray( size );
	}

	/**
	 * Get an array of long values of a given size
	 */
	public long[] getRandomintArray( int size )
	{
		long[] ints = new long[size];
		for( int i = 0; i < size; i++ )
		{
			ints[i] = getRandomint();
		}
		return ints;
	}

	/**
	 * Return a randomly generated long object
	 */
	public Long getRandomInteger()
	{
		return new Long( getRandomint() );
	}

	/**
	 * Return a randomly generated long object
	 */
	public Long getRandomInteger( Options options )
	{
		return new Long( getRandomint( options ) );
	}

	/**
	 * Get a random string using the default options
	 * @return
	 * a random string
	 */
	public String getRandomString()
	{
		return getRandomString( m_defaultOptions.getDefaultStringOptions() );
	}

	/**
	 * Get a random string using the provided options
	 * @return
	 * a random string built from the options' character list
	 */
	public String getRandomString( Options options )
	{
		StringBuffer randomStringBuffer = new StringBuffer();
		
		int minStringLength = ((Long) options.getMinimumValue()).intValue();
		int maxStringLength = ((Long) options.getMaximumValue()).intValue();
		List characterList = options.getCurrentCharacterList();
		
		int stringLength = maxStringLength - minStringLength;

		// The same guard as for the array size: nextInt needs a positive bound, and its exclusive
		// upper end means maxStringLength itself is never reached.
		if( stringLength > 0 )
		{
			stringLength = m_numberGenerator.nextInt( stringLength );
		}
		stringLength += minStringLength;

		for( int i = 0; i < stringLength; i++ )
		{
			// characterList must be non-empty here, because nextInt(0) throws.
			randomStringBuffer.append( characterList.get( m_numberGenerator.nextInt( characterList.size() ) ) );
		}

		return randomStringBuffer.toString();
	}

	/**
	 * Get a random value from a list
	 */
	public Object randomlySelectFromList( List possibleValues )
	{
		// An empty list makes nextInt(0) throw an IllegalArgumentException.
		return possibleValues.get( m_numberGenerator.nextInt( possibleValues.size() ) );
	}
	
	/* *******************************************************************************************
	 * members
	 * 
	 * *******************************************************************************************
	 */

	private DefaultOptions m_defaultOptions = new DefaultOptions();
	
	/**
	 * A float formatter; only used for getting pseudo-random numbers.
	 */
	private NumberFormat m_floatFormatter = NumberFormat.getInstance(Locale.ROOT);
	
	/** A generator for random numbers */
	private Random m_numberGenerator = new Random();
}
