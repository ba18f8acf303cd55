package com.gitee.selrelor.codegen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * invalid value of the field, given as a value or as an expression
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface CodegenInvalidValue {
	String value() default "";

	String exp() default "";
}
