package com.gitee.selrelor.codegen.base.generator;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * configuration of a generator: the command-line options, with a default value for each key
 */
public abstract class GeneratorConfiguration {
	/** default values, the type of each tells the type of the option's value */
	protected final DefaultValue defaultValue = new DefaultValue();
	private CommandLine cmd;

	protected GeneratorConfiguration() {
		defaultValue.setProperty("output-location", ".");
	}

	public void loadConfig(Options options, CommandLine cmd) throws ParseException {
		this.cmd = cmd;
		for (String key : defaultValue.keySet()) {
			try {
				getProperty(key);
			} catch (NumberFormatException e) {
				throw new ParseException(String.format("%s must be a number", key));
			}
		}
	}

	/**
	 * the command-line value of {@code key}: a String[] where the default is an array, a Number where
	 * the default is a number, else a String; the default when the option is not given
	 */
	public Object getProperty(String key) {
		Object def = defaultValue.get(key);
		if (cmd == null || !cmd.hasOption(key)) {
			return def;
		}
		if (def instanceof String[]) {
			return cmd.getOptionValues(key);
		}
		if (def instanceof Number) {
			return Integer.valueOf(cmd.getOptionValue(key).trim());
		}
		return cmd.getOptionValue(key);
	}

	public boolean hasProperty(String key) {
		return getProperty(key) != null;
	}

	public String getTemplateFolder() {
		return (String) getProperty("template-folder");
	}

	public File getOutputLocation() {
		return new File((String) getProperty("output-location"));
	}

	protected static class DefaultValue extends HashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		public void setProperty(String key, Object value) {
			put(key, value);
		}
	}
}
