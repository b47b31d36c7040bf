package com.ralnoro.analytics.ph.common.exp.toDS2;

import antlr.CharStreamException;
import antlr.TokenStreamException;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DelimitedStringBuilder;

import java.util.List;

/**
 * Takes the given DS1 sort clause and converts it into a DS2 sort clause.
 * 
 */
public class SortClauseDS2 {

	private final String _ds2OrderByClause;

	/**
	 * @param sortClause the customer-specified SortClause in DS1 format
	 */
	public SortClauseDS2(String sortClause) {

		List<RTDMTable.SortSpecifier> sortSpecifiers;
		try {
			// The parser's checked token and character stream errors are rethrown unchecked as
			// RTDMException.
			sortSpecifiers = RTDMTable.splitByClause(sortClause);
		} catch (TokenStreamException e) {
			throw new RTDMException(e);
		} catch (CharStreamException e) {
			throw new RTDMException(e);
		}

		_ds2OrderByClause = constructDS2OrderByClause(sortSpecifiers);
	}

	/**
	 * @return DS2 order by clause corresponding to the given sort clause,
	 *         single-quote delimited
	 */
	public String getDS2OrderByClause() {
		return _ds2OrderByClause;
	}

	/**
	 * @return DS2 order by clause corresponding to the given sort clause,
	 *         single-quote delimited
	 */
	private static String constructDS2OrderByClause(List<RTDMTable.SortSpecifier> sortSpecifiers) {
		StringBuilder orderBy = new StringBuilder();
		// The whole clause is wrapped in single quotes; an empty specifier list gives "''".
		orderBy.append("'");
		boolean bFirst = true;
		for (RTDMTable.SortSpecifier curSpec : sortSpecifiers) {
			// Separators go only between entries, so two keys give 'a ASC, b DESC'.
			if (!bFirst) {
				orderBy.append(", ");
			}
			bFirst = false;
			orderBy.append(DelimitedStringBuilder.delimit(curSpec.getColumnName()));
			orderBy.append(" ");
			// Any direction other than ASCENDING is written as DESC.
			if (curSpec.getDirection() == RTDMTable.SortSpecifier.Direction.ASCENDING) {
				orderBy.append("ASC");
			}
			else {
				orderBy.append("DESC");
			}
		}
		orderBy.append("'");
		return orderBy.toString();
	}
}
