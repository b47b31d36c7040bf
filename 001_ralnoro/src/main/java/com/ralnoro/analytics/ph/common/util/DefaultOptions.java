package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.Calendar;
import java.util.List;

/**
 * <p>
 * Default options are set for each of the different DataTypes supported.&nbsp;These
 * defaults will be used in Variables defined but no Options have been set for that
 * Variable.
 * </p>
 */
public class DefaultOptions {
	/**
	 * Instance fields initialize before the constructor body but after all static fields, so the
	 * static bounds below are already set even though they are declared later in the file.
	 */
	private Options m_defaultIntegerOptions = new Options(DataTypes.INT, MININTEGER, MAXINTEGER);
	private Options m_defaultFloatOptions = new Options(DataTypes.FLOAT, MINFLOAT, MAXFLOAT);
	private Options m_defaultDateTimeOptions = new Options(DataTypes.DATETIME, MINDATETIME, MAXDATETIME);
	private Options m_defaultStringOptions = new Options(DataTypes.STRING, MINSTRINGLENGTH, MAXSTRINGLENGTH);
	/**
	 * BOOLEAN has no range, so both bounds are passed as null.
	 */
	private Options m_defaultBooleanOptions = new Options(DataTypes.BOOLEAN, null, null);

	/**
	 * String bounds are lengths in characters, not values: a default STRING may be 0 to 255
	 * characters long.
	 */
	public static final Long MAXSTRINGLENGTH = new Long(255);
	public static final Long MINSTRINGLENGTH = new Long(0);
	/**
	 * Milliseconds since the epoch in UTC, converted through TimeUtilities.getTime.
	 */
	public static final Calendar MAXDATETIME = TimeUtilities.getTime(32503680000000L);
	public static final Calendar MINDATETIME = TimeUtilities.getTime(-8520336000000L);
	/**
	 * 2^53 = 9007199254740992 is the largest magnitude at which every integer is exactly
	 * representable as a double, so FLOAT bounds stay exact.
	 */
	public static final Double MAXFLOAT = new Double(9007199254740992.0);// (Math.pow(2,53));
	public static final Double MINFLOAT = new Double(-9007199254740992.0);// (Math.pow(-2,53));
	/**
	 * INT uses the same 2^53 bound rather than Long.MAX_VALUE, so a default INT value can always
	 * be held as a double without losing precision.
	 */
	public static final Long MAXINTEGER = new Long(9007199254740992L);// (Math.pow(2,53));

	public static final Long MININTEGER = new Long(-9007199254740992L);// (Math.pow(-2,53));

	/**
	 * <p>
	 * Constructs the default Options.
	 * </p>
	 */
	public DefaultOptions() {
		super();

	}

	/**
	 * <p>
	 * Given the DataType, returns the appropriate default Options. Returns
	 * <code>null</code> if there is no match.
	 * </p>
	 *
	 * @param type
	 *            The type to search for
	 *
	 * @return The default Options
	 */
	public Options getDefaultOptions(DataTypes type) {
		// Stays null for any type not listed below, including a null argument, so callers must
		// check the result.
		Options options = null;

		// DataTypes values are enum-like constants, so identity comparison is enough here.
		if (type == DataTypes.INT)
			options = m_defaultIntegerOptions;
		else if (type == DataTypes.FLOAT)
			options = m_defaultFloatOptions;
		else if (type == DataTypes.DATETIME)
			options = m_defaultDateTimeOptions;
		else if (type == DataTypes.STRING)
			options = m_defaultStringOptions;
		else if (type == DataTypes.BOOLEAN)
			options = m_defaultBooleanOptions;

		return options;
	}

	/**
	 * <p>
	 * Returns the default INT Options.
	 * </p>
	 *
	 * @return the default INT Options
	 */
	public Options getDefaultIntegerOptions() {
		return m_defaultIntegerOptions;
	}

	/**
	 * <p>
	 * Returns the default FLOAT Options.
	 * </p>
	 *
	 * @return the default FLOAT Options
	 */
	public Options getDefaultFloatOptions() {
		return m_defaultFloatOptions;
	}

	/**
	 * <p>
	 * Returns the default DATETIME Options.
	 * </p>
	 *
	 * @return the default DATETIME Options
	 */
	public Options getDefaultDateTimeOptions() {
		return m_defaultDateTimeOptions;
	}

