// Stand-in for the xthrift library (com.gitee.selrelor.xthrift.base): only the members this project calls.
package com.gitee.selrelor.xthrift.base;

import com.facebook.swift.codec.ThriftStruct;

public class BaseThriftUtils {
	/** true if {@code clazz} is annotated with {@link ThriftStruct} */
	public static boolean isThriftStruct(Class<?> clazz) {
		return clazz != null && clazz.isAnnotationPresent(ThriftStruct.class);
	}

	/** true if {@code clazz} is a subclass of {@link Exception} */
	public static boolean isException(Class<?> clazz) {
		return clazz != null && Exception.class.isAssignableFrom(clazz);
	}

	/** true if {@code clazz} has a public constructor with the given parameter types */
	public static boolean hasConstructor(Class<?> clazz, Class<?>... parameterTypes) {
		try {
			clazz.getConstructor(parameterTypes);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}
}
