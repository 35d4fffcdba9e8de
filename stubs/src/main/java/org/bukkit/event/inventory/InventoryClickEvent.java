// Stand-in for the Bukkit 1.12 API (org.bukkit.event.inventory.InventoryClickEvent).
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final ClickType click;
    private final InventoryAction action;
    private final int rawSlot;
    private final int whichSlot;
    private Inventory clickedInventory;
    private ItemStack current;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
        if (rawSlot < 0) {
            this.whichSlot = rawSlot;
        } else {
            this.clickedInventory = rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
            this.whichSlot = view.convertSlot(rawSlot);
            // Read once here; the server's getCurrentItem reads the slot on each call, so later
            // changes show there but not here.
            this.current = clickedInventory.getItem(whichSlot);
        }
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        return whichSlot;
    }

    public ItemStack getCurrentItem() {
        return current;
    }
}
