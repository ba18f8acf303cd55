package com.gitee.selrelor.codegen.base.generator;

import java.io.File;
import java.io.IOException;

/**
 * writes one generated file into the output folder
 */
public interface CodeWriter {
	/**
	 * write {@code content} for the class named {@code className}
	 * 
	 * @param suffix
	 *            file name suffix, for example ".java"
	 * @return the file written
	 */
	File write(String className, String suffix, String content) throws IOException;
}
