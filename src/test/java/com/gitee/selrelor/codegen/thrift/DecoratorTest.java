/*
 * Exercises ThriftStructDecorator on the example beans. It covers field lists and their order,
 * decorator names and imports, the type a field takes on each generated side, the rendering of the
 * codegen annotations, and the ERPC field rules. Every test starts from a SERVICE configuration
 * loaded by @Before into the shared INSTANCE; describesAStruct switches it to CLIENT_THRIFTY at
 * its end, and the next @Before load undoes that. The nested Odd and Generic classes are inputs
 * that the decorator must refuse or override.
 */
package com.gitee.selrelor.codegen.thrift;

import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.SERVICE;
import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.load;
import static com.gitee.selrelor.codegen.thrift.GeneratorTestSupport.stderrOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.facebook.swift.codec.ThriftField;
import com.facebook.swift.codec.metadata.ThriftFieldMetadata;
import com.gitee.selrelor.codegen.annotations.CodegenRequired;
import com.gitee.selrelor.codegen.thrift.example.Address;
import com.gitee.selrelor.codegen.thrift.example.Color;
import com.gitee.selrelor.codegen.thrift.example.Person;
import com.gitee.selrelor.codegen.thrift.example.Record;
import com.gitee.selrelor.codegen.thrift.example.Shape;
import com.gitee.selrelor.codegen.thrift.metadata.CodegenErpcPointerFilter;
import com.gitee.selrelor.codegen.thrift.metadata.ErpcTypePrefixGetter;
import com.gitee.selrelor.xthrift.base.metadata.DecoratorThriftFieldMetadata;
import com.gitee.selrelor.xthrift.base.metadata.ThriftCatalogWithTransformer;

public class DecoratorTest {
	/** a bean with what thrift cannot carry, and a requiredness that @CodegenRequired overrides */
	public static class Odd {
		/**
		 * Object has no thrift type, so compiling a decorator for Odd fails on this getter.
		 */
		public Object getValue() {
			return null;
		}

		@CodegenRequired(false)
		@ThriftField(value = 1, requiredness = ThriftField.Requiredness.REQUIRED)
		public String getCode() {
			return null;
		}
	}

	/**
	 * The type parameter makes the class generic, which the decorator constructor itself refuses,
	 * before any compile.
	 */
	public static class Generic<T> {
	}

	@Before
	public void loadService() throws Exception {
		// The shared configuration decides packages and type names, so every test starts from the
		// same SERVICE state.
		load("--interface-class", SERVICE, "--task-type", "SERVICE", "--thrift-package", "org.example.thrift");
	}

	@Test
	public void describesAStruct() throws Exception {
		ThriftStructDecorator person = new ThriftStructDecorator(Person.class);
		person.compile();
		// A plain bean lists its fields alphabetically, unlike the thrift struct Shape below.
		assertEquals(Arrays.asList("age", "color", "history", "home", "name", "photo", "scores", "tags"), person.getFields());
		assertEquals("com.gitee.selrelor.codegen.thrift.example.decorator.Person", person.getDecoratorClassName());
		// Only Color and Address need decorators. The String field and the collections of plain
		// types add none.
		assertEquals(Arrays.asList(new ThriftStructDecorator(Color.class), new ThriftStructDecorator(Address.class)),
				person.getDecorateTypes());
		assertTrue(person.isNeedTransformer());
		assertTrue(person.getImportedList().contains(Address.class.getName()));
		person.removeDecorateTypesFromImports();
		// Address leaves the import list while Color stays, next to the ThriftDecorator import.
		assertEquals(Arrays.asList(Color.class.getName(), "com.gitee.selrelor.xthrift.base.ThriftDecorator"),
				person.getImportedList());
		// An enum decorator returns its constants in declaration order, RED then GREEN.
		assertTrue(Arrays.equals(Color.values(), (Object[]) new ThriftStructDecorator(Color.class).getEnums()));

		ThriftStructDecorator shape = new ThriftStructDecorator(Shape.class);
		shape.compile();
		// a thrift struct keeps the order of its thrift ids
		assertEquals(Arrays.asList("id", "name", "note", "points", "data", "size", "frame"), shape.getFields());
		// Shape's nested Size is reported as a thrift type, and Shape, unlike Person, needs no
		// transformer.
		assertEquals(Arrays.asList(new ThriftStructDecorator(Shape.Size.class)), shape.getThriftTypes());
		assertFalse(shape.isNeedTransformer());

		ThriftStructDecorator record = new ThriftStructDecorator(Record.class);
		assertTrue(record.isSql2javaBean());
		assertFalse(person.isSql2javaBean());
		// The isNew()/setNew() pair of Record yields a field named 'new'. compile only warns on
		// standard error instead of throwing, so stderrOf collects both messages.
		String err = stderrOf(record::compile);
		assertTrue(err, err.contains("field name 'new' of " + Record.class.getName() + " is thrift IDL reserved word"));
		assertTrue(err, err.contains("field name 'new' of " + Record.class.getName() + " is java reserved word"));

		// Reloading as CLIENT_THRIFTY moves decorators into the 'client' subpackage.
		load("--interface-class", SERVICE, "--task-type", "CLIENT_THRIFTY", "--thrift-package", "org.example.thrift");
		assertEquals("com.gitee.selrelor.codegen.thrift.example.decorator.client", new ThriftStructDecorator(Person.class).getDecoratorPackage());
	}

