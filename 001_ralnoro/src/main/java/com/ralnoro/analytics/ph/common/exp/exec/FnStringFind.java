package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Implements the following methods: 
 * find (haystack, needle[, mods[, start]]), 
 * find (haystack, needle[, start[, mods]]) 
 */
public class FnStringFind extends FunctionCallBuiltin {

	/// Serialization
	private static final long serialVersionUID = 1L;

	////////////////////////////////////////////////////////////////////////////
	// 
	// construction
	public FnStringFind(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	////////////////////////////////////////////////////////////////////////////
	// 
	// internal class
	protected static class Modifiers {

		//---------------------------------------------------------------- 
		// members
		protected boolean m_ignoreCase = false;
		protected boolean m_trimBlanks = false;
		
		//---------------------------------------------------------------- 
		// construction
		public Modifiers(String spec) {
			// Each character of the spec sets at most one flag, and any character other than i/I
			// or t/T is ignored. An empty spec leaves both flags false.
			for (int ndx = 0; ndx < spec.length(); ++ndx) {
				char ch = spec.charAt(ndx);
				switch (ch) {
				case 'i':
				case 'I':
					m_ignoreCase = true;
					break;

				case 't':
				case 'T':
					m_trimBlanks = true;
					break;

				default:
					break;
				}
			}
		}
		
	}

	////////////////////////////////////////////////////////////////////////////
	// 
	// FunctionCallBuiltin
	protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {

		int argNum = 1;
		String stringToSearch = getArg(argNum++).getStringValue(cxt);
		String stringToFind = getArg(argNum++).getStringValue(cxt);
		
		// defaults: no modifiers, search from the first position
		String modifiers = new String();
		long userStartPos = 1;
		
		// Argument 3 may be the modifiers or the start position, so its data type decides how
		// argument 4 is read.
		ExecutableTree third = getOptionalArg(argNum++);
		if (null != third) {
			ParseTreeType fourthExpectedType = null;
			// Arg3 can be either modifiers or starting position; so check the type
			ParseTreeType dtThird = third.getDataType();
			if (dtThird.isString()) {
				modifiers = third.getStringValue(cxt);
				fourthExpectedType = ParseTreeType.INT;
			}
			else if (dtThird.isInt()) {
				userStartPos = third.getLongValue(cxt);
				fourthExpectedType = ParseTreeType.STRING;
			}
				
			// Arg4, if it exists, will be the other value
			ExecutableTree fourth = getOptionalArg(argNum++);
			if (null != fourth) {
				if (fourthExpectedType.isString()) {
					modifiers = fourth.getStringValue(cxt);
				}
				else if (fourthExpectedType.isInt()) {
					userStartPos = fourth.getLongValue(cxt);
				}
			}
		}
		
		//----------------------------------------------------------------
		// now, do the work
		
		Modifiers findMods = new Modifiers(modifiers);
		// Both strings are lowercased before trimming, so the comparison ignores case on both
		// sides.
		if (findMods.m_ignoreCase) {
			stringToSearch = stringToSearch.toLowerCase();
			stringToFind = stringToFind.toLowerCase();
		}

		if (findMods.m_trimBlanks) {
			stringToSearch = stringToSearch.trim();
			stringToFind = stringToFind.trim();
		}

		// if the user start value == 0; then we return 0 as well.
		if (userStartPos == 0) {
			return 0;
		}
		
		// now, convert to a zero based index ...
		long foundNdx;
		
		// and examine the sign of the value to determine which direction to search in ...
		if (userStartPos > 0) {
			// A positive start searches forward from a 1-based position. For example, start 3
			// begins at index 2.
			int startNdx = (int)userStartPos - 1;
			foundNdx = stringToSearch.indexOf(stringToFind, startNdx);

		} else {
			
			// A negative start searches backward, and the match must end at or before that
			// position. For example, start -5 keeps indexes 0..4.
			int endNdx = (int)-userStartPos - 1;
			// A position past the end of the string searches the whole string.
			if (endNdx > stringToSearch.length() - 1) {
				foundNdx = stringToSearch.lastIndexOf(stringToFind);				
			} else {
				// for lastIndexOf; we can't use a starting position as the basis for the 
				// search; we simply know that the found string doesn't extend past that index.
				String newStringToSearch = stringToSearch.substring(0, endNdx + 1);
				foundNdx = newStringToSearch.lastIndexOf(stringToFind);
			}
		}
		
		// done; so reset to a user relative value.
		return foundNdx + 1;
	}
}
