/* Stand-in for Bukkit's YAML configuration, on SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
  private Map<String, Object> root = new LinkedHashMap<>();

  /**
   * Read and parse failures throw here; Bukkit logs them and returns an empty configuration.
   */
  public static YamlConfiguration loadConfiguration(File file) {
    YamlConfiguration config = new YamlConfiguration();
    if (file.exists()) {
      try (Reader reader = Files.newBufferedReader(file.toPath())) {
        config.root = new Yaml().load(reader);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return config;
  }

  public Object get(String path) {
    Object node = root;
    for (String key : path.split("\\.")) {
      node = node instanceof Map<?, ?> map ? map.get(key) : null;
    }
    return node;
  }

  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    String[] keys = path.split("\\.");
    Map<String, Object> map = root;
    for (int i = 0; i < keys.length - 1; i++) {
      map = (Map<String, Object>) map.compute(keys[i], (key, old) -> old instanceof Map ? old : new LinkedHashMap<>());
    }
    map.put(keys[keys.length - 1], value);
  }

  public String getString(String path, String def) {
    return Objects.toString(get(path), def);
  }

  public int getInt(String path, int def) {
    return (int) getLong(path, def);
  }

  public long getLong(String path, long def) {
    return get(path) instanceof Number number ? number.longValue() : def;
  }

  public List<String> getStringList(String path) {
    // Every item is turned into text; Bukkit keeps only strings, numbers, booleans and characters.
    return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
  }

  public boolean isConfigurationSection(String path) {
    return get(path) instanceof Map;
  }

  public void save(File file) throws IOException {
    file.getParentFile().mkdirs();
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    Files.writeString(file.toPath(), new Yaml(options).dump(root));
  }
}