	@Test
	public void rejectsWhatThriftCannotCarry() {
		try {
			new ThriftStructDecorator(Odd.class).compile();
			fail();
		} catch (IllegalArgumentException e) {
			// The message names the unsupported type and the bean class that holds it.
			assertEquals("unsupported type java.lang.Object in " + Odd.class.getName(), e.getMessage());
		}
		try {
			new ThriftStructDecorator(Generic.class);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("generic class"));
		}
	}

	@Test
	public void namesEachFieldTypeOnEachSide() throws Exception {
		ThriftStructDecorator person = new ThriftStructDecorator(Person.class);
		// Each row pairs a field with its expected type name on five sides. A sameWith check
		// expects true only where that name equals the field's Java type name. For example, age is
		// "int" on the service decorator side, and scores keeps java.util.Map<java.lang.String,
		// java.lang.Integer> on every side.
		String[][] rows = {
				// field, thrift, service decorator, client, thrifty client, thrifty decorator
				{ "age", "i32", "int", "int", "java.lang.Integer", "java.lang.Integer" },
				{ "photo", "binary", "byte[]", "java.nio.ByteBuffer", "okio.ByteString", "okio.ByteString" },
				{ "color", "Color", Color.class.getName(), "org.example.thrift.Color", "org.example.thrift.Color", Color.class.getName() },
				{ "home", "Address", "com.gitee.selrelor.codegen.thrift.example.decorator.Address", "org.example.thrift.Address",
						"org.example.thrift.Address", "com.gitee.selrelor.codegen.thrift.example.decorator.Address" },
				{ "history", "list<Address>", "java.util.List<com.gitee.selrelor.codegen.thrift.example.decorator.Address>",
						"java.util.List<org.example.thrift.Address>", "java.util.List<org.example.thrift.Address>",
						"java.util.List<com.gitee.selrelor.codegen.thrift.example.decorator.Address>" },
				{ "scores", "map<string,i32>", "java.util.Map<java.lang.String, java.lang.Integer>",
						"java.util.Map<java.lang.String, java.lang.Integer>", "java.util.Map<java.lang.String, java.lang.Integer>",
						"java.util.Map<java.lang.String, java.lang.Integer>" },
				{ "tags", "set<string>", "java.util.Set<java.lang.String>", "java.util.Set<java.lang.String>",
						"java.util.Set<java.lang.String>", "java.util.Set<java.lang.String>" } };
		for (String[] row : rows) {
			Type type = person.getFieldType(row[0]);
			List<String> names = Arrays.asList(person.toThriftType(type), person.toThriftDecoratorType(type),
					person.toClientThriftType(type), person.toClientThriftyType(type), person.toThriftyDecoratorType(type));
			assertEquals(Arrays.asList(row).subList(1, 6), names);
			assertEquals(row[2].equals(type.getTypeName()), person.sameWithThriftDecoratorType(type));
			assertEquals(row[3].equals(type.getTypeName()), person.sameWithClientThriftType(type));
			assertEquals(row[4].equals(type.getTypeName()), person.sameWithClientThriftyType(type));
			assertEquals(row[5].equals(type.getTypeName()), person.sameWithThriftyDecoratorType(type));
		}
		// An int[] becomes a thrift list of the element type, list<i32>, on the client side
		// java.util.List<java.lang.Integer>, whereas photo's byte[] is binary.
		assertEquals("list<i32>", person.toThriftType(int[].class));
		assertEquals("java.util.List<java.lang.Integer>", person.toClientThriftType(int[].class));
	}

	@Test
	public void readsTheCodegenAnnotations() throws Exception {
		ThriftStructDecorator person = new ThriftStructDecorator(Person.class);
		// The render methods return annotation source text for generated code, or null when the
		// field lacks the annotation, as for age.
		assertEquals("@CodegenLength(value=32,prealloc=false)", person.renderCodegenLength(person.getField("name")));
		assertEquals("@CodegenLength(max=1024,prealloc=true)", person.renderCodegenLength(person.getField("photo")));
		assertEquals("@CodegenInvalidValue(exp=\"\")", person.renderCodegenInvalidValue(person.getField("name")));
		assertEquals("@CodegenDefaultvalue(\"18\")", person.renderCodegenDefaultValue(person.getField("age")));
		assertEquals("@CodegenRequired", person.renderCodegenRequired(person.getField("name")));
		assertNull(person.renderCodegenLength(person.getField("age")));
		// tags carries no codegen annotation, so nothing is rendered for it.
		assertFalse(person.needRenderCodegen(person.getField("tags")));
		// a String keeps one more place for '\0'
		assertEquals(Integer.valueOf(33), person.lengthLimitOf(person.getField("name")));
		assertEquals(Integer.valueOf(1024), person.lengthLimitOf(person.getField("photo")));
		// age takes "18" from @CodegenDefaultvalue, and name, which has no default value, gets the
		// empty string.
		assertEquals("18", person.initValueOf(person.getField("age")));
		assertEquals("", person.initValueOf(person.getField("name")));
		// name is marked by @CodegenRequired, while tags has no requiredness annotation and is not
		// required.
		assertTrue(person.isRequired("name"));
		assertFalse(person.isRequired("tags"));
		ThriftStructDecorator shape = new ThriftStructDecorator(Shape.class);
		assertTrue(shape.isRequired("id"));
		assertTrue(shape.isRequired("frame"));
		assertFalse(shape.isRequired("note"));
		// @CodegenRequired decides before the requiredness of @ThriftField
		assertFalse(new ThriftStructDecorator(Odd.class).isRequired("code"));
	}

	@Test
	public void appliesTheErpcFieldRules() {
		// Each row gives a field name, its expected ERPC type prefix and its expected pointer
		// flag, in thrift id order. Only size is both byref and a pointer, and note is a pointer
		// without a prefix.
		String[][] expected = { { "id", "", "false" }, { "name", "", "false" }, { "note", "", "true" },
				{ "points", "", "false" }, { "data", "", "false" }, { "size", "byref ", "true" }, { "frame", "", "false" } };
		int i = 0;
		for (ThriftFieldMetadata field : ThriftCatalogWithTransformer.CATALOG.getThriftStructMetadata(Shape.class).getFields()) {
			// The cast relies on the catalog building DecoratorThriftFieldMetadata for each field.
			DecoratorThriftFieldMetadata f = (DecoratorThriftFieldMetadata) field;
			assertEquals(Arrays.asList(expected[i++]), Arrays.asList(f.getName(), ErpcTypePrefixGetter.TYPE_PREFIX_GETTER.apply(f),
					String.valueOf(CodegenErpcPointerFilter.POINTER_FILTER.apply(f))));
		}
		// Also fails when the catalog yields fewer fields than there are rows.
		assertEquals(expected.length, i);
	}
}
