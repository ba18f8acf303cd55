/*
 * Decides whether an optional field becomes a pointer in generated eRPC code. Preallocated fields,
 * REQUIRED fields and fields with a true CodegenRequired annotation never do, and the protocol
 * type decides for the rest.
 */
package com.gitee.selrelor.codegen.thrift.metadata;

import com.facebook.swift.codec.ThriftField;
import com.gitee.selrelor.codegen.annotations.CodegenRequired;
import com.gitee.selrelor.xthrift.base.metadata.DecoratorThriftFieldMetadata;
import com.gitee.selrelor.xthrift.base.metadata.ThriftFieldMetadataUtil;
import com.google.common.base.Predicate;

public class CodegenErpcPointerFilter implements Predicate<DecoratorThriftFieldMetadata>{
	 /**
	  * Stateless, so this one shared instance can serve every caller.
	  */
	 public static final CodegenErpcPointerFilter POINTER_FILTER = new CodegenErpcPointerFilter();

	@Override
	public boolean apply(DecoratorThriftFieldMetadata input) {
    	if (CodegenPreAllocFilter.PREALLOC_FILTER.apply(input)
			|| ThriftField.Requiredness.REQUIRED.equals(input.getRequiredness())){
    		return false;
    	}
    	CodegenRequired ann = (CodegenRequired)ThriftFieldMetadataUtil.extractFieldAnnotation(input, CodegenRequired.class);
    	if(ann!=null && ann.value()) {
    		// 标注强制需要对象存在的字段，不用指针
    		return false;
    	}
		// Only LIST and BINARY reach false here. STRING and every other protocol type return true.
		switch (input.getErpcType().getProtocolType()) {
		case STRING:
			return true;
		case LIST:
		case BINARY:
			// list、binary没有预分配也不用指针，因为自动初始化为空
			return false;
		default:
			return true;
		}
	}
}
