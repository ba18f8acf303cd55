package com.gitee.selrelor.codegen.base;

public class CodeGenUtils {
	/** load the class named {@code className} with the context class loader */
	public static Class<?> forName(String className) throws ClassNotFoundException {
		return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
	}
}
