// Stand-in for the Bukkit 1.12 API (org.bukkit.configuration.file.YamlConfigurationOptions).
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private String header = null;
    private boolean copyDefaults = false;

    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
