/*
 * Command-line entry that parses options into the shared ThriftServiceDecoratorConfiguration,
 * collects every struct class reachable from the configured services, and renders each Velocity
 * template once per struct. run drives the work: options builds the option set, structs walks the
 * services breadth-first into compiled decorators, and templates lists the *.vm files from a
 * directory or from the class path. One VelocityContext is shared by all renders, and only its
 * "struct" entry changes between them, so every template sees the same config, catalog and helper
 * objects. Each non-blank output is written through the configuration's CodeWriter, and the
 * written file's path is printed.
 */
package com.gitee.selrelor.codegen.thrift;

import static com.google.common.base.Preconditions.checkArgument;

import com.gitee.selrelor.codegen.base.generator.CodeWriter;
import com.gitee.selrelor.codegen.thrift.metadata.CodegenErpcPointerFilter;
import com.gitee.selrelor.codegen.thrift.metadata.ErpcTypePrefixGetter;
import com.gitee.selrelor.xthrift.base.metadata.ThriftCatalogWithTransformer;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * The start: generates the thrift decorators of the configured service interfaces with the templates
 * of the template folder
 */
public class ThriftServiceDecoratorGenerator {
	/**
	 * Each row is a long option name and its help text; options() turns every row into an option
	 * that takes one argument.
	 */
	private static final String[][] OPTIONS = {
			{ "interface-class", "service interface classes, comma-separated" },
			{ "reference-class", "reference class of each interface class, comma-separated" },
			{ "thrift-service-class", "thrift service class of each interface class, comma-separated" },
			{ "task-type", "SERVICE, CLIENT, CLIENT_THRIFTY or ERPC_PROXY" },
			{ "language", "JAVA, CPP or C_GLIB, default JAVA" },
			{ "thrift-package", "package of the client code that thrift generates" },
			{ "config", "a .properties file in UTF-8" },
			{ "source-path", "source path, to read comments" },
			{ "class-path", "class path, entries separated by ',' or ';'" },
			{ "tags", "erpc tag keywords, comma-separated" },
			{ "common-types", "erpc common return types, comma-separated" },
			{ "erpc-program", "erpc program name" },
			{ "erpc-port-prefix", "erpc port prefix" },
			{ "erpc-forward-port", "erpc forward port" },
			{ "erpc-proxy-port", "erpc proxy port" },
			{ "erpc-default-max-length", "erpc default max length of a string, default 256" },
			{ "erpc-errmsg-max-length", "erpc max length of an error message, default 256" },
			{ "erpc-binary-output-size", "erpc output size of a binary, default 256" },
			{ "exclude-methods", "className:method1,method2, repeatable" },
			{ "include-methods", "className:method1,method2, repeatable" },
			{ "exclude-fields", "className:field1,field2, repeatable" },
			{ "ext-structs", "more thrift struct classes, comma-separated" },
			{ "template-folder", "template folder, default thrift" },
			{ "output-location", "output folder, default ." } };

	public static void main(String[] args) throws Exception {
		int status = run(args);
		// Only a failing status exits the JVM explicitly; with status 0, main simply returns.
		if (status != 0) {
			System.exit(status);
		}
	}

	/**
	 * generate as the command line says
	 * 
	 * @return the exit status: 0, or 1 for a bad command line
	 */
	static int run(String[] args) throws Exception {
		Options options = options();
		ThriftServiceDecoratorConfiguration config = ThriftServiceDecoratorConfiguration.INSTANCE;
		try {
			// DefaultParser throws a ParseException for an unknown option or for a missing
			// interface-class or task-type, and the catch below handles it.
			config.loadConfig(options, new DefaultParser().parse(options, args));
		} catch (ParseException e) {
			PrintWriter err = new PrintWriter(System.err);
			err.println(e.getMessage());
			// Prints the message and then the usage text, wrapped at 100 columns, to standard
			// error; the writer wraps System.err, so it is flushed rather than closed.
			new HelpFormatter().printHelp(err, 100, ThriftServiceDecoratorGenerator.class.getSimpleName(), null,
					options, HelpFormatter.DEFAULT_LEFT_PAD, HelpFormatter.DEFAULT_DESC_PAD, null);
			err.flush();
			return 1;
		}
		VelocityEngine engine = new VelocityEngine();
		// Templates are evaluated from their text below, so the class path loader only serves
		// resources that a template pulls in itself, for example with #parse.
		engine.setProperty("resource.loaders", "class");
		engine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		engine.init();
		VelocityContext context = new VelocityContext();
		context.put("config", config);
		context.put("catalog", ThriftCatalogWithTransformer.CATALOG);
		context.put("TYPE_PREFIX_GETTER", ErpcTypePrefixGetter.TYPE_PREFIX_GETTER);
		context.put("POINTER_FILTER", CodegenErpcPointerFilter.POINTER_FILTER);
		CodeWriter writer = config.getCodeWriter();
		Set<ThriftStructDecorator> structs = structs(config);
		// Templates run in the sorted order that templates() returns, and each template runs over
		// every struct in discovery order, so output files come out grouped by template.
		for (Path template : templates(config.getTemplateFolder())) {
			String name = template.getFileName().toString();
			String text = new String(Files.readAllBytes(template), StandardCharsets.UTF_8);
			// bean.java.vm gives Person.java
			String suffix = name.substring(name.indexOf('.'), name.length() - ".vm".length());
			for (ThriftStructDecorator struct : structs) {
				context.put("struct", struct);
				StringWriter out = new StringWriter();
				// The template name is passed to Velocity only as the log tag for this evaluation.
				engine.evaluate(context, out, name, text);
				// A render that yields only whitespace writes no file, so a template can skip a
				// struct it does not apply to.
				if (!out.toString().trim().isEmpty()) {
					System.out.println(writer.write(struct.getDecoratorClassName(), suffix, out.toString()));
				}
			}
		}
		return 0;
	}

