/*
 * Holds the constraints an editor uses to produce or pick a value of one data type: a choice list
 * that next cycles through, or a minimum/maximum range with array-size bounds and, for strings, a
 * pool of allowed characters built from six toggles. Constructors take the range directly, from
 * another Options, or from DefaultOptions looked up by a parameter's type, and all but the copy
 * constructor go through initialize. Range and size setters refuse any bound that would put the
 * minimum above the maximum. Each character toggle rebuilds the pool, but only when its value
 * changes.
 */
package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * An abstraction for the set of values that the end-user chooses from.  
 * 
 * Values come either from a static choice list or from a minimum/maximum range
 * (with a character set for strings); the two sets of choices do not cross over.
 * 
 * @see DefaultOptions
 */
public class Options {
    
    public Options(DataTypes type, Object minimumValue, Object maximumValue) {
        initialize(type, false, minimumValue, maximumValue);
    }
    
    public Options(DataTypes type, boolean isArray, Object minimumValue, Object maximumValue) {
        initialize(type, isArray, minimumValue, maximumValue);
    }
    
    /**
     * Only the minimum and maximum are taken from defaultOptions; its choice list, array sizes and
     * character toggles are not carried over.
     */
    public Options(DataTypes type, boolean isArray, Options defaultOptions) {
        initialize(type, isArray, defaultOptions.getMinimumValue(), defaultOptions.getMaximumValue());
    }
    
    /**
     * Defaults are looked up by the parameter's type, and, as above, only their minimum and
     * maximum are used.
     */
    public Options(ParameterDefinitionType parameter, DefaultOptions defaultOptions) {
        Options options;
        options = defaultOptions.getDefaultOptions(parameter.getType());
        initialize(parameter.getType(), parameter.isArray(), options.getMinimumValue(), options.getMaximumValue());
    }
    
    /**
     * Both lists are copied into new ArrayLists, so editing the copy's choices or character pool
     * leaves rhs unchanged, while the minimum and maximum objects are shared with rhs.
     */
    public Options(Options rhs) {
        m_currentCharacterList = new ArrayList<Object>(rhs.m_currentCharacterList);
        m_type = rhs.m_type;
        m_isArray = rhs.m_isArray;
        m_useList = rhs.m_useList;
        m_choiceList = new ArrayList<Object>(rhs.m_choiceList);
        m_minimumValue = rhs.m_minimumValue;
        m_maximumValue = rhs.m_maximumValue;
        m_minimumArraySize = rhs.m_minimumArraySize;
        m_maximumArraySize = rhs.m_maximumArraySize;
        m_useAlphaLowercase = rhs.m_useAlphaLowercase;
        m_useAlphaUppercase = rhs.m_useAlphaUppercase;
        m_useMath = rhs.m_useMath;
        m_useSpace = rhs.m_useSpace;
        m_useNumeric = rhs.m_useNumeric;
        m_usePunctuation = rhs.m_usePunctuation;
    }
    
    /**
     * Runs after the field initializers, so the toggle defaults already apply and a STRING pool
     * starts as 26 lowercase, 26 uppercase and 10 digit strings, 62 in all; other types keep an
     * empty pool until a toggle changes.
     */
    private void initialize(DataTypes type, boolean isArray, Object minimumValue, Object maximumValue) {
        m_type = type;
        m_isArray = isArray;
        m_minimumValue = minimumValue;
        m_maximumValue = maximumValue;
        if (type == DataTypes.STRING) {
            resetCurrentCharacterList();
        }
    }
    
    /**
     * Both bounds are stored only when min is not above max, and equal bounds are accepted
     * (compareTo below 1 means at most 0); otherwise nothing changes and nothing is returned, e.g.
     * (5, 3) keeps the old range, while (3, 3) sets both to 3.
     */
    public void setMinMax(Object minimumValue, Object maximumValue) {
        if (minimumValue instanceof Calendar) {
            if (!((Calendar)minimumValue).after(maximumValue)) {
                m_minimumValue = minimumValue;
                m_maximumValue = maximumValue;
            }
        }
        else {
            if (((Comparable)minimumValue).compareTo(maximumValue) < 1) {
                m_minimumValue = minimumValue;
                m_maximumValue = maximumValue;
            }
        }
    }

    /**
     * Checked against the current maximum, so widening a range upward needs the maximum set first:
     * going from 1..5 to 10..20, setMinimumValue(10) returns false until setMaximumValue(20) has
     * run.
     */
    public boolean setMinimumValue(Object minimumValue) {
        boolean setMinimumValue = false;
        if (minimumValue instanceof Calendar) {
            if (!((Calendar)minimumValue).after(m_maximumValue)) {
                m_minimumValue = minimumValue;
                setMinimumValue = true;
            }
        }
        else {
            if (((Comparable)minimumValue).compareTo(m_maximumValue) < 1) {
                m_minimumValue = minimumValue;
                setMinimumValue = true;
            }
        }
        return setMinimumValue;
    }
    
