/*
 * Turns plain dropped skulls back into database heads on pickup when returnNameOnPickup is on.
 * Player pickups and inventory pickups (such as by hoppers) run the same check: a skull with meta,
 * no display name and no owner. updateItemStack then matches the skull's texture string against
 * the heads of each enabled category. On a match, the ground item's stack is swapped for the
 * database head without lore, and that pickup is cancelled.
 */
package me.syrolor.hdb.listener;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.object.Category;
import me.syrolor.hdb.object.head.Head;
import me.syrolor.hdb.util.HeadUtil;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemPickupListener implements Listener {

    public Main plugin;

    public ItemPickupListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onItemPickup(PlayerPickupItemEvent e) {
        if (Main.settings.returnNameOnPickup) {
            ItemStack i = e.getItem().getItemStack();
            if (i.getType().equals(Material.SKULL_ITEM) && i.hasItemMeta() && !i.getItemMeta().hasDisplayName()) {
                if (!((SkullMeta) i.getItemMeta()).hasOwner()) {
                    // Cancelling leaves the item on the ground with its replaced stack, ready to
                    // be picked up again.
                    if (updateItemStack(e.getItem())) {
                        e.setCancelled(true);
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onItemInventoryPickup(InventoryPickupItemEvent e) {
        if (Main.settings.returnNameOnPickup) {
            ItemStack i = e.getItem().getItemStack();
            if (i.getType().equals(Material.SKULL_ITEM) && i.hasItemMeta() && !i.getItemMeta().hasDisplayName()) {
                if (!((SkullMeta) i.getItemMeta()).hasOwner()) {
                    if (updateItemStack(e.getItem())) {
                        e.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the item was replaced. An empty texture string, no match or any
     * exception returns false and leaves the item as it was, and the first match in category order
     * wins.
     */
    public boolean updateItemStack(Item item) {
        ItemStack i = item.getItemStack();
        try {
            String b64 = HeadUtil.getB64(i);
            if (b64.equals("")) {
                return false;
            }
            // replace the dropped skull with the matching database head, keeping the stack size
            for (Category category : Main.hdbm.categories) {
                if (category.isDisabled()) {
                    continue;
                }
                for (Head head : category.heads) {
                    if (b64.equals(head.b64)) {
                        ItemStack headItem = head.getHead(false, 0d, false, false);
                        headItem = Head.removeLore(headItem);
                        // For example, a dropped stack of 5 becomes 5 of the database head.
                        headItem.setAmount(i.getAmount());
                        item.setItemStack(headItem);
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

}
