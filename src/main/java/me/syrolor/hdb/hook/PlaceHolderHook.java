/*
 * Exposes hdb placeholders to PlaceholderAPI, answering from the shared Main.hdbm state with total
 * and per-category head counts and the names of events running now. Author and version come from
 * the plugin description, and persist keeps the expansion registered across PlaceholderAPI
 * reloads.
 */
package me.syrolor.hdb.hook;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.object.Category;
import me.syrolor.hdb.object.Event;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public class PlaceHolderHook extends PlaceholderExpansion {
    private Plugin plugin;

    public PlaceHolderHook(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public String getAuthor() {
        return this.plugin.getDescription().getAuthors().toString();
    }

    @Override
    public String getIdentifier() {
        return "hdb";
    }

    @Override
    public String getVersion() {
        return this.plugin.getDescription().getVersion();
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (params.equals("amount")) {
            return "" + Main.hdbm.totalAmount;
        } else if (params.equals("amount_formatted")) {
            return "" + Main.hdbm.totalAmount / 1000 + "k";
        } else if (params.startsWith("amount_")) {
            for (Category c : Main.hdbm.categories) {
                // Compares against the lowercased category name, so a category named ALPHA answers
                // amount_alpha. An unmatched suffix falls through to the total.
                if (params.equals("amount_" + c.cat.name().toLowerCase())) {
                    return "" + c.getSize();
                }
            }

            return "" + Main.hdbm.totalAmount;
        } else if (params.startsWith("tags")) {
            String tags = "";
            for (Event event : Main.hdbm.events) {
                if (event.isNow() && !event.getSearchTerm().equalsIgnoreCase("recent")) {
                    tags = tags + event.getName() + ", ";
                }
            }
            if (tags.isEmpty()) {
                return tags;
            }
            // Drops the trailing separator, so events A and B build "A, B, " and return "A, B".
            return tags.substring(0, tags.length() - 2);
        }
        // Null tells PlaceholderAPI that this parameter is not handled.
        return null;
    }
}
