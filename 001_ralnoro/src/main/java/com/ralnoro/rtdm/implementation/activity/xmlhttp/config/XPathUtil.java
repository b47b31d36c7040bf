/*
 * Static helpers for XPath strings. One counts "../" steps to find how many levels a relative
 * location climbs, and another takes the largest such count over a set of column locations. A
 * third splits a path into a stem and a tip made of a given number of trailing steps.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.config;

import java.util.List;

public class XPathUtil {
	public static int findRelativeXPathParentDepth(final String xPath) {
		int retVal = 0;
		final int len = xPath.length();
		int index = 0;
		while ((index < len) && (index != -1)) {
			index = xPath.indexOf("../", index);
			if (index != -1) {
				retVal++;
				// The search moves one character past each hit, so "../../x" counts 2.
				index++;
			}
		}
		return retVal;
	}

	public static int findMaxDepth(final List<VarInfo> tableColumns) {
		int retVal = 0;
		for (final VarInfo v : tableColumns) {
			final int depth = findRelativeXPathParentDepth(v.getLocation());
			if (depth > retVal) {
				retVal = depth;
			}
		}
		return retVal;
	}

	public static String[] split(final String xPath,
			final int numTipSegments) {
		if (xPath == null) {
			throw new NullPointerException("xPath expression not set.");
		}
		if (numTipSegments == 0) {
			throw new IllegalArgumentException("Number of segments is 0.");
		}

		final String[] retVal = new String[2];
		final int len = xPath.length();

		int newIndex;

		// start at the end and walk back one slash per tip segment
		int index = len;
		int numSeg = numTipSegments;
		for (;;) {
			if (numSeg <= 0) {
				break;
			}
			if (index < 1) {
				throw new IllegalArgumentException("Not enough segments in xPath " +
						xPath + ". Expected " + numTipSegments);
			}
			// Running out of slashes throws; e.g. "a/b" with 2 tip segments finds the slash at 1,
			// then none before it.
			newIndex = xPath.lastIndexOf('/', index - 1);
			if (newIndex == -1) {
				throw new IllegalArgumentException("Not enough segments in xPath " +
						xPath + ". Expected " + numTipSegments);
			}
			numSeg--;
			index = newIndex;
		}

		// Example: "a/b/c/d" with 2 tip segments stops at the slash before "c", giving stem "a/b"
		// and tip "c/d"; the separating slash belongs to neither part.
		retVal[0] = xPath.substring(0, index);
		retVal[1] = xPath.substring(index + 1);
		return retVal;
	}
}
