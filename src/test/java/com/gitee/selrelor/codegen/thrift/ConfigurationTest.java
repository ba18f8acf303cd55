/*
 * Checks how command-line options become a ThriftServiceDecoratorConfiguration: class lists,
 * pairing of lists by position, per-class method and field filters, ERPC settings and an external
 * UTF-8 properties file. Each test goes through GeneratorTestSupport.load, which fills the one
 * shared INSTANCE, so each load changes what later code reads from it. The last test feeds a table
 * of bad argument sets and expects each to fail with a ParseException whose message starts with a
 * known text.
 */
package com.gitee.selrelor.codegen.thrift;

import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.SERVICE;
import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.cli.ParseException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.gitee.selrelor.codegen.thrift.example.Address;
import com.gitee.selrelor.codegen.thrift.example.Color;
import com.gitee.selrelor.codegen.thrift.example.NotFoundException;
import com.gitee.selrelor.codegen.thrift.example.Person;
import com.gitee.selrelor.codegen.thrift.example.Shape;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public class ConfigurationTest {
	private static final String PERSON = Person.class.getName();
	private static final String SHAPE = Shape.class.getName();
	/**
	 * A JDK interface used as a second interface class, so that the class lists have two entries
	 * to pair.
	 */
	private static final String RUNNABLE = Runnable.class.getName();
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void loadsTaskSettings() throws Exception {
		File config = temp.newFile("task.properties");
		// The non-ASCII value is written as explicit UTF-8 bytes, so the file content does not
		// depend on the platform charset.
		Files.write(config.toPath(), "title=服务\n".getBytes(StandardCharsets.UTF_8));
		// "--tags" gets "a, b,,", and the test expects only two tags, so the empty pieces are not
		// counted. "--class-path" mixes ',' and ';' separators.
		ThriftServiceDecoratorConfiguration c = load("--interface-class", SERVICE + "," + RUNNABLE,
				"--task-type", "ERPC_PROXY", "--erpc-program", "demo", "--erpc-port-prefix", "P",
				"--erpc-forward-port", "9000", "--erpc-proxy-port", "9001", "--tags", "a, b,,",
				"--thrift-service-class", RUNNABLE + "," + SERVICE, "--exclude-methods", SERVICE + ":getShape",
				"--include-methods", SERVICE + ":getPerson,findByColor", "--exclude-fields", PERSON + ":age",
				"--exclude-fields", SHAPE + ":note", "--ext-structs", SHAPE + "," + PERSON,
				"--class-path", "a.jar,b.jar;c.jar", "--config", config.getPath());
		// two interfaces without reference classes are each paired with Object
		assertEquals(ImmutableMap.of(Class.forName(SERVICE), Object.class, Runnable.class, Object.class),
				c.getInterfaceClasses());
		// Pairing is by position: the second interface, Runnable, gets the second thrift service
		// class, SERVICE.
		assertEquals(Class.forName(SERVICE), c.getThriftServiceClasses().get(Runnable.class));
		// The method filters take the form Class:method[,method] and yield one list of names per
		// class.
		assertEquals(Arrays.asList("getShape"), c.getExcludeMethods().get(Class.forName(SERVICE)));
		assertEquals(Arrays.asList("getPerson", "findByColor"), c.getIncludeMethods().get(Class.forName(SERVICE)));
		// The two --exclude-fields options accumulate. The Shape entry is read here, and the
		// Person entry is checked through a decorator below.
		assertEquals(Arrays.asList("note"), c.getExcludeFields().get(Shape.class));
		assertEquals(Arrays.asList(Shape.class), c.getExtStructs());
		assertEquals(9001, c.getErpcProxyPort());
		// No --erpc-default-max-length was given, so the test expects the fallback of 256.
		assertEquals(256, c.getDefaultMaxLength());
		assertEquals(2, c.getReqiredTags().size());
		// Both ',' and ';' split the class path, and the parts are rejoined with
		// File.pathSeparator, for example a.jar:b.jar:c.jar on Unix-like systems.
		assertEquals(String.join(File.pathSeparator, "a.jar", "b.jar", "c.jar"), c.getClasspath());
		// the surefire JVM runs in US-ASCII: the file must still be read as UTF-8
		assertEquals("服务", c.getConfig().getString("title"));
		// the start follows the included methods and the ext structs, and leaves excluded fields out
		assertFalse(new ThriftStructDecorator(Person.class).getFields().contains("age"));
		// getShape is excluded, so Shape and its nested Size come in only through --ext-structs.
		// getPerson and findByColor bring Person, its Color and Address, and the NotFoundException
		// that getPerson throws.
		assertEquals(ImmutableSet.of(Shape.class, Person.class, NotFoundException.class, Color.class,
				Address.class, Shape.Size.class), baseClasses(c));
	}

	@Test
	public void pairsByPositionWithBlanks() throws Exception {
		// Each list has a blank in the middle, and the expected map has just two pairs, SERVICE
		// with SHAPE and PERSON with SERVICE, so the blank position yields no entry.
		ThriftServiceDecoratorConfiguration c = load("--interface-class", SERVICE + ",," + PERSON,
				"--reference-class", SHAPE + ",," + SERVICE, "--task-type", "SERVICE");
		assertEquals(ImmutableMap.of(Class.forName(SERVICE), Shape.class, Person.class, Class.forName(SERVICE)),
				c.getInterfaceClasses());
		assertEquals(Collections.emptyMap(), c.getThriftServiceClasses());
		// No --config option was given, so the configuration has no config property.
		assertFalse(c.hasProperty("config"));
	}

	@Test
	public void refusesBadSettings() throws Exception {
		// A complete ERPC_PROXY argument set. Each without(...) row below drops one option and its
		// value, to reach one required-option check.
		String[] erpc = { "--interface-class", SERVICE, "--task-type", "ERPC_PROXY", "--erpc-program", "demo",
				"--erpc-port-prefix", "P", "--erpc-forward-port", "1", "--erpc-proxy-port", "2",
				"--thrift-service-class", SERVICE };
		// Each row holds the expected message prefix and the arguments. For example, DEPLOY and
		// COBOL name no enum constant, and the test expects that failure to surface as a
		// ParseException.
		Object[][] cases = {
				{ "NOT FOUND VALID interface class define", new String[] { "--interface-class", "", "--task-type", "SERVICE" } },
				{ "No enum constant", new String[] { "--interface-class", SERVICE, "--task-type", "DEPLOY" } },
				{ "No enum constant", new String[] { "--interface-class", SERVICE, "--task-type", "SERVICE", "--language", "COBOL" } },
				{ "must set param :thrift-package", new String[] { "--interface-class", SERVICE, "--task-type", "CLIENT" } },
				{ "mismatch number interface class and reference class",
						new String[] { "--interface-class", SERVICE, "--reference-class", SHAPE + "," + PERSON, "--task-type", "SERVICE" } },
				{ "mismatch number interface class and thrift service class",
						new String[] { "--interface-class", SERVICE + "," + PERSON, "--thrift-service-class", SHAPE, "--task-type", "SERVICE" } },
				{ "ClassNotFoundException", new String[] { "--interface-class", "no.Such", "--task-type", "SERVICE" } },
				{ "erpc-forward-port must be a number", new String[] { "--interface-class", SERVICE, "--task-type", "SERVICE", "--erpc-forward-port", "x" } },
				{ "must define argument: erpc-program", without(erpc, "--erpc-program") },
				{ "must define argument: erpc-port-prefix", without(erpc, "--erpc-port-prefix") },
				{ "must define argument: erpc-forward-port for ERPC_PROXY task", without(erpc, "--erpc-forward-port") },
				{ "must define argument: erpc-proxy-port for ERPC_PROXY task", without(erpc, "--erpc-proxy-port") },
				{ "must define argument: thrift-service-class for ERPC_PROXY task", without(erpc, "--thrift-service-class") } };
		// fail throws an AssertionError, which the catch of ParseException does not catch, so any
		// accepted row ends the test.
		for (Object[] row : cases) {
			try {
				load((String[]) row[1]);
				fail("accepted: " + Arrays.toString((String[]) row[1]));
			} catch (ParseException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith((String) row[0]));
			}
		}
	}

	/**
	 * Returns a copy of args without the option and the value that follows it. For the 14-element
	 * erpc array with --erpc-program at index 4, the result has 12 elements: indices 0-3, then
	 * indices 6-13 moved to 4-11. The option must be present, because indexOf gives -1 otherwise
	 * and the copy throws.
	 */
	private static String[] without(String[] args, String option) {
		int i = Arrays.asList(args).indexOf(option);
		String[] result = new String[args.length - 2];
		System.arraycopy(args, 0, result, 0, i);
		System.arraycopy(args, i + 2, result, i, args.length - i - 2);
		return result;
	}

	/**
	 * Collects the base class of each struct that the generator lists for this configuration. A
	 * set makes the comparison ignore order and duplicates.
	 */
	private static Set<Class<?>> baseClasses(ThriftServiceDecoratorConfiguration c) {
		Set<Class<?>> classes = new HashSet<>();
		for (ThriftStructDecorator struct : ThriftServiceDecoratorGenerator.structs(c)) {
			classes.add(struct.getBaseClass());
		}
		return classes;
	}
}
