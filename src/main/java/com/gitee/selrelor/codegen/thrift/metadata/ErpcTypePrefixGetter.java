/*
 * Gives the eRPC type prefix for a field, using the same exclusions as CodegenErpcPointerFilter.
 * Preallocated, REQUIRED or CodegenRequired(true) fields get an empty prefix, and the protocol
 * type chooses the prefix otherwise.
 */
package com.gitee.selrelor.codegen.thrift.metadata;

import com.facebook.swift.codec.ThriftField;
import com.gitee.selrelor.codegen.annotations.CodegenRequired;
import com.gitee.selrelor.xthrift.base.metadata.DecoratorThriftFieldMetadata;
import com.gitee.selrelor.xthrift.base.metadata.ThriftFieldMetadataUtil;
import com.google.common.base.Function;

public class ErpcTypePrefixGetter implements Function<DecoratorThriftFieldMetadata, String>{

    public static final ErpcTypePrefixGetter TYPE_PREFIX_GETTER = new ErpcTypePrefixGetter();

	@Override
	public String apply(DecoratorThriftFieldMetadata input) {
    	if (CodegenPreAllocFilter.PREALLOC_FILTER.apply(input)
			|| ThriftField.Requiredness.REQUIRED.equals(input.getRequiredness())){
    		return "";
    	}
    	CodegenRequired ann = (CodegenRequired)ThriftFieldMetadataUtil.extractFieldAnnotation(input, CodegenRequired.class);
    	if(ann!=null && ann.value()) {
    		// 标注强制需要对象存在的字段，不用指针
    		return "";
    	}
		// Unlike the pointer filter, STRING gets an empty prefix here, so a string field passes
		// that filter yet gets no byref. The trailing space in "byref " separates it from whatever
		// text follows.
		switch (input.getErpcType().getProtocolType()) {
		case STRING:
		case LIST:
		case BINARY:
			// string、list、binary 前缀为空，因为自动初始化
			return "";
		default:
			return "byref ";
		}
	}
}
