// Stand-in for the Bukkit 1.12 API (org.bukkit.inventory.PlayerInventory): a declaration.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack[] getArmorContents();

    void setArmorContents(ItemStack[] items);

    ItemStack[] getExtraContents();

    void setExtraContents(ItemStack[] items);

    ItemStack getItemInMainHand();

    int getHeldItemSlot();
}
