// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written to YAML through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() {
        super(null);
    }

    public YamlConfiguration(MemorySection defaults) {
        super(defaults);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.load(file);
            } catch (IOException | RuntimeException e) {
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Malformed YAML lets SnakeYAML's exception through, where Bukkit's
        // loadConfiguration(Reader) logs it and returns an empty configuration.
        config.loadMap(new Yaml().load(reader));
        return config;
    }

    public static YamlConfiguration loadConfiguration(InputStream in) {
        return loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    @Override
    public void loadFromString(String contents) {
        loadMap(new Yaml().load(contents));
    }

    private void loadMap(Object root) {
        map.clear();
        // A top level that is not a map leaves the configuration empty; Bukkit's loadFromString
        // throws InvalidConfigurationException instead.
        if (root instanceof Map<?, ?> m) {
            putAll(m);
        }
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(toMap());
    }
}
