// Stand-in server (not Bukkit API): an item lying on the ground.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Holds only a stack and a location that never changes, unlike a real dropped item, which moves in
 * its world.
 */
public class CraftItem implements Item {
    private ItemStack stack;
    private final Location location;

    public CraftItem(ItemStack stack, Location location) {
        this.stack = stack;
        this.location = location;
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }
}
