// Stand-in for the com4j library (com.gitee.selrelor.com4j.base): only the members this project calls.
package com.gitee.selrelor.com4j.base;

import java.util.List;

import com.google.common.base.Splitter;

public class MiscellaneousUtils {
	/** comma-separated elements of {@code input}, trimmed, blanks dropped */
	public static List<String> elementsOf(String input) {
		return Splitter.on(',').trimResults().omitEmptyStrings().splitToList(input);
	}
}
