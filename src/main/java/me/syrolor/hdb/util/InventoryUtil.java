/*
 * Counts, takes and purges items in a player's inventory. An item matches a template when the
 * material is equal and, where the template has them, the display name and the first lore line
 * also match, ignoring case. howManyItem sums the matching stacks, hasItem compares that sum with
 * a required amount, and removeItems takes that many from the main slots. When the
 * removeInvalidHeads setting is on, removeInvalidHeads deletes heads whose texture value does not
 * decode to a texture-server URL, using HeadUtil.getB64 and HeadUtil.isValidCustomHead.
 */
package me.syrolor.hdb.util;

import me.syrolor.hdb.Main;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class InventoryUtil {

    public static boolean hasItem(Player player, ItemStack item, int amount) {

        // For example, matching stacks of 3 and 5 give 8, so an amount of 8 returns true and 9
        // returns false.
        int howMuch = InventoryUtil.howManyItem(player, item);
        if (howMuch >= amount) {
            return true;
        }

        return false;
    }

    public static int howManyItem(Player player, ItemStack item) {

        String name = "";
        String loreTest = "";
        int has = 0;

        // An empty name or lore line in the template means that check accepts any item, including
        // items with no meta.
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            name = item.getItemMeta().getDisplayName();
        }
        if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
            loreTest = item.getItemMeta().getLore().get(0);
        }

        // Only storage contents are counted, so armour and off-hand slots are not included.
        for (ItemStack i : player.getInventory().getStorageContents()) {

            if (i != null && i.getType() == item.getType()) {

                if (name.equalsIgnoreCase("") || (i.hasItemMeta() && i.getItemMeta().hasDisplayName()
                        && i.getItemMeta().getDisplayName().equalsIgnoreCase(name))) {

                    if (loreTest.equalsIgnoreCase("") || (i.hasItemMeta() && i.getItemMeta().hasLore()
                            && i.getItemMeta().getLore().get(0).equalsIgnoreCase(loreTest))) {
                        has += i.getAmount();
                    }
                }
            }
        }

        return has;
    }

    public static void removeItems(Player player, ItemStack item, int amount) {

        String name = "";
        String loreTest = "";
        int has = 0;

        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            name = item.getItemMeta().getDisplayName();
        }
        if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
            loreTest = item.getItemMeta().getLore().get(0);
        }

        // Slots 0 to 35 are the hotbar and the main inventory. Example with amount 10 and matching
        // stacks of 4 then 8: the first stack is cleared (has = 4). Then 4 + 8 exceeds 10, so 6
        // are taken from the second stack, leaving 2.
        for (int i = 0; i < 36; i++) {
            ItemStack test = player.getInventory().getItem(i);

            if (test != null && test.getType() == item.getType()) {
                if (name.equalsIgnoreCase("") || (test.hasItemMeta() && test.getItemMeta().hasDisplayName()
                        && test.getItemMeta().getDisplayName().equalsIgnoreCase(name))) {

                    if (loreTest.equalsIgnoreCase("") || (test.hasItemMeta() && test.getItemMeta().hasLore()
                            && test.getItemMeta().getLore().get(0).equalsIgnoreCase(loreTest))) {

                        // If the matching stacks total less than amount, all of them are cleared
                        // and the loop ends with no signal. An amount of 0 takes nothing, because
                        // remove is 0 at the first match.
                        if (has + test.getAmount() > amount) {
                            int remove = amount - has;
                            test.setAmount(test.getAmount() - remove);
                            break;
                        } else if (has + test.getAmount() == amount) {
                            player.getInventory().setItem(i, null);
                            break;
                        } else {
                            has += test.getAmount();
                            player.getInventory().setItem(i, null);
                        }
                    }
                }
            }
        }
    }

    public static void removeInvalidHeads(Player player) {
        if (Main.settings.removeInvalidHeads) {
            // simplest way to do it is just to check the base64
            for (ItemStack i : player.getInventory().getContents()) {
                if (i != null) {
                    // Malformed Base64 makes isValidCustomHead throw, and the catch leaves such
                    // items in place.
                    try {
                        String base64 = HeadUtil.getB64(i);
                        // Items with no custom texture, such as owner-based heads and non-skull
                        // items, give an empty value and are kept.
                        if (!base64.equals("")) {
                            if (!HeadUtil.isValidCustomHead(base64)) {
                                player.getInventory().remove(i);
                            }
                        }
                    } catch (Exception e) {}
                }
            }
            // Inventory.remove only reaches the storage slots, so the off hand and the armour
            // slots are cleared in place.
            ItemStack[] extra = player.getInventory().getExtraContents();
            for (int slot = 0; slot < extra.length; slot++) {
                ItemStack i = extra[slot];
                if (i != null) {
                    try {
                        String base64 = HeadUtil.getB64(i);
                        if (!base64.equals("")) {
                            if (!HeadUtil.isValidCustomHead(base64)) {
                                extra[slot] = null;
                            }
                        }
                    } catch (Exception e) {}
                }
            }
            // The edited array is written back in one call, so the cleared entries take effect.
            player.getInventory().setExtraContents(extra);
            ItemStack[] armor = player.getInventory().getArmorContents();
            for (int slot = 0; slot < armor.length; slot++) {
                ItemStack i = armor[slot];
                if (i != null) {
                    try {
                        String base64 = HeadUtil.getB64(i);
                        if (!base64.equals("")) {
                            if (!HeadUtil.isValidCustomHead(base64)) {
                                armor[slot] = null;
                            }
                        }
                    } catch (Exception e) {}
                }
            }
            // Armour slots get the same check and are written back the same way as the extra
            // slots.
            player.getInventory().setArmorContents(armor);
        }
    }

}
