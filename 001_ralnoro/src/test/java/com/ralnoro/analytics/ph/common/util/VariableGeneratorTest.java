/*
 * Tests the random parameter-value generator and its options. A generator exposes a DefaultOptions
 * object whose bound setters return false and keep the old value when the new one would cross the
 * other bound. getRandomData draws one value per parameter definition, in list order, shaped by
 * its type and array flag. Draws are random, so the ranges are checked over many rounds.
 */
package com.ralnoro.analytics.ph.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

class VariableGeneratorTest {

    /**
     * Builds a parameter with only its type and array flag set.
     */
    private static ParameterDefinitionType parameter(DataTypes type, boolean array) {
        ParameterDefinitionType parameter = new ParameterDefinitionType();
        parameter.setType(type);
        parameter.setArray(array);
        return parameter;
    }

    @Test
    void generatesValuesOfEachParameterTypeWithinTheConfiguredOptions() {
        VariableGenerator generator = new VariableGenerator();
        DefaultOptions defaults = generator.getDefaultOptions();
        // Order matters: the minimum 5 is accepted while the maximum is still the default, and
        // only then can the maximum drop to 9.
        assertTrue(defaults.setMinimumIntegerValue(5));
        assertTrue(defaults.setMaximumIntegerValue(9));
        assertTrue(defaults.setMinimumFloatValue(1.0));
        assertTrue(defaults.setMaximumFloatValue(2.0));
        // With a maximum array size of 4, the check below allows only 2 or 3 elements, so the
        // upper size is never reached.
        assertTrue(defaults.setFloatMinimumArraySize(2));
        assertTrue(defaults.setFloatMaximumArraySize(4));
        defaults.setStringChoiceList(List.of("red", "green"));
        // Strings are then drawn from the choice list rather than made up.
        defaults.useStringList(true);
        List<ParameterDefinitionType> parameters = List.of(parameter(DataTypes.INT, false), parameter(DataTypes.FLOAT, true),
                parameter(DataTypes.STRING, false), parameter(DataTypes.BOOLEAN, false), parameter(DataTypes.DATETIME, false));

        // A hundred rounds make a bound that breaks only now and then likely to show.
        for (int round = 0; round < 100; round++) {
            List<?> values = generator.getRandomData(parameters);
            // An INT parameter comes back as a Long, and a non-array parameter as a single value
            // rather than a list.
            long i = (Long) values.get(0);
            assertTrue(i >= 5 && i <= 9, "int " + i);
            List<?> floats = (List<?>) values.get(1);
            assertTrue(floats.size() >= 2 && floats.size() <= 3, "array size " + floats.size());
            for (Object f : floats) {
                assertTrue((Double) f >= 1.0 && (Double) f <= 2.0, "float " + f);
            }
            assertTrue(List.of("red", "green").contains(values.get(2)), "string " + values.get(2));
            assertInstanceOf(Boolean.class, values.get(3));
            Calendar at = (Calendar) values.get(4);
            assertFalse(at.before(DefaultOptions.MINDATETIME) || at.after(DefaultOptions.MAXDATETIME));
        }

        // With the list off, a string is random alphanumeric text of 0 to 254 characters, so an
        // empty string also passes.
        defaults.useStringList(false);
        String text = (String) generator.getRandomData(parameter(DataTypes.STRING, false));
        assertTrue(text.matches("[a-zA-Z0-9]{0,254}"), text);
    }

    @Test
    void floatsAreDrawnUnderADefaultLocaleWithADecimalComma() {
        Locale before = Locale.getDefault();
        // Checks that a float is still produced within the default range when the default locale
        // writes decimals with a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            double value = new VariableGenerator().getRandomfloat();
            assertTrue(value >= DefaultOptions.MINFLOAT && value <= DefaultOptions.MAXFLOAT, "float " + value);
        } finally {
            // Restored in finally so later tests keep their locale even when the assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    void boundsThatCrossAreRefusedAndTheOldOnesKept() {
        DefaultOptions defaults = new VariableGenerator().getDefaultOptions();
        assertTrue(defaults.setMinimumIntegerValue(5));
        // A maximum of 4 is below the minimum 5, so it is refused and the maximum stays at
        // MAXINTEGER.
        assertFalse(defaults.setMaximumIntegerValue(4));
        assertEquals(DefaultOptions.MAXINTEGER, defaults.getDefaultIntegerOptions().getMaximumValue());
        // A minimum array size of 12 crosses the default maximum, so it is refused and the minimum
        // stays at 0.
        assertFalse(defaults.setFloatMinimumArraySize(12));
        assertEquals(0, defaults.getDefaultFloatOptions().getMinimumArraySize());
    }
}