	/** one long option per key of the configuration; a repeated option gives each of its values */
	static Options options() {
		Options options = new Options();
		for (String[] option : OPTIONS) {
			// No option has a short name; interface-class and task-type are required and the rest
			// are optional.
			options.addOption(Option.builder().longOpt(option[0]).hasArg().desc(option[1])
					.required("interface-class".equals(option[0]) || "task-type".equals(option[0])).build());
		}
		return options;
	}

	/**
	 * a compiled decorator for every struct reachable from the methods of the interface and thrift service
	 * classes, and from the ext structs
	 */
	static Set<ThriftStructDecorator> structs(ThriftServiceDecoratorConfiguration config) {
		// Seeded with the ext structs; the linked set keeps first-seen order and drops duplicates.
		Set<Class<?>> classes = Sets.newLinkedHashSet(config.getExtStructs());
		List<Class<?>> services = Lists.newArrayList(config.getInterfaceClasses().keySet());
		// Thrift service classes are scanned in the same way as the interface classes, with the
		// same per-class include and exclude lists.
		services.addAll(config.getThriftServiceClasses().values());
		for (Class<?> service : services) {
			List<String> include = config.getIncludeMethods().get(service);
			List<String> exclude = config.getExcludeMethods().get(service);
			for (Method method : service.getMethods()) {
				// A method is kept when the include list, if present, names it and the exclude
				// list, if present, does not; matching is by name only, so all overloads of a name
				// share the decision.
				if ((include == null || include.contains(method.getName()))
						&& (exclude == null || !exclude.contains(method.getName()))) {
					// Parameter, return and declared exception types are all scanned; referTypesOf
					// keeps only the enum, bean, exception and thrift struct classes found inside
					// them.
					List<Type> types = Lists.newArrayList(method.getGenericParameterTypes());
					types.add(method.getGenericReturnType());
					Collections.addAll(types, method.getGenericExceptionTypes());
					for (Type type : types) {
						classes.addAll(TypeHelper.referTypesOf(type));
					}
				}
			}
		}
		// Breadth-first walk: each new struct is compiled once and the structs it refers to are
		// queued, until no unseen struct remains.
		Deque<ThriftStructDecorator> queue = new ArrayDeque<>();
		for (Class<?> clazz : classes) {
			queue.add(new ThriftStructDecorator(clazz));
		}
		Set<ThriftStructDecorator> structs = Sets.newLinkedHashSet();
		while (!queue.isEmpty()) {
			ThriftStructDecorator struct = queue.poll();
			// add returns false for a decorator equal to one already collected, so a struct queued
			// by several referrers is compiled only once and reference cycles end.
			if (structs.add(struct)) {
				struct.compile();
				// referenced types become their decorators on the SERVICE side: their imports go
				if (config.getTaskType().castReferType) {
					struct.removeDecorateTypesFromImports();
				}
				// The referenced types are read only after compile() has run on this struct.
				queue.addAll(struct.getDecorateTypes());
				queue.addAll(struct.getThriftTypes());
			}
		}
		return structs;
	}

	/** the *.vm files of a directory, or of a folder on the class path (also inside a jar) */
	private static List<Path> templates(String folder) throws Exception {
		Path dir = Paths.get(folder);
		// A name that is not an existing directory is looked up as a class path resource from the
		// root; for example, "thrift" becomes /thrift.
		if (!Files.isDirectory(dir)) {
			URL url = ThriftServiceDecoratorGenerator.class.getResource("/" + folder);
			checkArgument(url != null, "template folder %s not found", folder);
			URI uri = url.toURI();
			// Paths.get on a jar: URI works only after the zip file system is open; it is left
			// open for later lookups.
			if ("jar".equals(uri.getScheme())) {
				try {
					FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap());
				} catch (FileSystemAlreadyExistsException e) {
					// opened by an earlier run
				}
			}
			dir = Paths.get(uri);
		}
		try (Stream<Path> files = Files.list(dir)) {
			// Only direct children ending in .vm are listed, sorted by path so the render order is
			// stable; closing the stream releases the directory handle.
			return files.filter(p -> p.toString().endsWith(".vm")).sorted().collect(Collectors.toList());
		}
	}
}