	/**
	 * <p>
	 * Returns the default BOOLEAN Options.
	 * </p>
	 *
	 * @return the default BOOLEAN Options
	 */
	public Options getDefaultBooleanOptions() {
		return m_defaultBooleanOptions;
	}

	/**
	 * <p>
	 * Returns the default STRING Options.
	 * </p>
	 *
	 * @return the default STRING Options
	 */
	public Options getDefaultStringOptions() {
		return m_defaultStringOptions;
	}

	/**
	 * <p>
	 * Sets the maximum FLOAT value. Cannot be greater than MAX_DOUBLE and
	 * cannot be less than the minimum value.
	 * </p>
	 *
	 * @param maximumValue
	 *            The maximum value
	 * 
	 * @return <code>true</code> if the maximum value was valid and was set, <code>false</code>
	 *         otherwise
	 */
	public boolean setMaximumFloatValue(double maximumValue) {
		// Validation against the current minimum is left to Options; the returned flag reports
		// whether it accepted the value.
		return m_defaultFloatOptions.setMaximumValue(new Double(maximumValue));
	}

	/**
	 * <p>
	 * Sets the minimum FLOAT value. Cannot be less than MIN_DOUBLE and cannot
	 * be greater than the maximum value.
	 * </p>
	 *
	 * @param minimumValue
	 *            The minimum value
	 * 
	 * @return <code>true</code> if the minimum value was valid and was set, <code>false</code>
	 *         otherwise
	 */
	public boolean setMinimumFloatValue(double minimumValue) {
		return m_defaultFloatOptions.setMinimumValue(new Double(minimumValue));
	}

	/**
	 * <p>
	 * Sets the maximum INT value. Cannot be greater than MAX_LONG and cannot be
	 * less than the minimum value.
	 * </p>
	 *
	 * @param maximumValue
	 *            The maximum value
	 * 
	 * @return <code>true</code> if the maximum value was valid and was set, <code>false</code>
	 *         otherwise
	 */
	public boolean setMaximumIntegerValue(long maximumValue) {
		// Whether the value is accepted is decided by Options.setMaximumValue, not here.
		return m_defaultIntegerOptions.setMaximumValue(new Long(maximumValue));
	}

	/**
	 * <p>
	 * Sets the minimum INT value. Cannot be less than MIN_LONG and cannot be
	 * greater than the maximum value.
	 * </p>
	 *
	 * @param minimumValue
	 *            The minimum value
	 * 
	 * @return <code>true</code> if the minimum value was valid and was set, <code>false</code>
	 *         otherwise
	 */
	public boolean setMinimumIntegerValue(long minimumValue) {
		return m_defaultIntegerOptions.setMinimumValue(new Long(minimumValue));
	}

	/**
	 * <p>
	 * Sets the maximum DATETIME value.
	 * </p>
	 *
	 * @param maximumValue
	 *            The maximum value
	 * 
	 * @return <code>true</code> if the maximum value was valid and was set, <code>false</code>
	 *         otherwise
	 */
	public boolean setMaximumDateTimeValue(Calendar maximumValue) {
		// The Calendar is passed through as given; later changes the caller makes to it may be
		// visible here.
		return m_defaultDateTimeOptions.setMaximumValue(maximumValue);
	}

	/**
	 * <p>
	 * Sets the minimum DATETIME value.
	 * </p>
	 *
	 * @param minimumValue
	 *            The minimum value
	 * 
	 * @return <code>true</code> if the minimum value was valid and was set, <code>false</code>
	 *         otherwise
	 */
	public boolean setMinimumDateTimeValue(Calendar minimumValue) {
		return m_defaultDateTimeOptions.setMinimumValue(minimumValue);
	}

	/**
	 * <p>
	 * Set the maximum array size for a Variable of type INT.
	 * </p>
	 *
	 * @param maximumArraySize
	 *            The maximum array size
	 * 
	 * @return <code>true</code> if the maximum array size was valid, <code>false</code>
	 *         otherwise
	 */
	public boolean setIntegerMaximumArraySize(int maximumArraySize) {
		return m_defaultIntegerOptions.setMaximumArraySize(maximumArraySize);
	}