    /**
     * The new maximum is compared with the stored minimum, so both must be mutually comparable;
     * returns true only when the value was stored.
     */
    public boolean setMaximumValue(Object maximumValue) {
        boolean setMaximumValue = false;
        if (maximumValue instanceof Calendar) {
            if (!((Calendar)m_minimumValue).after(maximumValue)) {
                m_maximumValue = maximumValue;
                setMaximumValue = true;
            }
        }
        else {
            if (((Comparable)m_minimumValue).compareTo(maximumValue) < 1) {
                m_maximumValue = maximumValue;
                setMaximumValue = true;
            }
        }
        return setMaximumValue;
    }

    public void useList(boolean useList) {
        m_useList = useList;
    }
    
    /**
     * The contents are replaced in place, so a list obtained earlier from getChoiceList shows the
     * new choices; elements of the argument are copied, duplicates included.
     */
    public void setChoiceList(List choiceList) {
        m_choiceList.clear();
        m_choiceList.addAll(choiceList);
    }

    /**
     * @return the type
     */
    public DataTypes getType() {
        return m_type;
    }

    /**
     * @return the isArray
     */
    public boolean isArray() {
        return m_isArray;
    }

    /**
     * @param isArray the isArray to set
     */
    public void isArray(boolean isArray) {
        m_isArray = isArray;
    }
    
    /**
     * @return the minimumValue
     */
    public Object getMinimumValue() {
        return m_minimumValue;
    }

    /**
     * @return the maximumValue
     */
    public Object getMaximumValue() {
        return m_maximumValue;
    }

    /**
     * @return the choiceList
     */
    public List getChoiceList() {
        // Returns the live internal list, so changes made through it change this object's choices.
        return m_choiceList;
    }

    /**
     * @return the useList
     */
    public boolean useList() {
        return m_useList;
    }

    /**
     * @return the useAlphaLowercase
     */
    public boolean useAlphaLowercase() {
        return m_useAlphaLowercase;
    }

    /**
     * @param alphaLowercase the useAlphaLowercase to set
     */
    public void useAlphaLowercase(boolean alphaLowercase) {
        // Comparing first skips a rebuild when the flag is unchanged; the rebuild runs for any
        // type, not just STRING, and the other five toggles follow the same pattern.
        if (m_useAlphaLowercase != alphaLowercase) {
            m_useAlphaLowercase = alphaLowercase;
            resetCurrentCharacterList();
        }
    }

    /**
     * @return the useAlphaUppercase
     */
    public boolean useAlphaUppercase() {
        return m_useAlphaUppercase;
    }

    /**
     * @param alphaUppercase the useAlphaUppercase to set
     */
    public void useAlphaUppercase(boolean alphaUppercase) {
        if (m_useAlphaUppercase != alphaUppercase) {
            m_useAlphaUppercase = alphaUppercase;
            resetCurrentCharacterList();
        }
    }

    /**
     * @return the useMath
     */
    public boolean useMath() {
        return m_useMath;
    }

    /**
     * @param math the useMath to set
     */
    public void useMath(boolean math) {
        if (m_useMath != math) {
            m_useMath = math;
            resetCurrentCharacterList();
        }
    }

    /**
     * @return the useNumeric
     */
    public boolean useNumeric() {
        return m_useNumeric;
    }

    /**
     * @param numeric the useNumeric to set
     */
    public void useNumeric(boolean numeric) {
        if (m_useNumeric != numeric) {
            m_useNumeric = numeric;
            resetCurrentCharacterList();
        }
    }

    /**
     * @return the usePunctuation
     */
    public boolean usePunctuation() {
        return m_usePunctuation;
    }

    /**
     * @param punctuation the usePunctuation to set
     */
    public void usePunctuation(boolean punctuation) {
        if (m_usePunctuation != punctuation) {
            m_usePunctuation = punctuation;
            resetCurrentCharacterList();
        }
    }

    /**
     * @return the useSpace
     */
    public boolean useSpace() {
        return m_useSpace;
    }

    /**
     * @param space the useSpace to set
     */
    public void useSpace(boolean space) {
        if (m_useSpace != space) {
            m_useSpace = space;
            resetCurrentCharacterList();
        }
    }

    /**
     * The pair is ignored when min exceeds max; with the defaults 0..11, setArraySize(3, 2) leaves
     * 0..11 in place.
     */
    public void setArraySize(int minimumArraySize, int maximumArraySize) {
        if (minimumArraySize <= maximumArraySize) {
            m_minimumArraySize = minimumArraySize;
            m_maximumArraySize = maximumArraySize;
        }
    }
    
    /**
     * Like setMinimumValue, ordering matters: to move from 0..11 to 20..30, call
     * setMaximumArraySize(30) first, since setMinimumArraySize(20) returns false while the maximum
     * is 11.
     */
    public boolean setMinimumArraySize(int minimumArraySize) {
        boolean setMinimumArraySize = false;
        if (minimumArraySize <= m_maximumArraySize) {
            m_minimumArraySize = minimumArraySize;
            setMinimumArraySize = true;
        }
        return setMinimumArraySize;
    }
    
