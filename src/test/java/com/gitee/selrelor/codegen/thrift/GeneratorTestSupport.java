/*
 * Shared helpers for the generator tests. load parses the arguments with the generator's own
 * options and feeds the single shared configuration instance. stderrOf captures standard error
 * around a call, and read returns a generated file as UTF-8 text.
 */
package com.gitee.selrelor.codegen.thrift;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.ParseException;

import com.gitee.selrelor.codegen.thrift.example.ExampleService;

/** loads the configuration as the start does, and reads what it prints and writes */
class GeneratorTestSupport {
	static final String SERVICE = ExampleService.class.getName();
	static final ThriftServiceDecoratorConfiguration CONFIG = ThriftServiceDecoratorConfiguration.INSTANCE;

	static ThriftServiceDecoratorConfiguration load(String... args) throws ParseException {
		CONFIG.loadConfig(ThriftServiceDecoratorGenerator.options(),
				new DefaultParser().parse(ThriftServiceDecoratorGenerator.options(), args));
		// Every call returns the same INSTANCE, so a later load changes what earlier references
		// see.
		return CONFIG;
	}

	/** what {@code call} returns, then what it prints to standard error */
	static String stderrOf(Callable<?> call) throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// Autoflush and UTF-8 let the bytes decode correctly below. The previous stream is
		// restored in finally even when the call throws.
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try {
			// The call's return value is printed after its own error output, so a refusal ends
			// with its exit code on a line of its own.
			System.err.println(call.call());
		} finally {
			System.setErr(old);
		}
		return new String(err.toByteArray(), StandardCharsets.UTF_8);
	}

	static String read(File folder, String path) throws IOException {
		return new String(Files.readAllBytes(new File(folder, path).toPath()), StandardCharsets.UTF_8);
	}
}
