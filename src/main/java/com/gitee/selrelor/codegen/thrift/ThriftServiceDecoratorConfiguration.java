/*
 * Turns generator options into one shared configuration for producing Thrift service, client and
 * ERPC proxy code. loadConfig must run before any getter: it calls the base loader, resolves
 * comma-separated class names into class maps, checks the task and language types, optionally
 * loads a UTF-8 properties file, and pushes source and class paths into JavadocReader. Many checks
 * apply only when the task type is ERPC_PROXY. Afterwards getTemplateFolder and getCodeWriter
 * combine the chosen language and task to pick a template directory and a writer. LanguageType
 * also keeps a process-wide current language that can only ever hold one value.
 */
package com.gitee.selrelor.codegen.thrift;

import com.gitee.selrelor.codegen.base.CodeGenUtils;
import com.gitee.selrelor.codegen.base.generator.CodeWriter;
import com.gitee.selrelor.codegen.base.generator.CxxCodeWriter;
import com.gitee.selrelor.codegen.base.generator.GeneratorConfiguration;
import com.gitee.selrelor.codegen.base.generator.JavaCodeWriter;
import com.gitee.selrelor.com4j.base.ConditionChecks;
import com.gitee.selrelor.com4j.base.MiscellaneousUtils;
import com.gitee.selrelor.com4j.base.SimpleLog;
import com.gitee.selrelor.javadocreader.JavadocReader;
import com.gitee.selrelor.xthrift.base.BaseThriftUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.io.FileHandler;

/**
 * 配置参数
 * 
 */
