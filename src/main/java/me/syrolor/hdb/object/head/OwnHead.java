/*
 * Represents a head that shows the viewing player's own skin, with "player" in its name replaced
 * by that player's name. Its lore stays empty and its b64 and id are empty strings. Rendering uses
 * the cached texture for the head's UUID when present, otherwise the player's name as the texture
 * source. The paged variant adds only a price or no-permission line.
 */
package me.syrolor.hdb.object.head;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.object.Category;
import me.syrolor.hdb.object.HeadConverter;
import me.syrolor.hdb.util.HeadUtil;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class OwnHead extends VanillaHead {

    public OwnHead(Category category, String name) {
        this.c = category.cat;
        this.lore = "";
        this.b64 = "";
        this.name = name;
        this.id = "";
    }

    /**
     * Texture and name depend on p; for example, the name "player head" shown to Steve becomes
     * "Steve head".
     */
    public ItemStack getHead(Player p) {
        ItemStack head;
        if (HeadConverter.cache.containsKey(uuid)) {
            head = HeadUtil.create(HeadConverter.cache.get(uuid), 1, Main.lang.getText("messages.headItemColor") + name.replace("player", p.getName()), "", Main.lang.getText("messages.loreColor") + capitalizeFirstLetter(Main.hdbm.getCategory(c).name), UUID.fromString(uuidAddDashes(uuid)));
        } else {
            head = HeadUtil.create(p.getName(), 1, Main.lang.getText("messages.headItemColor") + name.replace("player", p.getName()), Main.lang.getText("messages.loreColor") + capitalizeFirstLetter(Main.hdbm.getCategory(c).name));
        }
        return head;
    }

    /**
     * Without pages the base item is returned as is. With pages, a clone gets only the price or
     * no-permission line, with whole prices such as 3.0 shown as "3", and no tag, ID or recent
     * lines.
     */
    public ItemStack getHead(Player p, boolean usePages, double price, boolean permNeeded) {
        ItemStack head = getHead(p);
        ItemStack headClone;
        ItemMeta headMeta;
        List<String> headLore;
        if(!usePages){
            return head;
        }else {
            headClone = head.clone();
            headMeta = headClone.getItemMeta();
            headLore = headMeta.getLore();

            if(headLore == null){
                headLore = new ArrayList<>();
            }

            if(permNeeded){
                headLore.add(Main.lang.getText("messages.noPermissionToBuyLore"));
            }else if(price % 1 == 0) {
                headLore.add("§a" + Main.lang.getText("messages.price") + (int) price + " " + Main.main.getConfig().getString("Economy-Currency"));
            }else{
                headLore.add("§a" + Main.lang.getText("messages.price") + price + " " + Main.main.getConfig().getString("Economy-Currency"));
            }

            headMeta.setLore(headLore);
            headClone.setItemMeta(headMeta);
            return headClone;
        }
    }
}
