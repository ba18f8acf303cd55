package com.gitee.selrelor.codegen.base.generator;

import java.io.File;

/**
 * writes a C or C++ file directly into the output folder
 */
public class CxxCodeWriter extends JavaCodeWriter {
	public CxxCodeWriter(File outputFolder) {
		super(outputFolder);
	}

	@Override
	protected File fileOf(String className, String suffix) {
		return new File(outputFolder, className.substring(className.lastIndexOf('.') + 1) + suffix);
	}
}