	/**
	 * <p>
	 * Set the minimum array size for a Variable of type INT.
	 * </p>
	 *
	 * @param minimumArraySize
	 *            The minimum array size
	 * 
	 * @return <code>true</code> if the minimum array size was valid, <code>false</code>
	 *         otherwise
	 */
	public boolean setIntegerMinimumArraySize(int minimumArraySize) {
		return m_defaultIntegerOptions.setMinimumArraySize(minimumArraySize);
	}

	/**
	 * <p>
	 * Set the maximum array size for a Variable of type FLOAT.
	 * </p>
	 *
	 * @param maximumArraySize
	 *            The maximum array size
	 * 
	 * @return <code>true</code> if the maximum array size was valid, <code>false</code>
	 *         otherwise
	 */
	public boolean setFloatMaximumArraySize(int maximumArraySize) {
		return m_defaultFloatOptions.setMaximumArraySize(maximumArraySize);
	}

	/**
	 * <p>
	 * Set the minimum array size for a Variable of type FLOAT.
	 * </p>
	 *
	 * @param minimumArraySize
	 *            The minimum array size
	 * 
	 * @return <code>true</code> if the minimum array size was valid, <code>false</code>
	 *         otherwise
	 */
	public boolean setFloatMinimumArraySize(int minimumArraySize) {
		return m_defaultFloatOptions.setMinimumArraySize(minimumArraySize);
	}

	/**
	 * <p>
	 * Set the maximum array size for a Variable of type DATETIME.
	 * </p>
	 *
	 * @param maximumArraySize
	 *            The maximum array size
	 * 
	 * @return <code>true</code> if the maximum array size was valid, <code>false</code>
	 *         otherwise
	 */
	public boolean setDateTimeMaximumArraySize(int maximumArraySize) {
		return m_defaultDateTimeOptions.setMaximumArraySize(maximumArraySize);
	}

	/**
	 * <p>
	 * Set the minimum array size for a Variable of type DATETIME.
	 * </p>
	 *
	 * @param minimumArraySize
	 *            The minimum array size
	 * 
	 * @return <code>true</code> if the minimum array size was valid, <code>false</code>
	 *         otherwise
	 */
	public boolean setDateTimeMinimumArraySize(int minimumArraySize) {
		return m_defaultDateTimeOptions.setMinimumArraySize(minimumArraySize);
	}

	/**
	 * <p>
	 * Set the maximum array size for a Variable of type STRING.
	 * </p>
	 *
	 * @param maximumArraySize
	 *            The maximum array size
	 * 
	 * @return <code>true</code> if the maximum array size was valid, <code>false</code>
	 *         otherwise
	 */
	public boolean setStringMaximumArraySize(int maximumArraySize) {
		return m_defaultStringOptions.setMaximumArraySize(maximumArraySize);
	}

	/**
	 * <p>
	 * Set the minimum array size for a Variable of type STRING.
	 * </p>
	 *
	 * @param minimumArraySize
	 *            The minimum array size
	 * 
	 * @return <code>true</code> if the minimum array size was valid, <code>false</code>
	 *         otherwise
	 */
	public boolean setStringMinimumArraySize(int minimumArraySize) {
		return m_defaultStringOptions.setMinimumArraySize(minimumArraySize);
	}

	/**
	 * <p>
	 * Returns the maximum INT value.
	 * </p>
	 *
	 * @return the maximum INT value
	 */
	public Long getMaximumIntegerValue() {
		// The cast holds only while the INT bounds are stored as Long; storing another Number type
		// makes it throw ClassCastException.
		return (Long) m_defaultIntegerOptions.getMaximumValue();
	}

	/**
	 * <p>
	 * Returns the minimum INT value.
	 * </p>
	 *
	 * @return the minimum INT value
	 */
	public Long getMinimumIntegerValue() {
		return (Long) m_defaultIntegerOptions.getMinimumValue();
	}

	/**
	 * <p>
	 * Returns the maximum FLOAT value.
	 * </p>
	 *
	 * @return the maximum FLOAT value
	 */
	public Double getMaximumFloatValue() {
		// The cast relies on the FLOAT bounds being stored as Double, as the setters above do.
		return (Double) m_defaultFloatOptions.getMaximumValue();
	}

	/**
	 * <p>
	 * Returns the minimum FLOAT value.
	 * </p>
	 *
	 * @return the minimum FLOAT value
	 */
	public Double getMinimumFloatValue() {
		return (Double) m_defaultFloatOptions.getMinimumValue();
	}

