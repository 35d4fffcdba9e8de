/*
 * Maps each vanilla head kind to an ItemStack built once through XMaterial when the enum loads,
 * and hands out copies of it.
 */
package me.syrolor.hdb.enums;

import com.cryptomorin.xseries.XMaterial;

import org.bukkit.inventory.ItemStack;

public enum VanillaHeadTypeEnum {
    SKELETON(XMaterial.SKELETON_SKULL),
    WITHER_SKELETON(XMaterial.WITHER_SKELETON_SKULL),
    ZOMBIE(XMaterial.ZOMBIE_HEAD),
    CREEPER(XMaterial.CREEPER_HEAD),
    ENDER_DRAGON(XMaterial.DRAGON_HEAD),
    PIGLIN(XMaterial.PIGLIN_HEAD),
    STEVE(XMaterial.PLAYER_HEAD);

    private final ItemStack head;

    VanillaHeadTypeEnum(XMaterial material) {
        this.head = material.parseItem();
    }

    public ItemStack getHead() {
        // Returns a copy so callers can change it without altering the item shared by every later
        // call.
        return head.clone();
    }
}
