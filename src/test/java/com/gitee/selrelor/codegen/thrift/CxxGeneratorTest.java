/*
 * Runs the generator in CPP mode and inspects both the written C++ headers and the per-field C++
 * type metadata that ThriftStructDecorator provides. The first test checks the include lines and
 * member declarations of Person.h and Shape.h. The second loads the CPP configuration directly and
 * checks, field by field, the C++ type name, whether the value can be moved, and the use flags
 * that decide which standard headers a struct needs.
 */
package com.gitee.selrelor.codegen.thrift;

import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.CONFIG;
import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.SERVICE;
import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.gitee.selrelor.codegen.thrift.example.Address;
import com.gitee.selrelor.codegen.thrift.example.NotFoundException;
import com.gitee.selrelor.codegen.thrift.example.Person;

/** CPP mode: LanguageType takes one value per JVM, so this class runs in its own */
public class CxxGeneratorTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void generatesCxxHeaders() throws Exception {
		File out = temp.newFolder();
		assertEquals(0, ThriftServiceDecoratorGenerator.run(new String[] { "--interface-class", SERVICE,
				"--task-type", "SERVICE", "--language", "CPP", "--output-location", out.getPath() }));
		// Without --template-folder, the CPP SERVICE task resolves to the built-in
		// thrift_cpp/service templates.
		assertEquals("thrift_cpp/service", CONFIG.getTemplateFolder());
		String person = read(out, "Person.h");
		// The expected header opens with the standard includes that Person needs, followed by one
		// include for each user type it references, Color and Address.
		assertTrue(person, person.startsWith("#pragma once\n#include <cstdint>\n#include <string>\n#include <vector>\n"
				+ "#include <map>\n#include <set>\n#include \"Color.h\"\n#include \"Address.h\"\n"));
		assertTrue(person, person.contains("\n    std::map<std::string, int32_t> scores;\n"));
		assertTrue(read(out, "Shape.h").contains("\n    Size size;\n"));
	}

	@Test
	public void givesCxxTypesAndIncludeNeeds() throws Exception {
		GeneratorTestSupport.load("--interface-class", SERVICE, "--task-type", "SERVICE", "--language", "CPP");
		ThriftStructDecorator person = new ThriftStructDecorator(Person.class);
		// Each row gives a field, its expected C++ UI type and whether it can be moved. The
		// string, binary, container and struct fields are movable, while int32_t and the enum
		// Color are not.
		String[][] rows = { { "age", "int32_t", "false" }, { "name", "std::string", "true" }, { "photo", "std::string", "true" },
				{ "history", "std::vector<Address>", "true" }, { "tags", "std::set<std::string>", "true" },
				{ "home", "Address", "true" }, { "color", "Color", "false" } };
		for (String[] row : rows) {
			CxxTypeMeta ui = person.getCxxField(row[0]).getUiType();
			assertEquals(row[1], ui.getName());
			// The field name is the assertion message, so a failing row names itself.
			assertEquals(row[0], Boolean.parseBoolean(row[2]), ui.isCanMove());
		}
		// An enum uses the nested Color::type on the stub side and plain Color on the UI side.
		assertEquals("Color::type", person.getCxxField("color").getStubType().getName());
		assertEquals("Address", person.getCxxField("history").getUiType().getValueType().getName());
		assertTrue(person.getCxxField("photo").getUiType().isBinary());
		// Person uses every container kind, so all of its use flags are set. Address has only a
		// String city, so only isUseString holds for it.
		assertTrue(person.isUseString() && person.isUseBinary() && person.isUseMap() && person.isUseSet() && person.isUseVector());
		assertTrue(person.isHasCanMoveField() && person.isHasOptionalField());
		ThriftStructDecorator address = new ThriftStructDecorator(Address.class);
		assertTrue(address.isUseString());
		assertFalse(address.isUseVector() || address.isUseMap() || address.isUseSet() || address.isUseBinary());
		// a C++ exception carries the fields of BaseServiceException first
		assertEquals(Arrays.asList("errorCode", "errorMessage", "id"),
				Arrays.asList(new ThriftStructDecorator(NotFoundException.class).getCxxFieldsAsMap().keySet().toArray()));
	}
}
