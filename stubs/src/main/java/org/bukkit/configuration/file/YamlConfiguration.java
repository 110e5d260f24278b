// Stand-in for the Bukkit API, not the real one.
// Reading and writing YAML are handed on to SnakeYAML; a dotted path such as "a.b" is the key b under a.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {
	private Map<String, Object> root = new LinkedHashMap<String, Object>();
	@SuppressWarnings("unchecked")
	public void load(File file) throws IOException, InvalidConfigurationException {
		try (Reader in = new FileReader(file)) {
			Object data = new Yaml().load(in);
			if (data != null && !(data instanceof Map))
				throw new InvalidConfigurationException(file + " does not hold keys");
			root = data == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) data;
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e.getMessage());
		}
	}
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file)) { new Yaml(options).dump(root, out); }
	}
	public Object get(String path) {
		Object node = root;
		for (String key : path.split("\\."))
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		return node;
	}
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> node = root;
		for (int i = 0; i < keys.length - 1; i++)
			node = (Map<String, Object>) node.compute(keys[i], (key, old) -> old instanceof Map ? old : new LinkedHashMap<String, Object>());
		node.put(keys[keys.length - 1], value);
	}
	/**
	 * No defaults are ever set here, so copying them is nothing to do.
	 */
	public YamlConfiguration options() { return this; }
	public YamlConfiguration copyDefaults(boolean value) { return this; }
}
