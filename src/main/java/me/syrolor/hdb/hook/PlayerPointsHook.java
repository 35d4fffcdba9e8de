package me.syrolor.hdb.hook;

import me.syrolor.hdb.Main;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.Bukkit;

/**
 * Handles interaction with PlayerPoints' API.
 */
public class PlayerPointsHook extends Main {
    private static PlayerPointsAPI api;
    public static PlayerPoints playerPoints;

    /**
     * Hooks the PlayerPoints plug-in, for the PLAYERPOINTS economy.
     */
    public static void PlayerPointsSetup() {
        playerPoints = (PlayerPoints) Bukkit.getServer().getPluginManager().getPlugin("PlayerPoints");
    }

    /**
     * Get the PlayerPoints API for PlayerPoints interaction.
     */
    public static PlayerPointsAPI getAPI() {
        // The API is looked up once and cached for later calls.
        if (api != null) {
            return api;
        }

        PlayerPoints plugin = (PlayerPoints) Bukkit.getServer().getPluginManager().getPlugin("PlayerPoints");
        if (plugin == null) {
            // Throws rather than returning null when PlayerPoints is not loaded.
            throw new IllegalStateException("Tried to get PlayerPoints API but the plugin wasn't found");
        }

        return api = plugin.getAPI();
    }
}
