package com.gitee.selrelor.codegen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * length limit of the field: a fixed length ({@link #value()}) or a maximum ({@link #max()}),
 * and whether the memory is allocated in advance
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface CodegenLength {
	int value() default 0;

	int max() default 0;

	boolean prealloc() default false;
}
