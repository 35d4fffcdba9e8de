// Stand-in server (not Bukkit API): a menu open above a player's inventory.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Gives only the two inventories and the viewer, unlike CraftBukkit's view, which also has a type
 * and slot access.
 */
public class CraftInventoryView extends InventoryView {
    private final Inventory top;
    private final HumanEntity player;

    public CraftInventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }
}
