// Stand-in for Bukkit's YAML configuration, flat keys only, through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> defaults;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private boolean copyDefaults;

	public FileConfiguration(InputStream defaultsFile, File file) throws IOException {
		try (InputStream in = defaultsFile) {
			defaults = new Yaml().load(in);
		}
		if (file.exists()) {
			values.putAll(new Yaml().load(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
		}
	}

	private Object get(String path) {
		// A dotted path is looked up as one flat key here, unlike Bukkit, which walks nested
		// sections.
		return values.getOrDefault(path, defaults.get(path));
	}

	public int getInt(String path) {
		return get(path) instanceof Number ? ((Number) get(path)).intValue() : 0;
	}

	public String getString(String path) {
		return Objects.toString(get(path), null);
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	public FileConfiguration options() {
		return this;
	}

	public void copyDefaults(boolean value) {
		copyDefaults = value;
	}

	public void save(File file) throws IOException {
		Map<String, Object> all = new LinkedHashMap<>(copyDefaults ? defaults : values);
		all.putAll(values);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new Yaml().dumpAsMap(all).getBytes("UTF-8"));
	}
}
