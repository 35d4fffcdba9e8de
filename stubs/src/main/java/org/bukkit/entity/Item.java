// Stand-in for the Bukkit 1.12 API (org.bukkit.entity.Item): a declaration.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();

    void setItemStack(ItemStack stack);
}
