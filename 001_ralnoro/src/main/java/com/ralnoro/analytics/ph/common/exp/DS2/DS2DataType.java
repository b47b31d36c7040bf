package com.ralnoro.analytics.ph.common.exp.DS2;

/**
 * DS2 data types enum.
 * 
 * <p>Note that when a DS2 data type requires a <i>size</i>:</p>
 * <ul>
 * <li>If the size is required, it must be specified using the square brackets <b>[size]</b>.</li>
 * <li>Optional sizes may be added using the square brackets <b>[size]</b>.</li>
 * <li>Prohibited sizes cannot be specified.</li>
 * </ul>
 * 
 */
public enum DS2DataType {
    // Size Prohibited
    BIGINT(SizeRequirement.Prohibited),

    /**
     * Each constant is declared with its size rule; the rule is stored but this enum exposes no
     * getter for it.
     */
    DATE(SizeRequirement.Prohibited), DOUBLE(SizeRequirement.Prohibited), INTEGER(SizeRequirement.Prohibited), REAL(
            SizeRequirement.Prohibited), SMALLINT(SizeRequirement.Prohibited), TIME(SizeRequirement.Prohibited), TIMESTAMP(
            SizeRequirement.Prohibited), TINYINT(SizeRequirement.Prohibited),

    // Size Required
    FLOAT(SizeRequirement.Required),

    // Size Optional
    BINARY(SizeRequirement.Optional), CHAR(SizeRequirement.Optional), NCHAR(SizeRequirement.Optional), NVARCHAR(
            SizeRequirement.Optional), VARBINARY(SizeRequirement.Optional), VARCHAR(SizeRequirement.Optional);

    private final SizeRequirement _sizeRequirement;

    /**
     * DS2DataType.SizeRequirement enum.
     */
    public enum SizeRequirement {
        /**
         * A Size is required.
         */
        Required,
        /**
         * A size is prohibited.
         */
        Prohibited,
        /**
         * A size is optional.
         */
        Optional
    }

    /**
     * DS2DataType Constructor.
     * 
     * @param sizeRequirement
     *            the necessity of a size parameter.
     */
    DS2DataType(SizeRequirement sizeRequirement) {
        _sizeRequirement = sizeRequirement;
    }
}
