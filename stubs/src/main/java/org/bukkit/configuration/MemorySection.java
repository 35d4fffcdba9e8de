// Stand-in for the Bukkit 1.12 API (org.bukkit.configuration.MemorySection): values by dotted path,
// nested sections as maps, falling back on the defaults for what is not set.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<String, Object>();
    protected MemorySection defaults;

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<String>();
        // The default keys are always added here, whereas Bukkit adds them only when the root's
        // copyDefaults option is on.
        if (defaults != null) {
            keys.addAll(defaults.getKeys(deep));
        }
        collectKeys(map, "", deep, keys);
        return keys;
    }

    private static void collectKeys(Map<String, Object> values, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection) {
                collectKeys(((MemorySection) entry.getValue()).map, prefix + entry.getKey() + ".", true, keys);
            }
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, defaults == null ? null : defaults.get(path));
    }

    @Override
    public Object get(String path, Object def) {
        MemorySection section = this;
        // An empty path yields def here, whereas Bukkit returns this section itself for it.
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                return def;
            }
            section = (MemorySection) next;
        }
        Object value = section.map.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                next = new MemorySection();
                section.map.put(parts[i], next);
            }
            section = (MemorySection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map) {
            MemorySection child = new MemorySection();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                child.set(String.valueOf(entry.getKey()), entry.getValue());
            }
            section.map.put(key, child);
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        // A section gives def here, where Bukkit returns its toString. Bukkit's two-argument form
        // also skips the defaults, which get(path) consults here.
        return value == null || value instanceof MemorySection ? def : String.valueOf(value);
    }

    @Override
    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<String>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object object : (List<?>) value) {
                if (object != null) {
                    list.add(String.valueOf(object));
                }
            }
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        // For a path set only in the defaults, this returns the defaults' own section, so changes
        // to it alter the defaults. Bukkit instead creates an empty section at that path.
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new MemorySection();
        }
        defaults.set(path, value);
    }

    /**
     * The values as nested maps, with the defaults under them when copyDefaults is on.
     */
    protected Map<String, Object> toMap(boolean withDefaults) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        if (withDefaults && defaults != null) {
            result.putAll(defaults.toMap(true));
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            result.put(entry.getKey(), value instanceof MemorySection ? ((MemorySection) value).toMap(false) : value);
        }
        return result;
    }
}
