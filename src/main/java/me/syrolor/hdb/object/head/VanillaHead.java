/*
 * Builds inventory items for the built-in skull kinds. The constructor maps a head type to the
 * skull material and a data value, and stores a colour-prefixed name and the category key. getHead
 * turns that state into a named ItemStack whose lore line shows the category. The four-argument
 * getHead starts from that item and, when asked, adds either a no-permission line or a price line
 * in the configured currency.
 */
package me.syrolor.hdb.object.head;

import java.util.ArrayList;
import java.util.List;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.enums.VanillaHeadTypeEnum;
import me.syrolor.hdb.object.Category;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class VanillaHead extends Head {

    /**
     * The typed constructor sets both fields; with the no-argument constructor they keep their
     * initial values.
     */
    Material material;
    short data = -1;

    public VanillaHead() {

    }

    public VanillaHead(VanillaHeadTypeEnum type, Category category, String name) {
        this.c = category.cat;
        this.lore = "";
        this.b64 = "";
        this.id = "";
        // The section-sign prefix colours the display name that getHead later applies.
        this.name = "§9" + name;
        // Each known type selects its own skull data value, from 0 to 5. Any other type falls
        // through to 0, the same value as SKELETON.
        if (type.equals(VanillaHeadTypeEnum.SKELETON)) {
            material = Material.SKULL_ITEM;
            data = 0;
        } else if (type.equals(VanillaHeadTypeEnum.WITHER_SKELETON)) {
            material = Material.SKULL_ITEM;
            data = 1;
        } else if (type.equals(VanillaHeadTypeEnum.ZOMBIE)) {
            material = Material.SKULL_ITEM;
            data = 2;
        } else if (type.equals(VanillaHeadTypeEnum.STEVE)) {
            material = Material.SKULL_ITEM;
            data = 3;
        } else if (type.equals(VanillaHeadTypeEnum.CREEPER)) {
            material = Material.SKULL_ITEM;
            data = 4;
        } else if (type.equals(VanillaHeadTypeEnum.ENDER_DRAGON)) {
            material = Material.SKULL_ITEM;
            data = 5;
        } else {
            material = Material.SKULL_ITEM;
            data = 0;
        }
    }

    @Override
    public ItemStack getHead() {
        // A new stack is built on every call, so changes made by callers never reach later calls.
        ItemStack skull = new ItemStack(material, 1, data);
        ItemMeta skullMeta = skull.getItemMeta();
        if (!(name == "")) {
            skullMeta.setDisplayName(name);
        }
        List<String> lore = skullMeta.getLore();
        if (lore == null) {
            lore = new ArrayList<>();
        }
        // The category is looked up by the stored key c on every call, and its name is shown with
        // the first letter capitalised after the configured lore colour.
        lore.add(Main.lang.getText("messages.loreColor") + Head.capitalizeFirstLetter(Main.hdbm.getCategory(c).name));
        skullMeta.setLore(lore);
        skull.setItemMeta(skullMeta);
        return skull;
    }

    @Override
    public ItemStack getHead(boolean includePrice, double price, boolean useId, boolean noPerm) {
        ItemStack skull = getHead();
        // Without a price the base item is returned as built, and noPerm and price are ignored.
        if (!includePrice) {
            return skull;
        }
        skull = skull.clone();
        ItemMeta skullMeta = skull.getItemMeta();
        List<String> lore = skullMeta.getLore();
        if (lore == null) {
            lore = new ArrayList<>();
        }
        // The no-permission line takes the place of the price line, so the two are never both
        // added.
        if (noPerm) {
            lore.add(Main.lang.getText("messages.noPermissionToBuyLore"));
            skullMeta.setLore(lore);
            skull.setItemMeta(skullMeta);
        } else {
            // Whole prices drop the decimal part: 5.0 shows as 5, while 2.5 shows as 2.5. Each is
            // followed by the Economy-Currency setting.
            if (price % 1 == 0) {
                lore.add("§a" + Main.lang.getText("messages.price") + (int) price + " " + Main.main.getConfig().getString("Economy-Currency"));
            } else {
                lore.add("§a" + Main.lang.getText("messages.price") + price + " " + Main.main.getConfig().getString("Economy-Currency"));
            }
            skullMeta.setLore(lore);
            skull.setItemMeta(skullMeta);
        }
        return skull;
    }

}
