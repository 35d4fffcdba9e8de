// Stand-in server (not Bukkit API): a player's inventory, 36 storage slots (0-8 the hotbar), then 4
// armour slots and the off hand.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.Arrays;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private int heldItemSlot = 0;

    public CraftInventoryPlayer(HumanEntity owner) {
        // The owner is ignored and the holder stays null; on the server getHolder gives the
        // player.
        super(null, 41, "Player");
    }

    @Override
    protected int getStorageSize() {
        return 36;
    }

    @Override
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(items, 36, 40);
    }

    @Override
    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) {
            setItem(36 + i, armor[i]);
        }
    }

    @Override
    public ItemStack[] getExtraContents() {
        return Arrays.copyOfRange(items, 40, 41);
    }

    @Override
    public void setExtraContents(ItemStack[] extra) {
        setItem(40, extra[0]);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return items[heldItemSlot];
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }
}
