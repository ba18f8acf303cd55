/*
 * Runs the whole generator for the SERVICE, CLIENT, CLIENT_THRIFTY and ERPC_PROXY tasks into
 * temporary folders and checks the files written. The service decorators are then compiled with
 * the system Java compiler against the test class path. It also renders a custom template folder
 * and checks a bad command line for its message, usage text and exit code.
 */
package com.gitee.selrelor.codegen.thrift;

import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.SERVICE;
import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.read;
import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.stderrOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaGeneratorTest {
	/**
	 * The decorator package as a path under the output folder, where the generated files land.
	 */
	private static final String DECORATOR = "com/gitee/selrelor/codegen/thrift/example/decorator/";
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Puts the interface class, output folder and thrift package that every run shares before the
	 * task-specific arguments, and asserts exit code 0. Each call writes into a fresh folder.
	 */
	private File generate(String... args) throws Exception {
		File out = temp.newFolder();
		List<String> all = new ArrayList<>();
		for (String arg : new String[] { "--interface-class", SERVICE, "--output-location", out.getPath(),
				"--thrift-package", "org.example.thrift" }) {
			all.add(arg);
		}
		Collections.addAll(all, args);
		assertEquals(0, ThriftServiceDecoratorGenerator.run(all.toArray(new String[0])));
		return out;
	}

	@Test
	public void generatesServiceDecoratorsThatCompile() throws Exception {
		File out = generate("--task-type", "SERVICE");
		assertEquals("thrift/service", GeneratorTestSupport.CONFIG.getTemplateFolder());
		String person = read(out, DECORATOR + "Person.java");
		assertTrue(person, person.contains("    public java.util.List<com.gitee.selrelor.codegen.thrift.example.decorator.Address> history;"));
		assertTrue(person, person.contains("    @CodegenLength(value=32,prealloc=false)\n    @CodegenRequired\n"));
		assertTrue(read(out, DECORATOR + "Color.java").contains("    RED,\n    GREEN\n"));
		List<String> javac = new ArrayList<>();
		// The test class path lets the generated sources resolve the example beans and the codegen
		// annotations.
		Collections.addAll(javac, "-d", temp.newFolder().getPath(), "-cp", System.getProperty("java.class.path"));
		for (String name : new String[] { "Person", "Address", "Color", "NotFoundException" }) {
			javac.add(new File(out, DECORATOR + name + ".java").getPath());
		}
		// The compiler returns 0 only if the listed sources compile. The null streams send its
		// diagnostics to the standard streams.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));
	}

	@Test
	public void generatesClientDecorators() throws Exception {
		// CLIENT puts decorators in the client subpackage, with struct types from the thrift
		// package and binary as ByteBuffer. CLIENT_THRIFTY uses a boxed Integer and okio
		// ByteString instead.
		String person = read(generate("--task-type", "CLIENT"), DECORATOR + "client/Person.java");
		assertTrue(person, person.contains("package com.gitee.selrelor.codegen.thrift.example.decorator.client;"));
		assertTrue(person, person.contains("    public java.util.List<org.example.thrift.Address> history;"));
		assertTrue(person, person.contains("    public java.nio.ByteBuffer photo;"));
		person = read(generate("--task-type", "CLIENT_THRIFTY"), DECORATOR + "client/Person.java");
		assertTrue(person, person.contains("    public java.lang.Integer age;"));
		assertTrue(person, person.contains("    public okio.ByteString photo;"));
	}

	@Test
	public void generatesErpcStructs() throws Exception {
		File out = generate("--task-type", "ERPC_PROXY", "--erpc-program", "demo", "--erpc-port-prefix", "P",
				"--erpc-forward-port", "1", "--erpc-proxy-port", "2", "--thrift-service-class", SERVICE,
				"--erpc-default-max-length", "64");
		// The value 64 from --erpc-default-max-length shows up on note, while name gets
		// @max_length(17). Only size is written byref, and both note and size are @nullable.
		assertEquals("program demo\n\nstruct Shape {\n    int32 id\n    string name @max_length(17)\n"
				+ "    string note @nullable @max_length(64)\n    list<int32> points\n    binary data\n"
				+ "    byref Size size @nullable\n    Size frame\n}\n", read(out, DECORATOR + "Shape.erpc"));
	}

	@Test
	public void rendersACustomTemplateFolder() throws Exception {
		// Creates tpl/service and passes only tpl; the test expects the SERVICE task to resolve
		// the service subfolder.
		File folder = temp.newFolder("tpl", "service");
		// The output file drops .vm and puts the struct name in place of "name", as the expected
		// Person.txt shows. The Chinese text checks the UTF-8 round trip.
		Files.write(new File(folder, "name.txt.vm").toPath(),
				"${struct.baseClass.simpleName} 名".getBytes(StandardCharsets.UTF_8));
		File out = generate("--task-type", "SERVICE", "--template-folder", folder.getParent());
		assertEquals(folder.getPath(), GeneratorTestSupport.CONFIG.getTemplateFolder());
		assertEquals("Person 名", read(out, DECORATOR + "Person.txt"));
	}

	@Test
	public void refusesABadCommandLineWithItsMessageAndUsage() throws Exception {
		// A missing --thrift-package for CLIENT prints the message first and the usage text after
		// it.
		String err = stderrOf(() -> ThriftServiceDecoratorGenerator.run(new String[] { "--interface-class", SERVICE, "--task-type", "CLIENT" }));
		assertTrue(err, err.startsWith("must set param :thrift-package") && err.endsWith("\n1\n"));
		assertTrue(err, err.contains("usage: ThriftServiceDecoratorGenerator"));
		// With no arguments at all, the parser reports both required options as missing.
		err = stderrOf(() -> ThriftServiceDecoratorGenerator.run(new String[0]));
		assertTrue(err, err.startsWith("Missing required options: interface-class, task-type") && err.endsWith("\n1\n"));
	}
}
