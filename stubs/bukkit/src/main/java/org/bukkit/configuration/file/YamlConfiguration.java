/*
 * Stand-in for the Bukkit API, written from this plug-in's calls: a YAML file's contents, read and
 * written with SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {

	private final Options options = new Options();

	public YamlConfiguration() {
		super(new LinkedHashMap<String, Object>());
	}

	/**
	 * A missing file gives an empty configuration, and so does one that can't be read, which is
	 * printed.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				Object yaml = new Yaml().load(in);
				if (yaml instanceof Map) config.map.putAll(withStringKeys((Map<?, ?>) yaml));
			} catch (IOException | YAMLException e) {
				System.out.println("Cannot load " + file + ": " + e.getMessage());
			}
		}
		return config;
	}

	/**
	 * Keys such as 1 or true are read as text, as the paths name them.
	 */
	private static Map<String, Object> withStringKeys(Map<?, ?> yaml) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : yaml.entrySet()) {
			Object value = entry.getValue();
			map.put(String.valueOf(entry.getKey()), value instanceof Map ? withStringKeys((Map<?, ?>) value) : value);
		}
		return map;
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), map.isEmpty() ? "" : new Yaml(dumper).dump(map), StandardCharsets.UTF_8);
	}

	public Options options() {
		return options;
	}

	public static class Options {

		/**
		 * No defaults are ever added through this stand-in, so there is nothing to copy: the
		 * setting is only kept.
		 */
		private boolean copyDefaults;

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}
}
