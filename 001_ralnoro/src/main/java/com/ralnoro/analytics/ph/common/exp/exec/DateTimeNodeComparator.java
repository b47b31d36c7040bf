package com.ralnoro.analytics.ph.common.exp.exec;

import java.util.Calendar;
import java.util.Comparator;

/**
 * A Comparator for evaluated date/datetime nodes.
 * 
 * When exactly one operand comes from a {@link LiteralDate}, the other operand's time zone offset is
 * applied to the literal's value before comparing, so that a date literal compares as a local date.
 */
public class DateTimeNodeComparator implements Comparator<Calendar> {

	private final ExecutableTree _lhs;
	private final ExecutableTree _rhs;

	/**
	 * @param lhs left-hand node
	 * @param rhs right-hand node
	 */
	DateTimeNodeComparator(final ExecutableTree lhs, final ExecutableTree rhs) {
		_lhs = lhs;
		_rhs = rhs;
	}
	
	@Override
	public int compare(Calendar o1, Calendar o2) {
		return cmpDate(_lhs,o1, _rhs,o2);
	}
	
	/**
	 * Compare two evaluated tree nodes. If neither or both of them is a {@link LiteralDate}, their millisecond values
	 * are compared directly. Otherwise the literal's value is reduced by the time zone offset of the other value.
	 * @param lhs	{@link ExecutableTree} left-hand node
	 * @param lhsValue {@link Calendar} left-hand value
	 * @param rhs	{@link ExecutableTree} right-hand node
	 * @param rhsValue {@link Calendar} right-hand value
	 * @return the result of comparing the adjusted millisecond values
	 */
	static int cmpDate(ExecutableTree lhs, Calendar lhsValue, ExecutableTree rhs, Calendar rhsValue) {
		
		// A null node counts as not literal, so its value is compared without adjustment.
		boolean lhsIsLiteral = (null == lhs)?false:lhs  instanceof LiteralDate;
		boolean rhsIsLiteral = (null == rhs)?false:rhs instanceof LiteralDate;
		Long lhsMillis = lhsValue.getTimeInMillis();
		Long rhsMillis = rhsValue.getTimeInMillis();
		// If one is a LiteralDate but the other isn't, reduce the literal's time
		// by the time zone offset of the other one
		
		if ((lhsIsLiteral && !rhsIsLiteral) || (
			  (!lhsIsLiteral && rhsIsLiteral))) {
				if (lhsIsLiteral) {
					// The offset is taken at the other value's own instant, so daylight saving
					// time in that zone is accounted for.
					long rhsOffset = rhsValue.getTimeZone().getOffset(rhsValue.getTimeInMillis());
					lhsMillis -= rhsOffset;
				}
				else if (rhsIsLiteral) {
					long lhsOffset = lhsValue.getTimeZone().getOffset(lhsValue.getTimeInMillis());
					rhsMillis -= lhsOffset;
				}
			}
		
		return lhsMillis.compareTo(rhsMillis);
	}
}