	/**
	 * <p>
	 * Returns the maximum DATETIME value.
	 * </p>
	 *
	 * @return the maximum DATETIME value
	 */
	public Calendar getMaximumDateTimeValue() {
		// Returns whatever Calendar Options holds, so changing it may change the stored bound.
		return (Calendar) m_defaultDateTimeOptions.getMaximumValue();
	}

	/**
	 * <p>
	 * Returns the minimum DATETIME value.
	 * </p>
	 *
	 * @return the minimum DATETIME value
	 */
	public Calendar getMinimumDateTimeValue() {
		return (Calendar) m_defaultDateTimeOptions.getMinimumValue();
	}

	/**
	 * <p>
	 * Returns the maximum STRING length value.
	 * </p>
	 *
	 * @return the maximum STRING length value
	 */
	public Long getMaximumStringLength() {
		// STRING bounds are lengths stored as Long, so the cast matches the constructor arguments.
		return (Long) m_defaultStringOptions.getMaximumValue();
	}

	/**
	 * <p>
	 * Returns the minimum STRING length value.
	 * </p>
	 *
	 * @return the minimum STRING length value
	 */
	public Long getMinimumStringLength() {
		return (Long) m_defaultStringOptions.getMinimumValue();
	}

	/**
	 * <p>
	 * Returns the maximum array size for INT Variables.
	 * </p>
	 *
	 * @return the maximum array size for INT Variables
	 */
	public int getIntegerMaximumArraySize() {
		return m_defaultIntegerOptions.getMaximumArraySize();
	}

	/**
	 * <p>
	 * Returns the minimum array size for INT Variables.
	 * </p>
	 *
	 * @return the minimum array size for INT Variables
	 */
	public int getIntegerMinimumArraySize() {
		return m_defaultIntegerOptions.getMinimumArraySize();
	}

	/**
	 * <p>
	 * Returns the maximum array size for FLOAT Variables.
	 * </p>
	 *
	 * @return the maximum array size for FLOAT Variables
	 */
	public int getFloatMaximumArraySize() {
		return m_defaultFloatOptions.getMaximumArraySize();
	}

	/**
	 * <p>
	 * Returns the minimum array size for FLOAT Variables.
	 * </p>
	 *
	 * @return the minimum array size for FLOAT Variables
	 */
	public int getFloatMinimumArraySize() {
		return m_defaultFloatOptions.getMinimumArraySize();
	}

	/**
	 * <p>
	 * Returns the maximum array size for DATETIME Variables.
	 * </p>
	 *
	 * @return the maximum array size for DATETIME Variables
	 */
	public int getDateTimeMaximumArraySize() {
		return m_defaultDateTimeOptions.getMaximumArraySize();
	}

	/**
	 * <p>
	 * Returns the minimum array size for DATETIME Variables.
	 * </p>
	 *
	 * @return the minimum array size for DATETIME Variables
	 */
	public int getDateTimeMinimumArraySize() {
		return m_defaultDateTimeOptions.getMinimumArraySize();
	}

	/**
	 * <p>
	 * Returns the maximum array size for STRING Variables.
	 * </p>
	 *
	 * @return the maximum array size for STRING Variables
	 */
	public int getStringMaximumArraySize() {
		return m_defaultStringOptions.getMaximumArraySize();
	}

	/**
	 * <p>
	 * Returns the minimum array size for STRING Variables.
	 * </p>
	 *
	 * @return the minimum array size for STRING Variables
	 */
	public int getStringMinimumArraySize() {
		return m_defaultStringOptions.getMinimumArraySize();
	}

	/**
	 * <p>
	 * Sets a copy of the supplied list as the INT choice list.
	 * </p>
	 *
	 * @param choiceList
	 *            The list to copy into the local one
	 */
	public void setIntegerChoiceList(List choiceList) {
		// The list is handed to Options as is; copying, if any, happens there.
		m_defaultIntegerOptions.setChoiceList(choiceList);
	}

	/**
	 * <p>
	 * Sets a copy of the supplied list as the FLOAT choice list.
	 * </p>
	 *
	 * @param choiceList
	 *            The list to copy into the local one
	 */
	public void setFloatChoiceList(List choiceList) {
		m_defaultFloatOptions.setChoiceList(choiceList);
	}

