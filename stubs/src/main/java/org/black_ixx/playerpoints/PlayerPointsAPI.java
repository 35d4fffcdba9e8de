// Stand-in for PlayerPoints' API (org.black_ixx.playerpoints.PlayerPointsAPI).
package org.black_ixx.playerpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerPointsAPI {
    /**
     * Points are held only in this in-memory map and are never saved, unlike PlayerPoints, which
     * keeps them in its storage.
     */
    private final Map<UUID, Integer> points = new HashMap<UUID, Integer>();

    public PlayerPointsAPI(PlayerPoints plugin) {
    }

    public int look(UUID playerId) {
        Integer amount = points.get(playerId);
        return amount == null ? 0 : amount;
    }

    public boolean take(UUID playerId, int amount) {
        if (look(playerId) < amount) {
            return false;
        }
        points.put(playerId, look(playerId) - amount);
        return true;
    }

    public boolean set(UUID playerId, int amount) {
        points.put(playerId, amount);
        return true;
    }
}
