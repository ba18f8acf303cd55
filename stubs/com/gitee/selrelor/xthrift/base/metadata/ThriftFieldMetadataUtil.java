// Stand-in for the xthrift library (com.gitee.selrelor.xthrift.base.metadata): only the members this project calls.
package com.gitee.selrelor.xthrift.base.metadata;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.List;

import com.facebook.swift.codec.metadata.ThriftExtraction;
import com.facebook.swift.codec.metadata.ThriftFieldExtractor;
import com.facebook.swift.codec.metadata.ThriftFieldInjection;
import com.facebook.swift.codec.metadata.ThriftFieldMetadata;
import com.facebook.swift.codec.metadata.ThriftInjection;
import com.facebook.swift.codec.metadata.ThriftMethodExtractor;
import com.google.common.collect.Lists;

public class ThriftFieldMetadataUtil {
	/**
	 * the annotation on the field, getter or setter that swift found for {@code field}, or null
	 */
	public static Annotation extractFieldAnnotation(ThriftFieldMetadata field,
			Class<? extends Annotation> annotationClass) {
		List<AnnotatedElement> elements = Lists.newArrayList();
		if (field.getExtraction().isPresent()) {
			ThriftExtraction extraction = field.getExtraction().get();
			if (extraction instanceof ThriftFieldExtractor) {
				elements.add(((ThriftFieldExtractor) extraction).getField());
			} else if (extraction instanceof ThriftMethodExtractor) {
				elements.add(((ThriftMethodExtractor) extraction).getMethod());
			}
		}
		for (ThriftInjection injection : field.getInjections()) {
			if (injection instanceof ThriftFieldInjection) {
				elements.add(((ThriftFieldInjection) injection).getField());
			}
		}
		if (field.getMethodInjection().isPresent()) {
			elements.add(field.getMethodInjection().get().getMethod());
		}
		for (AnnotatedElement element : elements) {
			Annotation annotation = element.getAnnotation(annotationClass);
			if (annotation != null) {
				return annotation;
			}
		}
		return null;
	}
}
