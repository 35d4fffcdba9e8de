// Stand-in for PlaceholderAPI's API (me.clip.placeholderapi.expansion.PlaceholderExpansion).
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    public String onRequest(OfflinePlayer player, String params) {
        // Fixed null here; PlaceholderAPI's default passes the request to onPlaceholderRequest,
        // which this stub lacks.
        return null;
    }

    /**
     * Registers the expansion with PlaceholderAPI; false when it can't register or its identifier is
     * taken.
     */
    public boolean register() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        if (plugin == null || !plugin.isEnabled() || !canRegister() || plugin.getExpansions().containsKey(getIdentifier().toLowerCase())) {
            return false;
        }
        plugin.getExpansions().put(getIdentifier().toLowerCase(), this);
        return true;
    }
}
