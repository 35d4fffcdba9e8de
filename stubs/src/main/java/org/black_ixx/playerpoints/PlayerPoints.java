// Stand-in for the PlayerPoints plug-in (org.black_ixx.playerpoints.PlayerPoints): points per player
// UUID, behind its API.
package org.black_ixx.playerpoints;

import org.bukkit.plugin.java.JavaPlugin;

public class PlayerPoints extends JavaPlugin {
    private final PlayerPointsAPI api = new PlayerPointsAPI(this);

    public PlayerPointsAPI getAPI() {
        return api;
    }
}
