package com.gitee.selrelor.codegen.base.generator;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class GeneratorUtils {
	/**
	 * the annotation on the getter, the setter or the declared field of the property, or null
	 */
	public static <A extends Annotation> A extractFieldAnnotation(PropertyDescriptor descriptor,
			Class<A> annotationClass) {
		for (Method method : new Method[] { descriptor.getReadMethod(), descriptor.getWriteMethod() }) {
			if (method != null && method.isAnnotationPresent(annotationClass)) {
				return method.getAnnotation(annotationClass);
			}
		}
		Method accessor = descriptor.getReadMethod() != null ? descriptor.getReadMethod()
				: descriptor.getWriteMethod();
		for (Class<?> clazz = accessor == null ? null : accessor.getDeclaringClass(); clazz != null; clazz = clazz
				.getSuperclass()) {
			try {
				return clazz.getDeclaredField(descriptor.getName()).getAnnotation(annotationClass);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	public static boolean isString(Class<?> clazz) {
		return String.class.equals(clazz);
	}

	/** true for byte[] and {@link ByteBuffer} */
	public static boolean isBinary(Class<?> clazz) {
		return byte[].class.equals(clazz) || (clazz != null && ByteBuffer.class.isAssignableFrom(clazz));
	}
}
