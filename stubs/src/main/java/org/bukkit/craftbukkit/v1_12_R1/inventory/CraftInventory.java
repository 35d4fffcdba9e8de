// Stand-in server (not Bukkit API): an inventory of slots with its holder, title and viewers.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryHolder holder;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<HumanEntity>();

    public CraftInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null ? null : item.clone();
    }

    /**
     * The slots addItem fills and remove empties.
     */
    protected int getStorageSize() {
        return items.length;
    }

    /**
     * Tops up similar stacks first, then fills empty slots; returns what did not fit.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> leftover = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < toAdd.length; i++) {
            ItemStack item = toAdd[i];
            int remaining = item.getAmount();
            for (int slot = 0; slot < getStorageSize() && remaining > 0; slot++) {
                ItemStack stack = items[slot];
                if (stack != null && stack.isSimilar(item) && stack.getAmount() < stack.getMaxStackSize()) {
                    int moved = Math.min(remaining, stack.getMaxStackSize() - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < getStorageSize() && remaining > 0; slot++) {
                if (items[slot] == null) {
                    int moved = Math.min(remaining, item.getMaxStackSize());
                    ItemStack stack = item.clone();
                    stack.setAmount(moved);
                    items[slot] = stack;
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(items, getStorageSize());
    }

    @Override
    public void remove(ItemStack item) {
        for (int i = 0; i < getStorageSize(); i++) {
            if (items[i] != null && items[i].equals(item)) {
                items[i] = null;
            }
        }
    }

    @Override
    public void clear(int index) {
        items[index] = null;
    }

    @Override
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        // Iterates a copy taken now, so slots set during the loop are not seen; the server's
        // iterator reads the live slots.
        return Arrays.asList(getContents()).iterator();
    }
}
