// Stand-in for the com4j library (com.gitee.selrelor.com4j.base): only the members this project calls.
package com.gitee.selrelor.com4j.base;

public class ConditionChecks {
	/**
	 * throw a new instance of {@code exceptionClass} with the formatted message if {@code expression} is false
	 */
	public static <X extends Exception> void checkTrue(boolean expression, Class<X> exceptionClass,
			String format, Object... args) throws X {
		if (!expression) {
			X exception;
			try {
				exception = exceptionClass.getConstructor(String.class).newInstance(String.format(format, args));
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			throw exception;
		}
	}
}
