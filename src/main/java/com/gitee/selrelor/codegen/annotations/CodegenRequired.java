/*
 * Annotation kept at run time on a field or on a getter or setter; its boolean value, true unless
 * set otherwise, marks the field as required.
 */
package com.gitee.selrelor.codegen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * the field must be present
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface CodegenRequired {
	boolean value() default true;
}