public class ThriftServiceDecoratorConfiguration extends GeneratorConfiguration
		implements ThriftConstants {
	private static final String ENCODING = "UTF-8";
	public static final String DEFAULT_TEMPLATE_FOLDER = "thrift";
	public static final String DEFAULT_LANGUAGE = "JAVA";

	/**
	 * 语言种类
	 * 
	 */
	public static enum LanguageType {
		/**
		 * The postfix is appended to the default template folder name, so CPP selects "thrift_cpp"
		 * and JAVA keeps plain "thrift".
		 */
		JAVA(""), CPP("_cpp"), C_GLIB("_c_glib");
		private LanguageType(String postfix) {
			this.postfix = postfix;
		}

		/**
		 * JAVA gets a JavaCodeWriter, and both CPP and C_GLIB share a CxxCodeWriter, all rooted at
		 * the given output folder.
		 */
		public CodeWriter getCodeWriter(File outputFolder) {
			switch (this) {
			case JAVA:
				return new JavaCodeWriter(outputFolder);
			case CPP:
			case C_GLIB:
				return new CxxCodeWriter(outputFolder);
			}
			// Reached only by a constant that has no case in the switch above.
			throw new UnsupportedOperationException("unsupported language type:"
					+ this.name());
		}

		public final String postfix;

		/**
		 * Process-wide language shared through static access; it stays null until loadConfig calls
		 * setCurrent.
		 */
		private static LanguageType current = null;

		public static LanguageType getCurrent() {
			return current;
		}

		/**
		 * Setting the same value again is allowed. Setting a different value once one is stored
		 * fails with IllegalStateException from Preconditions.checkState.
		 */
		public static synchronized void setCurrent(LanguageType current) {
			Preconditions.checkState(
					LanguageType.current == null
							|| LanguageType.current.equals(current),
					"LanguageType.current can be initialized only onece");
			LanguageType.current = current;
		}
	}

	/**
	 * 任务类型
	 * 
	 */
	public static enum TaskType {
		SERVICE("service", true), CLIENT("client", false),
		CLIENT_THRIFTY("client_thrifty", false), ERPC_PROXY("erpc_proxy", false);

		/**
		 * castReferType is true only for SERVICE; folder is the last path segment that
		 * getTemplateFolder appends.
		 */
		private TaskType(String folder, boolean castReferType) {
			this.folder = folder;
			this.castReferType = castReferType;
		}

		public final String folder;
		public final boolean castReferType;

	};

	/**
	 * 缺省的引用类
	 */
	public final static Class<?> DEF_REF_CLASS = Object.class;

	private static final String NO_REF_CLASS = "";

	/**
	 * 缺省的排除属性集合
	 */
	private static final Map<String, String> defaultExcludeFields = ImmutableMap
			.of("gu.sql2java.BaseBean", "modified,initialized");

	/**
	 * 接口类,和引用类一一对应,对于没有引用类的接口类填充默认引用类{@link #DEF_REF_CLASS}
	 */
	private Map<Class<?>, Class<?>> interfaceClasses;
	/**
	 * thrift服务类,和接口类一一对应
	 */
	private Map<Class<?>, Class<?>> thriftServiceClasses;

	/**
	 * 任务类型
	 */
	private TaskType taskType;
	/**
	 * 语言类型
	 */
	private LanguageType languageType;
	/**
	 * 客户端使用的thrift根文件的package名
	 */
	private String thriftClientPackage;
	/**
	 * 源代码查找路径,尤其用于查找注释
	 */
	private String sourcepath;
	/**
	 * classpath
	 */
	private String classpath;
	/**
	 * erpc标签关键字
	 */
	private Set<String> reqiredTags = Collections.emptySet();
	/**
	 * erpc中通用返回类型
	 */
	private Set<String> commonTypes = Collections.emptySet();

	/**
	 * erpc中program name
	 */
	private String programName;
	/**
	 * erpc中port前缀
	 */
	private String portPrefix;
	/**
	 * erpc中排除的方法
	 */
	private Map<Class<?>, List<String>> excludeMethods = Maps.newHashMap();
	/**
	 * erpc中包含的方法
	 */
	private Map<Class<?>, List<String>> includeMethods = Maps.newHashMap();
	/**
	 * 排除的属性
	 */
	private final Map<Class<?>, List<String>> excludeFields;

	/**
	 * 转发端口
	 */
	private int erpcForwardPort;
	/**
	 * 代理端口
	 */
	private int erpcProxyPort;
	/**
	 * 缺省默认string字段长度
	 */
	private int defaultMaxLength = 256;
	/**
	 * 错误信息字段最大长度
	 */
	private int errmsgMaxLength = 256;
	/**
	 * binary输出的缺省长度
	 */
	private int binaryOutputSize = 256;
	/**
	 * 配置参数文件
	 */
	private final PropertiesConfiguration config = new PropertiesConfiguration();

	/**
	 * Holds only classes named in ext-structs that BaseThriftUtils.isThriftStruct accepts.
	 * loadConfig appends to this list and never clears it.
	 */
	private final List<Class<?>> extStructs;

	/**
	 * Private so that INSTANCE is the only object. It seeds the inherited defaultValue table for
	 * each optional setting; interface-class and task-type get no default here.
	 */
	private ThriftServiceDecoratorConfiguration() {
		defaultValue.setProperty("template-folder", DEFAULT_TEMPLATE_FOLDER);
		defaultValue.setProperty("reference-class", "");
		defaultValue.setProperty("thrift-package", "");
		defaultValue.setProperty("language", DEFAULT_LANGUAGE);
		defaultValue.setProperty("config", null);
		defaultValue.setProperty("source-path", "");
		defaultValue.setProperty("class-path", "");
		defaultValue.setProperty("tags", "");
		defaultValue.setProperty("common-types", "");
		defaultValue.setProperty("erpc-program", "");
		defaultValue.setProperty("erpc-port-prefix", "");
		defaultValue.setProperty("exclude-methods", new String[0]);
		defaultValue.setProperty("include-methods", new String[0]);
		defaultValue.setProperty("exclude-fields", new String[0]);
		defaultValue.setProperty("thrift-service-class", "");
		excludeFields = Maps.newHashMap();
		defaultValue.setProperty("erpc-forward-port", 0);
		defaultValue.setProperty("erpc-proxy-port", 0);
		defaultValue.setProperty("erpc-default-max-length",
				defaultMaxLength);
		defaultValue.setProperty("erpc-errmsg-max-length", errmsgMaxLength);
		defaultValue.setProperty("erpc-binary-output-size", binaryOutputSize);
		defaultValue.setProperty("ext-structs", "");
		extStructs = Lists.newArrayList();
	}

	@Override
	public void loadConfig(Options options, CommandLine cmd)
			throws ParseException {
		super.loadConfig(options, cmd);

		try {
			// Positions in this list line up with reference-class, and blank names have already
			// become DEF_REF_CLASS.
			List<Class<?>> interfaceList = toClassArray((String) getProperty("interface-class"));
			List<Class<?>> refList = toClassArray((String) getProperty("reference-class"));
			thriftClientPackage = (String) getProperty("thrift-package");
			// Reference classes are optional but, when given, must match one to one. For example,
			// "A,B" with "" passes, "A,B" with "X,Y" passes, and "A,B" with "X" fails.
			if (refList.size() > 0 && refList.size() != interfaceList.size()) {
				throw new ParseException(
						"mismatch number interface class and reference class");
			}
			// A LinkedHashMap keeps interfaces in command-line order for later generation.
			interfaceClasses = Maps.newLinkedHashMap();
			for (int i = 0; i < interfaceList.size(); i++) {
				Class<?> key = interfaceList.get(i);
				// A blank interface slot keeps the reference at the same index paired correctly
				// but adds no entry. For example, interfaces "A,,C" with references "X,Y,Z" give
				// {A=X, C=Z}.
				if (interfaceList.get(i) != DEF_REF_CLASS) {
					try {
						Class<?> value = refList.get(i);
						interfaceClasses.put(key, value);
					} catch (IndexOutOfBoundsException e) {
						interfaceClasses.put(key, DEF_REF_CLASS);
					}
				}
			}
			// An empty or all-blank input parses to an empty list. A list with any class name
			// gives interfaceClasses at least one entry.
			if (interfaceList.isEmpty()) {
				throw new ParseException(
						"NOT FOUND VALID interface class define");
			}
		} catch (ClassNotFoundException e) {
			throw new ParseException("ClassNotFoundException:" + e.getMessage());
		}
		try {
			// The value must match a constant name exactly, for example "ERPC_PROXY". The catch
			// below turns both a bad name and the missing thrift-package into a ParseException.
			taskType = TaskType.valueOf((String) getProperty("task-type"));
			if ((taskType == TaskType.CLIENT || taskType == TaskType.CLIENT_THRIFTY)
					&& thriftClientPackage.isEmpty()) {
				throw new IllegalArgumentException(String.format(
						"must set param :%s", "thrift-package"));
			}
		} catch (IllegalArgumentException e) {
			throw new ParseException(e.getMessage());
		}

		try {
			languageType = LanguageType.valueOf((String) getProperty("language"));
			// An IllegalStateException from setCurrent, raised when a different language was
			// stored earlier, is not an IllegalArgumentException, so it passes through this catch.
			LanguageType.setCurrent(languageType);
		} catch (IllegalArgumentException e) {
			throw new ParseException(e.getMessage());
		}
		if (hasProperty("config")) {
			File configFile = new File((String) getProperty("config"));
			// This check sits outside any try, so a wrong path leaves as IllegalArgumentException
			// rather than ParseException.
			Preconditions
					.checkArgument(
							configFile.isFile()
									&& configFile.getName().endsWith(
											".properties"),
							"%s must be a .properties file", "config");
			try {
				// The encoding is set on the handler before loading so the properties file is read
				// as UTF-8.
				FileHandler handler = new FileHandler(config);
				handler.setEncoding(ENCODING);
				handler.load(configFile);
			} catch (Exception e) {
				// Unchecked failures are rethrown unchanged; checked ones such as load errors are
				// wrapped in RuntimeException.
				Throwables.throwIfUnchecked(e);
				throw new RuntimeException(e);
			}

		}

		sourcepath = (String) getProperty("source-path");
		classpath = (String) getProperty("class-path");
		// as join(File.pathSeparator,",")
		classpath = classpath.replaceAll(",", File.pathSeparator);
		// window path separator
		if (File.pathSeparatorChar != ';') {
			// On a system whose separator is ':', "a.jar,b.jar;c.jar" becomes "a.jar:b.jar:c.jar".
			// On Windows the semicolons are already correct.
			classpath = classpath.replaceAll(";", File.pathSeparator);
		}
		// JavadocReader is configured statically, so these paths take effect for every later
		// Javadoc lookup in the process.
		JavadocReader.setSourcepath(sourcepath);
		JavadocReader.setClasspath(classpath);

		String tags = (String) getProperty("tags");
		if (!Strings.isNullOrEmpty(tags)) {
			reqiredTags = Sets.newHashSet(MiscellaneousUtils.elementsOf(tags));
		}
		String types = (String) getProperty("common-types");
		if (!Strings.isNullOrEmpty(types)) {
			commonTypes = Sets.newHashSet(MiscellaneousUtils.elementsOf(types));
		}
		String program = (String) getProperty("erpc-program");
		if (Strings.isNullOrEmpty(program)) {
			// The program name is only mandatory for ERPC_PROXY. For other tasks an empty value
			// leaves programName null.
			ConditionChecks.checkTrue(!taskType
					.equals(TaskType.ERPC_PROXY),
					ParseException.class, "must define argument: %s",
					"erpc-program");
		} else {
			programName = program;
		}
		String prefix = (String) getProperty("erpc-port-prefix");
		if (Strings.isNullOrEmpty(prefix)) {
			ConditionChecks.checkTrue(!taskType
					.equals(TaskType.ERPC_PROXY),
					ParseException.class, "must define argument: %s",
					"erpc-port-prefix");
		} else {
			portPrefix = prefix;
		}
		// exclude-methods
		String[] excludeMethodNames = (String[]) getProperty("exclude-methods");
		if (null != excludeMethodNames) {
			for (String str : excludeMethodNames) {
				String[] entry = str.split(":");
				try {
					List<String> names = MiscellaneousUtils
							.elementsOf(entry[1]);
					if (!names.isEmpty()) {
						excludeMethods.put(CodeGenUtils.forName(entry[0]),
								names);
					}
				} catch (ClassNotFoundException e) {
					SimpleLog.log(e.toString());
				}
			}
		}
		// include-methods
		String[] inludeMethodNames = (String[]) getProperty("include-methods");
		if (null != inludeMethodNames) {
			for (String str : inludeMethodNames) {
				String[] entry = str.split(":");
				try {
					List<String> names = MiscellaneousUtils
							.elementsOf(entry[1]);
					if (!names.isEmpty()) {
						includeMethods.put(CodeGenUtils.forName(entry[0]),
								names);
					}
				} catch (ClassNotFoundException e) {
					SimpleLog.log(e.toString());
				}
			}
		}
		// 先处理默认的,然后处理用户自定义的
		for (Map.Entry<String, String> entry : defaultExcludeFields.entrySet()) {
			// A default class that cannot be loaded is only logged, so excludeFields may simply
			// lack that entry.
			try {
				excludeFields.put(CodeGenUtils.forName(entry.getKey()),
						MiscellaneousUtils.elementsOf(entry.getValue()));
			} catch (ClassNotFoundException e) {
				SimpleLog.log(e.toString());
			}
		}
		// exclude-fields
		String[] excludeFieldsEntry = (String[]) getProperty("exclude-fields");
		if (null != excludeFieldsEntry) {
			for (String str : excludeFieldsEntry) {
				String[] entry = str.split(":");
				try {
					List<String> names = MiscellaneousUtils
							.elementsOf(entry[1]);
					if (!names.isEmpty()) {
						excludeFields.put(CodeGenUtils.forName(entry[0]),
								names);
					}
				} catch (ClassNotFoundException e) {
					SimpleLog.log(e.toString());
				}
			}
		}

		try {
			// The list is parsed again here so that blank interface slots are kept as Object keys.
			// This makes the pairing purely positional, unlike interfaceClasses.
			List<Class<?>> interfaceList = toClassArray((String) getProperty("interface-class"));
			List<Class<?>> tsList = toClassArray((String) getProperty("thrift-service-class"));
			ImmutableMap.Builder<Class<?>, Class<?>> builer = ImmutableMap
					.builder();
			if (!tsList.isEmpty()) {
				ConditionChecks.checkTrue(tsList.size() == interfaceList.size(),
						ParseException.class,
						"mismatch number interface class and thrift service class");
				for (int i = 0; i < tsList.size(); i++) {
					// ImmutableMap's builder rejects duplicate keys at build(), for example two
					// blank interface slots that both become Object. That raises
					// IllegalArgumentException, which is not converted into a ParseException.
					builer.put(interfaceList.get(i), tsList.get(i));
				}
			} else {
				// With no thrift-service-class the map is built empty, and that is allowed for
				// every task except ERPC_PROXY.
				ConditionChecks.checkTrue(
						!taskType.equals(TaskType.ERPC_PROXY),
						ParseException.class,
						"must define argument: %s for ERPC_PROXY task",
						"thrift-service-class");
			}
			thriftServiceClasses = builer.build();
		} catch (ClassNotFoundException e) {
			throw new ParseException("ClassNotFoundException:" + e.getMessage());
		}
		// erpc-forward-port
		erpcForwardPort = ((Number) getProperty("erpc-forward-port")).intValue();
		ConditionChecks.checkTrue(!taskType.equals(TaskType.ERPC_PROXY)
				|| erpcForwardPort > 0, ParseException.class,
				"must define argument: %s for ERPC_PROXY task", "erpc-forward-port");
		// erpc-proxy-port
		erpcProxyPort = ((Number) getProperty("erpc-proxy-port")).intValue();
		ConditionChecks.checkTrue(!taskType.equals(TaskType.ERPC_PROXY)
				|| erpcProxyPort > 0, ParseException.class,
				"must define argument: %s for ERPC_PROXY task", "erpc-proxy-port");
		// erpc-default-max-length
		defaultMaxLength = ((Number) getProperty("erpc-default-max-length")).intValue();
		ConditionChecks.checkTrue(!taskType.equals(TaskType.ERPC_PROXY)
				|| defaultMaxLength > 0, ParseException.class,
				"must define argument: %s for ERPC_PROXY task",
				"erpc-default-max-length");
		// erpc-errmsg-max-length
		errmsgMaxLength = ((Number) getProperty("erpc-errmsg-max-length")).intValue();
		ConditionChecks.checkTrue(!taskType.equals(TaskType.ERPC_PROXY)
				|| errmsgMaxLength > 0, ParseException.class,
				"must define argument: %s for ERPC_PROXY task",
				"erpc-errmsg-max-length");
		// erpc-binary-output-size
		binaryOutputSize = ((Number) getProperty("erpc-binary-output-size"))
				.intValue();
		ConditionChecks.checkTrue(!taskType.equals(TaskType.ERPC_PROXY)
				|| binaryOutputSize > 0, ParseException.class,
				"must define argument: %s for ERPC_PROXY task",
				"erpc-binary-output-size");
		String extStructNames = (String) getProperty("ext-structs");
		// Each name is loaded in turn. A class that is not a Thrift struct is dropped silently,
		// while a missing class is logged and skipped.
		if(null != extStructNames) {
			for (String str : MiscellaneousUtils.elementsOf(extStructNames)) {
				try {
					Class<?> clazz = CodeGenUtils.forName(str);
					if(BaseThriftUtils.isThriftStruct(clazz)) {
						extStructs.add(clazz);
					}
				} catch (ClassNotFoundException e) {
					SimpleLog.log(e.toString());
				}
			}
		}
	}

	private List<Class<?>> toClassArray(String input)
			throws ClassNotFoundException {
		// Empty names become DEF_REF_CLASS so positions stay aligned with the matching list. For
		// example, "A,,C" gives [A, Object, C]. String.split drops trailing empty strings, so
		// "A,B," gives only [A, B], and an empty input gives an empty list.
		String[] classNames = input.isEmpty() ? new String[0] : input.split(",");
		List<Class<?>> result = Lists.newArrayList();
		for (String name : classNames) {
			// The first name that cannot be loaded aborts the whole conversion. Callers in
			// loadConfig turn the ClassNotFoundException into a ParseException.
			result.add(name.isEmpty() ? DEF_REF_CLASS : CodeGenUtils.forName(name));
		}
		return result;
	}

	public Map<Class<?>, Class<?>> getInterfaceClasses() {
		return interfaceClasses;
	}

	public Map<Class<?>, Class<?>> getThriftServiceClasses() {
		return thriftServiceClasses;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public LanguageType getLanguageType() {
		return languageType;
	}

	@Override
	public String getTemplateFolder() {
		// Requires loadConfig to have run, because the language and task types are read below. For
		// example, base folder "thrift" with CPP and SERVICE gives "thrift_cpp/service", while
		// base folder "tpl" with JAVA and CLIENT gives "tpl/client", since the postfix is added
		// only to the default folder.
		String folder = super.getTemplateFolder();
		StringBuilder sb = new StringBuilder(folder);
		if (DEFAULT_TEMPLATE_FOLDER.equals(folder)) {
			sb.append(getLanguageType().postfix);
		}
		sb.append("/").append(getTaskType().folder);
		return sb.toString();
	}

	public String getThriftClientPackage() {
		return thriftClientPackage;
	}

	public CodeWriter getCodeWriter() {
		// The writer type follows the language chosen in loadConfig, and its root is the base
		// class's output location.
		return getLanguageType().getCodeWriter(getOutputLocation());
	}

	public Configuration getConfig() {
		// Holds the contents of the optional config properties file; it stays empty when no config
		// option was given.
		return config;
	}

	public String getSourcepath() {
		return sourcepath;
	}

	public String getClasspath() {
		return classpath;
	}

	public Set<String> getReqiredTags() {
		return reqiredTags;
	}

	public Set<String> getCommonTypes() {
		return commonTypes;
	}

	public String getProgramName() {
		return programName;
	}

	public String getPortPrefix() {
		return portPrefix;
	}

	public Map<Class<?>, List<String>> getExcludeMethods() {
		return excludeMethods;
	}

	public Map<Class<?>, List<String>> getIncludeMethods() {
		return includeMethods;
	}

	public Map<Class<?>, List<String>> getExcludeFields() {
		return excludeFields;
	}

	public int getErpcForwardPort() {
		return erpcForwardPort;
	}

	public int getErpcProxyPort() {
		return erpcProxyPort;
	}

	public int getDefaultMaxLength() {
		return defaultMaxLength;
	}

	public int getErrmsgMaxLength() {
		return errmsgMaxLength;
	}

	public int getBinaryOutputSize() {
		return binaryOutputSize;
	}

	public List<Class<?>> getExtStructs() {
		return extStructs;
	}

	/**
	 * Declared last, so every static field above is already initialized when the constructor runs.
	 */
	public static final ThriftServiceDecoratorConfiguration INSTANCE = new ThriftServiceDecoratorConfiguration();
}
