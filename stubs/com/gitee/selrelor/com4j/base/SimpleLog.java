// Stand-in for the com4j library (com.gitee.selrelor.com4j.base): only the members this project calls.
package com.gitee.selrelor.com4j.base;

public class SimpleLog {
	/** print {@code message} to standard error */
	public static void log(String message) {
		System.err.println(message);
	}
}
