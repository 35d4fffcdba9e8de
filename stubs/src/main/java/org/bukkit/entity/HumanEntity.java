// Stand-in for the Bukkit 1.12 API (org.bukkit.entity.HumanEntity): a declaration.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Declares only a handful of the real interface's methods.
 */
public interface HumanEntity extends Entity, CommandSender {
    PlayerInventory getInventory();

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    GameMode getGameMode();

    @Deprecated
    ItemStack getItemInHand();
}
