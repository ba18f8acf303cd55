package com.gitee.selrelor.codegen.base;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

/**
 * schema of a class rendered by the templates, with the classes its generated code imports
 */
public abstract class AbstractSchema {
	protected Class<?> baseClass;
	private final Set<Class<?>> importedClasses = Sets.newLinkedHashSet();

	public Class<?> getBaseClass() {
		return baseClass;
	}

	public void addImportedClass(Class<?>... classes) {
		for (Class<?> clazz : classes) {
			while (clazz.isArray()) {
				clazz = clazz.getComponentType();
			}
			if (!clazz.isPrimitive() && !"java.lang".equals(clazz.getPackage().getName())) {
				importedClasses.add(clazz);
			}
		}
	}

	public void removeClassFromImports(List<Class<?>> classes) {
		importedClasses.removeAll(classes);
	}

	/** sorted names of the imported classes, as an import line writes them */
	public List<String> getImportedList() {
		List<String> names = Lists.newArrayList();
		for (Class<?> clazz : importedClasses) {
			names.add(clazz.getCanonicalName());
		}
		Collections.sort(names);
		return names;
	}
}