	/**
	 * <p>
	 * Sets a copy of the supplied list as the DATETIME choice list.
	 * </p>
	 *
	 * @param choiceList
	 *            The list to copy into the local one
	 */
	public void setDateTimeChoiceList(List choiceList) {
		m_defaultDateTimeOptions.setChoiceList(choiceList);
	}

	/**
	 * <p>
	 * Sets a copy of the supplied list as the STRING choice list.
	 * </p>
	 *
	 * @param choiceList
	 *            The list to copy into the local one
	 */
	public void setStringChoiceList(List choiceList) {
		m_defaultStringOptions.setChoiceList(choiceList);
	}

	/**
	 * <p>
	 * Returns a new list containing a copy of the current INT choice list.
	 * </p>
	 *
	 * @return a new list containing a copy of the current INT choice list.
	 */
	public List getIntegerChoiceList() {
		return m_defaultIntegerOptions.getChoiceList();
	}

	/**
	 * <p>
	 * Returns a new list containing a copy of the current FLOAT choice list.
	 * </p>
	 *
	 * @return a new list containing a copy of the current FLOAT choice list.
	 */
	public List getFloatChoiceList() {
		return m_defaultFloatOptions.getChoiceList();
	}

	/**
	 * <p>
	 * Returns a new list containing a copy of the current DATETIME choice list.
	 * </p>
	 *
	 * @return a new list containing a copy of the current DATETIME choice list.
	 */
	public List getDateTimeChoiceList() {
		return m_defaultDateTimeOptions.getChoiceList();
	}

	/**
	 * <p>
	 * Returns a new list containing a copy of the current STRING choice list.
	 * </p>
	 *
	 * @return a new list containing a copy of the current STRING choice list.
	 */
	public List getStringChoiceList() {
		return m_defaultStringOptions.getChoiceList();
	}

	/**
	 * <p>
	 * Sets that the INT Variables will use the choice list.
	 * </p>
	 *
	 * @param useList
	 *            <code>true</code> if the Variable will use the list, <code>false</code>
	 *            otherwise
	 */
	public void useIntegerList(boolean useList) {
		// Only sets the flag; the choice list itself is kept whether or not it is in use.
		m_defaultIntegerOptions.useList(useList);
	}

	/**
	 * <p>
	 * Sets that the FLOAT Variables will use the choice list.
	 * </p>
	 *
	 * @param useList
	 *            <code>true</code> if the Variable will use the list, <code>false</code>
	 *            otherwise
	 */
	public void useFloatList(boolean useList) {
		m_defaultFloatOptions.useList(useList);
	}

	/**
	 * <p>
	 * Sets that the DATETIME Variables will use the choice list.
	 * </p>
	 *
	 * @param useList
	 *            <code>true</code> if the Variable will use the list, <code>false</code>
	 *            otherwise
	 */
	public void useDateTimeList(boolean useList) {
		m_defaultDateTimeOptions.useList(useList);
	}

	/**
	 * <p>
	 * Sets that the STRING Variables will use the choice list.
	 * </p>
	 *
	 * @param useList
	 *            <code>true</code> if the Variable will use the list, <code>false</code>
	 *            otherwise
	 */
	public void useStringList(boolean useList) {
		m_defaultStringOptions.useList(useList);
	}

	/**
	 * <p>
	 * Returns that the INT Variables use the choice list.
	 * </p>
	 *
	 * @return <code>true</code> if the Variable uses the list, <code>false</code>
	 *         otherwise
	 */
	public boolean useIntegerList() {
		return m_defaultIntegerOptions.useList();
	}

	/**
	 * <p>
	 * Returns that the FLOAT Variables use the choice list.
	 * </p>
	 *
	 * @return <code>true</code> if the Variable uses the list, <code>false</code>
	 *         otherwise
	 */
	public boolean useFloatList() {
		return m_defaultFloatOptions.useList();
	}

	/**
	 * <p>
	 * Returns that the DATETIME Variables use the choice list.
	 * </p>
	 *
	 * @return <code>true</code> if the Variable uses the list, <code>false</code>
	 *         otherwise
	 */
	public boolean useDateTimeList() {
		return m_defaultDateTimeOptions.useList();
	}

	/**
	 * <p>
	 * Returns that the STRING Variables use the choice list.
	 * </p>
	 *
	 * @return <code>true</code> if the Variable uses the list, <code>false</code>
	 *         otherwise
	 */
	public boolean useStringList() {
		return m_defaultStringOptions.useList();
	}

