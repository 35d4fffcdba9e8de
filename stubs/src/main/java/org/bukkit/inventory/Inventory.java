// Stand-in for the Bukkit 1.12 API (org.bukkit.inventory.Inventory): a declaration.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;

/**
 * Declares only some of Bukkit's Inventory methods; contains and first, for example, are absent.
 */
public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    String getName();

    String getTitle();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    ItemStack[] getStorageContents();

    void remove(ItemStack item);

    void clear(int index);

    List<HumanEntity> getViewers();

    InventoryHolder getHolder();
}
