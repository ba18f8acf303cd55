// Stand-in for the javadocreader library: it only keeps the paths that the configuration sets.
package com.gitee.selrelor.javadocreader;

public class JavadocReader {
	private static String sourcepath;
	private static String classpath;

	public static void setSourcepath(String sourcepath) {
		JavadocReader.sourcepath = sourcepath;
	}

	public static void setClasspath(String classpath) {
		JavadocReader.classpath = classpath;
	}
}
