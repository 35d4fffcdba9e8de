// Stand-in for the Bukkit 1.12 API (org.bukkit.plugin.PluginDescriptionFile): a plug-in's
// plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private String name;
    private String main;
    private String version;
    private List<String> authors = new ArrayList<String>();
    private List<String> depend = new ArrayList<String>();
    private List<String> softDepend = new ArrayList<String>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<String, Map<String, Object>>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = (Map<String, Object>) new Yaml().load(stream);
        // A missing name, main or version becomes the text "null", whereas Bukkit rejects such a
        // file with InvalidDescriptionException.
        name = String.valueOf(map.get("name"));
        main = String.valueOf(map.get("main"));
        version = String.valueOf(map.get("version"));
        if (map.get("author") != null) {
            authors.add(String.valueOf(map.get("author")));
        }
        if (map.get("authors") != null) {
            authors.addAll((List<String>) map.get("authors"));
        }
        if (map.get("depend") != null) {
            depend.addAll((List<String>) map.get("depend"));
        }
        if (map.get("softdepend") != null) {
            softDepend.addAll((List<String>) map.get("softdepend"));
        }
        if (map.get("commands") != null) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) map.get("commands")).entrySet()) {
                Map<String, Object> command = entry.getValue() == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) entry.getValue();
                commands.put(entry.getKey(), command);
            }
        }
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName;
        version = pluginVersion;
        main = mainClass;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /**
     * Returns the live list, as the depend and softDepend getters also do, whereas Bukkit's lists
     * are immutable.
     */
    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
