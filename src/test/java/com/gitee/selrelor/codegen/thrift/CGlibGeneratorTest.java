/*
 * Runs the generator end to end in C_GLIB client mode into a temporary folder, then checks the C
 * structs and the enum it writes for the example service.
 */
package com.gitee.selrelor.codegen.thrift;

import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.SERVICE;
import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** C_GLIB mode: LanguageType takes one value per JVM, so this class runs in its own */
public class CGlibGeneratorTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void generatesGlibHeaders() throws Exception {
		File out = temp.newFolder();
		// run returns 0 on success. A bad command line returns 1, as JavaGeneratorTest shows.
		assertEquals(0, ThriftServiceDecoratorGenerator.run(new String[] { "--interface-class", SERVICE,
				"--task-type", "CLIENT", "--thrift-package", "org.example.thrift", "--language", "C_GLIB",
				"--output-location", out.getPath() }));
		String person = read(out, "Person.h");
		// Fields come in alphabetical order with GLib types: an i32 becomes gint32, a string gchar
		// *, binary GByteArray *, and a list of structs GPtrArray *. The map scores and the set
		// tags both become GHashTable *.
		assertTrue(person, person.contains("typedef struct {\n    gint32 age;\n    Color color;\n    GPtrArray * history;\n"
				+ "    Address * home;\n    gchar * name;\n    GByteArray * photo;\n    GHashTable * scores;\n"
				+ "    GHashTable * tags;\n} Person;\n"));
		// A list of a primitive, such as Shape's list<int32> points, becomes a GArray rather than
		// the GPtrArray used for a list of structs.
		assertTrue(read(out, "Shape.h").contains("    GArray * points;\n"));
		assertTrue(read(out, "Color.h").contains("typedef enum {\n    RED,\n    GREEN\n} Color;\n"));
	}
}