    public boolean setMaximumArraySize(int maximumArraySize) {
        boolean setMaximumArraySize = false;
        if (m_minimumArraySize <= maximumArraySize) {
            m_maximumArraySize = maximumArraySize;
            setMaximumArraySize = true;
        }
        return setMaximumArraySize;
    }
    
    public int getMinimumArraySize() { return m_minimumArraySize; }
    public int getMaximumArraySize() { return m_maximumArraySize; }
    
    /**
     * Built once in the static block as unmodifiable lists of one-character strings, so the pool
     * holds only String elements.
     */
    public static final List MATH_CHARACTERS;
    public static final List SPACE_CHARACTER; 
    public static final List NUMERIC_CHARACTERS;
    public static final List LOWERCASE_ALPHA_CHARACTERS;
    public static final List UPPERCASE_ALPHA_CHARACTERS;
    public static final List PUNCTUATION_CHARACTERS;
    
    static {
        List tempList = new ArrayList();
        // Digits are stored as the strings "0" to "9", not as Integers, to match the other
        // character lists.
        for (int i=0; i<10; ++i) {
            tempList.add(Integer.toString(i));
        }
        NUMERIC_CHARACTERS = Collections.unmodifiableList(tempList);
        tempList = new ArrayList();
        for (char ch = 'a'; ch <= 'z'; ++ch) {
            tempList.add(Character.toString(ch));
        }
        LOWERCASE_ALPHA_CHARACTERS = Collections.unmodifiableList(tempList);
        tempList = new ArrayList();
        for (char ch = 'A'; ch <= 'Z'; ++ch) {
            tempList.add(Character.toString(ch));
        }
        UPPERCASE_ALPHA_CHARACTERS = Collections.unmodifiableList(tempList);
        tempList = new ArrayList();
        tempList.add("+");
        tempList.add("-");
        tempList.add("*");
        tempList.add("/");
        tempList.add("%");
        tempList.add("<");
        tempList.add(">");
        MATH_CHARACTERS = Collections.unmodifiableList(tempList);
        tempList = new ArrayList();
        tempList.add(" ");
        SPACE_CHARACTER = Collections.unmodifiableList(tempList);
        tempList = new ArrayList();
        tempList.add("'");
        tempList.add("\"");
        tempList.add("`");
        tempList.add(";");
        tempList.add(":");
        tempList.add(".");
        tempList.add("?");
        PUNCTUATION_CHARACTERS = Collections.unmodifiableList(tempList);
    }
    
    /**
     * Returns the live pool, which is cleared and refilled in place on each toggle change, so
     * holders of this list see later updates.
     */
    public List getCurrentCharacterList() {
        return m_currentCharacterList;
    }
    
    /**
     * Used when cycling between choices while editing
     */
    public Object next(Object editorValue) {
        Object nextObject = null;
        int index = m_choiceList.indexOf(editorValue);
        ++index;
        if (index == m_choiceList.size()) {
            index = 0;
        }
        nextObject = m_choiceList.get(index);
        return nextObject;
    }

    /**
     * The pool order is fixed: punctuation, lowercase, uppercase, digits, space, then math,
     * whatever order the toggles were set in.
     */
    private void resetCurrentCharacterList(){
        m_currentCharacterList.clear();
        if (m_usePunctuation) m_currentCharacterList.addAll(PUNCTUATION_CHARACTERS);
        if (m_useAlphaLowercase) m_currentCharacterList.addAll(LOWERCASE_ALPHA_CHARACTERS);
        if (m_useAlphaUppercase) m_currentCharacterList.addAll(UPPERCASE_ALPHA_CHARACTERS);
        if (m_useNumeric) m_currentCharacterList.addAll(NUMERIC_CHARACTERS);
        if (m_useSpace) m_currentCharacterList.addAll(SPACE_CHARACTER);
        if (m_useMath) m_currentCharacterList.addAll(MATH_CHARACTERS);
    }
    
    /**
     * Created at declaration so the pool exists before initialize fills it.
     */
    private List m_currentCharacterList = new ArrayList();
    
    private DataTypes m_type = null;
    private boolean m_isArray = false;
    private boolean m_useList = false;
    private List m_choiceList = new ArrayList();
    private Object m_minimumValue = null;
    private Object m_maximumValue = null;
    private int m_minimumArraySize = 0;
    /**
     * Default array size range is 0 to 11.
     */
    private int m_maximumArraySize = 11;
    /**
     * By default lowercase, uppercase and digits are on; math, space and punctuation are off.
     */
    private boolean m_useAlphaLowercase = true;
    private boolean m_useAlphaUppercase = true;
    private boolean m_useMath = false;
    private boolean m_useSpace = false;
    private boolean m_useNumeric = true;
    private boolean m_usePunctuation = false;

}
