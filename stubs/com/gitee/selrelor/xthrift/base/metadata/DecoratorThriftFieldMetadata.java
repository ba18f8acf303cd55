// Stand-in for the xthrift library: swift's field metadata, copied, with the eRPC type of the field.
package com.gitee.selrelor.xthrift.base.metadata;

import com.facebook.swift.codec.metadata.DefaultThriftTypeReference;
import com.facebook.swift.codec.metadata.ThriftFieldMetadata;
import com.facebook.swift.codec.metadata.ThriftType;

public class DecoratorThriftFieldMetadata extends ThriftFieldMetadata {
	public DecoratorThriftFieldMetadata(ThriftFieldMetadata field) {
		super(field.getId(), field.getId() < 0, field.isRecursiveReference(), field.getRequiredness(),
				field.getIdlAnnotations(), new DefaultThriftTypeReference(field.getThriftType()),
				field.getName(), field.getType(), field.getInjections(), field.getConstructorInjection(),
				field.getMethodInjection(), field.getExtraction(), field.getCoercion());
	}

	/** the thrift type that the eRPC IDL gives this field */
	public ThriftType getErpcType() {
		return getThriftType();
	}
}
