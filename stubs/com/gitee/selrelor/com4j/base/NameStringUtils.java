// Stand-in for the com4j library (com.gitee.selrelor.com4j.base): only the members this project calls.
package com.gitee.selrelor.com4j.base;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

public class NameStringUtils {
	/** keywords of the thrift IDL and the words it reserves for the languages it generates */
	private static final Set<String> THRIFT_RESERVED = ImmutableSet.of("include", "cpp_include", "namespace",
			"const", "typedef", "enum", "struct", "union", "exception", "service", "extends", "throws",
			"oneway", "void", "required", "optional", "bool", "byte", "i8", "i16", "i32", "i64", "double",
			"string", "binary", "slist", "senum", "map", "list", "set", "BEGIN", "END", "__CLASS__",
			"__DIR__", "__FILE__", "__FUNCTION__", "__LINE__", "__METHOD__", "__NAMESPACE__", "abstract",
			"alias", "and", "args", "as", "assert", "begin", "break", "case", "catch", "class", "clone",
			"continue", "declare", "def", "default", "del", "delete", "do", "dynamic", "elif", "else",
			"elseif", "elsif", "end", "enddeclare", "endfor", "endforeach", "endif", "endswitch", "endwhile",
			"ensure", "except", "exec", "finally", "float", "for", "foreach", "from", "function", "global",
			"goto", "if", "implements", "import", "in", "inline", "instanceof", "interface", "is", "lambda",
			"module", "native", "new", "next", "nil", "not", "or", "package", "pass", "public", "print",
			"private", "protected", "raise", "redo", "rescue", "retry", "register", "return", "self",
			"sizeof", "static", "super", "switch", "synchronized", "then", "this", "throw", "transient",
			"try", "undef", "unless", "unsigned", "until", "use", "var", "virtual", "volatile", "when",
			"while", "with", "xor", "yield");
	/** java keywords and literals */
	private static final Set<String> JAVA_RESERVED = ImmutableSet.of("abstract", "assert", "boolean",
			"break", "byte", "case", "catch", "char", "class", "const", "continue", "default", "do", "double",
			"else", "enum", "extends", "final", "finally", "float", "for", "goto", "if", "implements",
			"import", "instanceof", "int", "interface", "long", "native", "new", "package", "private",
			"protected", "public", "return", "short", "static", "strictfp", "super", "switch",
			"synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while",
			"true", "false", "null");

	public static boolean isThriftReserved(String name) {
		return THRIFT_RESERVED.contains(name);
	}

	public static boolean isJavaReserved(String name) {
		return JAVA_RESERVED.contains(name);
	}
}
