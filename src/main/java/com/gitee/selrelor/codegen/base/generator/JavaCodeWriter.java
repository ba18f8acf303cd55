package com.gitee.selrelor.codegen.base.generator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.google.common.io.Files;

/**
 * writes a Java file under the folders of its package
 */
public class JavaCodeWriter implements CodeWriter {
	protected final File outputFolder;

	public JavaCodeWriter(File outputFolder) {
		this.outputFolder = outputFolder;
	}

	/** the file written for {@code className} */
	protected File fileOf(String className, String suffix) {
		return new File(outputFolder, className.replace('.', File.separatorChar) + suffix);
	}

	@Override
	public File write(String className, String suffix, String content) throws IOException {
		File file = fileOf(className, suffix);
		Files.createParentDirs(file);
		Files.asCharSink(file, StandardCharsets.UTF_8).write(content);
		return file;
	}
}
