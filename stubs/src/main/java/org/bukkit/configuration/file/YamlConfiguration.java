// Stand-in for the Bukkit 1.12 API (org.bukkit.configuration.file.YamlConfiguration), on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    @Override
    public String saveToString() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String dump = new Yaml(dumperOptions).dump(toMap(options.copyDefaults()));
        if (options.header() == null) {
            return dump;
        }
        return "# " + options.header().replace("\n", "\n# ") + "\n\n" + dump;
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        Object loaded = new Yaml().load(contents);
        // A top level that is not a map leaves the configuration empty here, whereas Bukkit throws
        // InvalidConfigurationException.
        if (loaded instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) {
                set(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /**
     * A missing or unreadable file gives an empty configuration, as on a server.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Every failure is swallowed silently, whereas Bukkit logs an unreadable or invalid
            // file as an error and ignores only a missing one.
            config.load(file);
        } catch (Exception ignored) {
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (Exception ignored) {
        }
        return config;
    }
}
