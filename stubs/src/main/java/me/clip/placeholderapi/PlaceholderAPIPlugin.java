// Stand-in for the PlaceholderAPI plug-in (me.clip.placeholderapi.PlaceholderAPIPlugin): keeps the
// registered expansions by identifier.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
    private static PlaceholderAPIPlugin instance;
    private final Map<String, PlaceholderExpansion> expansions = new HashMap<String, PlaceholderExpansion>();

    public PlaceholderAPIPlugin() {
        instance = this;
    }

    public static PlaceholderAPIPlugin getInstance() {
        return instance;
    }

    public Map<String, PlaceholderExpansion> getExpansions() {
        return expansions;
    }
}
