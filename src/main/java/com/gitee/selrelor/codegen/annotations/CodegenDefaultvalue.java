/*
 * Annotation kept at run time, placed on a field or on a getter or setter, that holds a field's
 * default value as text.
 */
package com.gitee.selrelor.codegen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * default value of the field
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface CodegenDefaultvalue {
	String value() default "";
}
