// Stand-in for the Bukkit 1.12 API (org.bukkit.event.inventory.InventoryDragEvent).
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.Set;

import org.bukkit.inventory.InventoryView;

/**
 * Keeps only the raw slots, while the real event also holds cursor and slot items.
 */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView what, Set<Integer> rawSlots) {
        super(what);
        this.rawSlots = rawSlots;
    }

    public Set<Integer> getRawSlots() {
        return Collections.unmodifiableSet(rawSlots);
    }
}
