/*
 * Selects the thrift fields whose @CodegenLength annotation asks for preallocated memory, as a
 * Guava predicate used through one shared static instance.
 */
package com.gitee.selrelor.codegen.thrift.metadata;

import com.gitee.selrelor.codegen.annotations.CodegenLength;
import com.gitee.selrelor.xthrift.base.metadata.DecoratorThriftFieldMetadata;
import com.gitee.selrelor.xthrift.base.metadata.ThriftFieldMetadataUtil;
import com.google.common.base.Predicate;

public class CodegenPreAllocFilter implements Predicate<DecoratorThriftFieldMetadata>{
	public static final CodegenPreAllocFilter PREALLOC_FILTER = new CodegenPreAllocFilter();

	@Override
	public boolean apply(DecoratorThriftFieldMetadata input) {
		// 标注预分配内存的字段
		CodegenLength ann = (CodegenLength)ThriftFieldMetadataUtil.extractFieldAnnotation(input, CodegenLength.class);
		// A field without @CodegenLength yields null and fails. A field that has it passes only
		// when prealloc is true, so a bare @CodegenLength(32) is rejected.
		return ann != null && ann.prealloc();
	}
}
