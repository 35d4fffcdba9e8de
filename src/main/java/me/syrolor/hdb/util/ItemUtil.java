package me.syrolor.hdb.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemUtil {

    /**
     * Amounts above 64 are reset to 1 rather than capped, and durability becomes the damage value.
     * "%n" splits lore into lines, so "A%nB" gives two lines.
     */
    public ItemStack newItem(Material item, int durability, int amount, String displayName, String lore) {

        ItemStack newItem = new ItemStack(item);
        if (amount > 64) {
            amount = 1;
        }
        newItem.setAmount(amount);

        newItem.setDurability((short) durability);
        ItemMeta im = newItem.getItemMeta();

        if (!lore.equals("")) {
            String[] splitLore = lore.split("%n");
            List<String> loreL = new ArrayList<>();
            for (String loreItem : splitLore) {
                loreL.add(loreItem);
            }

            im.setLore(loreL);
        }

        if (!displayName.equals("")) {
            im.setDisplayName(displayName);
        }

        newItem.setItemMeta(im);

        return newItem;
    }

}