	/**
	 * <p>
	 * Returns true if the a-z characters are to be used.
	 * </p>
	 *
	 * @return <code>true</code> if the a-z characters are to be used, <code>false</code>
	 *         otherwise
	 */
	public boolean useAlphaLowercase() {
		// The character-class flags apply to STRING defaults only; no other type carries them.
		return m_defaultStringOptions.useAlphaLowercase();
	}

	/**
	 * <p>
	 * Set the a-z characters to be used in the string option.
	 * </p>
	 *
	 * @param alphaLowercase
	 *            <code>true</code> if it is to be used, <code>false</code> otherwise
	 */
	public void useAlphaLowercase(boolean alphaLowercase) {
		m_defaultStringOptions.useAlphaLowercase(alphaLowercase);
	}

	/**
	 * <p>
	 * Returns true if the A-Z characters are to be used.
	 * </p>
	 *
	 * @return <code>true</code> if the A-Z characters are to be used, <code>false</code>
	 *         otherwise
	 */
	public boolean useAlphaUppercase() {
		return m_defaultStringOptions.useAlphaUppercase();
	}

	/**
	 * <p>
	 * Set the A-Z characters to be used in the string option.
	 * </p>
	 *
	 * @param alphaUppercase
	 *            <code>true</code> if it is to be used, <code>false</code> otherwise
	 */
	public void useAlphaUppercase(boolean alphaUppercase) {
		m_defaultStringOptions.useAlphaUppercase(alphaUppercase);
	}

	/**
	 * <p>
	 * Returns true if the math characters (<code> &lt;&gt;=+- </code>) are to
	 * be used.
	 * </p>
	 *
	 * @return <code>true</code> if the math characters are to be used, <code>false</code>
	 *         otherwise
	 */
	public boolean useMath() {
		return m_defaultStringOptions.useMath();
	}

	/**
	 * <p>
	 * Set the math characters to be used in the string option.
	 * </p>
	 *
	 * @param math
	 *            <code>true</code> if it is to be used, <code>false</code> otherwise
	 */
	public void useMath(boolean math) {
		m_defaultStringOptions.useMath(math);
	}

	/**
	 * <p>
	 * Returns true if the numeric characters (0-9) are to be used.
	 * </p>
	 *
	 * @return <code>true</code> if the numeric characters are to be used, <code>false</code>
	 *         otherwise
	 */
	public boolean useNumeric() {
		return m_defaultStringOptions.useNumeric();
	}

	/**
	 * <p>
	 * Set the numeric characters to be used in the string option.
	 * </p>
	 *
	 * @param numeric
	 *            <code>true</code> if it is to be used, <code>false</code> otherwise
	 */
	public void useNumeric(boolean numeric) {
		m_defaultStringOptions.useNumeric(numeric);
	}

	/**
	 * <p>
	 * Returns true if the punctuation characters are to be used.
	 * </p>
	 *
	 * @return <code>true</code> if the punctuation characters are to be used, <code>false</code>
	 *         otherwise
	 */
	public boolean usePunctuation() {
		return m_defaultStringOptions.usePunctuation();
	}

	/**
	 * <p>
	 * Set the punctuation characters to be used in the string option.
	 * </p>
	 *
	 * @param punctuation
	 *            <code>true</code> if it is to be used, <code>false</code> otherwise
	 */
	public void usePunctuation(boolean punctuation) {
		m_defaultStringOptions.usePunctuation(punctuation);
	}

	/**
	 * <p>
	 * Returns true if the space character is to be used.
	 * </p>
	 *
	 * @return <code>true</code> if the space character is to be used, <code>false</code>
	 *         otherwise
	 */
	public boolean useSpace() {
		return m_defaultStringOptions.useSpace();
	}

	/**
	 * <p>
	 * Set whether the space character is to be used in the string option.
	 * </p>
	 *
	 * @param space
	 *            <code>true</code> if it is to be used, <code>false</code> otherwise
	 */
	public void useSpace(boolean space) {
		m_defaultStringOptions.useSpace(space);
	}

	/**
	 * Returns the current character list for the default string options.
	 * 
	 * @return List
	 */
	public List getCurrentCharacterList() {
		// The character list is built by Options from the use flags above.
		return m_defaultStringOptions.getCurrentCharacterList();
	}

}
