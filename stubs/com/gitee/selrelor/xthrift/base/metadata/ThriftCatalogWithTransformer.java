// Stand-in for the xthrift library: swift's catalog whose struct fields are DecoratorThriftFieldMetadata.
package com.gitee.selrelor.xthrift.base.metadata;

import java.lang.reflect.Type;
import java.util.List;

import com.facebook.swift.codec.metadata.ThriftCatalog;
import com.facebook.swift.codec.metadata.ThriftFieldMetadata;
import com.facebook.swift.codec.metadata.ThriftStructMetadata;
import com.google.common.collect.Lists;

public class ThriftCatalogWithTransformer extends ThriftCatalog {
	public static final ThriftCatalogWithTransformer CATALOG = new ThriftCatalogWithTransformer();

	@Override
	public <T> ThriftStructMetadata getThriftStructMetadata(Type structType) {
		ThriftStructMetadata m = super.getThriftStructMetadata(structType);
		List<ThriftFieldMetadata> fields = Lists.newArrayList();
		for (ThriftFieldMetadata field : m.getFields()) {
			fields.add(field instanceof DecoratorThriftFieldMetadata ? field : new DecoratorThriftFieldMetadata(field));
		}
		return new ThriftStructMetadata(m.getStructName(), m.getIdlAnnotations(), m.getStructType(),
				m.getBuilderType(), m.getMetadataType(), m.getBuilderMethod(), m.getDocumentation(), fields,
				m.getConstructorInjection(), m.getMethodInjections());
	}
}
