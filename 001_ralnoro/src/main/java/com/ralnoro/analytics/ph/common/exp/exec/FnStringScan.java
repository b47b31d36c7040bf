/*
 * Evaluates scan(string, n[, delimiters]) by splitting the string into words separated by any
 * delimiter character and returning the n-th word, counting from the end when n is negative. split
 * builds the word list in one pass, and getStringValue picks the word, or a single blank when n is
 * 0 or out of range.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the following methods: 
 * scan (string, n[, delimiters]), 
 */

public class FnStringScan extends FunctionCallBuiltin {
	private static final long serialVersionUID = 1L;
	public FnStringScan(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	@Override
	protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		String stringToSearch = getArg(1).getStringValue(cxt);
		long matchPosition = getArg(2).getLongValue(cxt);
		final String delimiters;
		ExecutableTree third = getOptionalArg(3);
		if (null != third) {
			delimiters= getArg(3).getStringValue(cxt);
		} else {
			// Without a third argument this fixed set is used; every character of the delimiter
			// string is a separate delimiter.
			delimiters= new String(" .<(+&!$*);^-/,%|");
		}
		//----------------------------------------------------------------
		List<String> words = split(stringToSearch, delimiters);
		// A position of 0, or one whose absolute value exceeds the word count, yields a single
		// blank instead of an error.
		if ( 0 == matchPosition || Math.abs(matchPosition) > words.size() )
			return new String(" ");
		
		// Negative positions count from the end: with 3 words, -1 becomes 3 and -3 becomes 1.
		if( matchPosition < 0) //need to count back from end of the string
			matchPosition= words.size() + matchPosition+1;
		
		return words.get((int)matchPosition-1);
	}
	
	private List<String> split(String stringToSearch, String delimiters) {
		List<String> words = new ArrayList<String>();
		//--------------------------------------------
		// Walk through the origin string character by character
		int curNdx = 0;
		StringBuffer curWord = new StringBuffer();
		for ( curNdx = 0; curNdx < stringToSearch.length(); curNdx++ ) {
			char curChar = stringToSearch.charAt(curNdx);
			if ( -1 == delimiters.indexOf(curChar) ) {
				curWord.append(curChar);
			} else {
				// A word is added only when non-empty, so runs of delimiters and leading or
				// trailing delimiters never produce empty words.
				if ( 0 != curWord.length() ) {
					words.add(curWord.toString());
					curWord.setLength(0);
				}
			}
		}
		// Flushes the last word when the string does not end in a delimiter.
		if ( 0 != curWord.length() ) {
			words.add(curWord.toString());
		}
		return words;
	}
}
