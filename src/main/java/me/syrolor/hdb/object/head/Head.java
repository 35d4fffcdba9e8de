/*
 * Represents one head entry and turns it into Bukkit skull ItemStacks for menus. A head is either
 * custom, with texture data in b64 and a UUID derived from its numeric id, or non-custom, tied to
 * a player or UUID whose cached texture in HeadConverter.cache is used when present. getHead
 * builds the base item with a category line in the lore. The four-argument getHead then adds tags,
 * ID, recent and price lines to a clone, removeLore strips lore again, and search matches a text
 * query against the head's fields.
 */
package me.syrolor.hdb.object.head;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.enums.CategoryEnum;
import me.syrolor.hdb.object.Category;
import me.syrolor.hdb.object.HeadConverter;
import me.syrolor.hdb.util.HeadUtil;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Head {

    public String b64;
    public String name;
    public String lore;
    public String id;
    public String uuid;
    /**
     * Category of the head; ONLINE_PLAYERS hides the ID line in the four-argument getHead.
     */
    public CategoryEnum c;
    public boolean recent = false;
    public Collection<String> tags = new ArrayList<>();

    public boolean isCustom = false;

    /**
     * -1 until setPrice is called; getHead(boolean, double, …) prints the price passed to it, not
     * this field.
     */
    private double price = -1;

    public void setPrice(Double price){
        this.price = price;
    }

    public double getPrice(){
        return this.price;
    }

    /**
     * Numeric part of id, filled only by the custom-head constructor.
     */
    long ID = 0;

    public Head(){
    }

    /**
     * Category range offset plus ID; appended to a fixed prefix to form this head's UUID in
     * getHead and getStrippedHead.
     */
    long number = 0;

    /**
     * Creates a custom head, so isCustom is set to true on every path. For ids without "api", the
     * numeric suffix is parsed; for example CUSTOM2 with id "custom2-42" gives ID 42 and number
     * 200000042, and a plain category with id "1234" gives 1234. A non-numeric suffix makes
     * parseInt throw out of the constructor. Ids containing "api" keep number 0 and get a random
     * UUID later.
     */
    public Head(String b64, String name, String lore, String id, Category category, boolean recent, Collection<String> tags) {
        this.b64 = b64;
        this.name = name;
        this.id = id;
        this.lore = lore;
        this.recent = recent;
        this.tags = tags;
        c = category.cat;
        // each custom category gets its own numeric range, used as the suffix of the head's fixed UUID
        if(!id.contains("api")){
            if(c.equals(CategoryEnum.CUSTOM)) {
                this.ID = Integer.parseInt(id.toLowerCase().replace("custom-", ""));
                number = 100000000L;
                number += ID;
            }else if(c.equals(CategoryEnum.CUSTOM2)){
                this.ID = Integer.parseInt(id.toLowerCase().replace("custom2-", ""));
                number = 200000000L;
                number += ID;
            }else if(c.equals(CategoryEnum.CUSTOM3)){
                this.ID = Integer.parseInt(id.toLowerCase().replace("custom3-", ""));
                number = 300000000L;
                number += ID;
            }else if(c.equals(CategoryEnum.CUSTOM4)){
                this.ID = Integer.parseInt(id.toLowerCase().replace("custom4-", ""));
                number = 400000000L;
                number += ID;
            }else if(c.equals(CategoryEnum.CUSTOM5)){
                this.ID = Integer.parseInt(id.toLowerCase().replace("custom5-", ""));
                number = 500000000L;
                number += ID;
            }else {
                ID = Integer.parseInt(id);
                number = 0L;
                number += ID;
            }
        }
        isCustom = true;
    }

    /**
     * Builds a non-custom head for a player, storing the player's name as the texture source and
     * their UUID for the cache lookup. Unlike the UUID constructors, it does not register the UUID
     * with HeadConverter.
     */
    public Head(Player player, Category category) {
        this.b64 = player.getName();
        this.name = player.getName();
        this.id = "user_" + player.getName();
        this.lore = "";
        this.tags = new ArrayList<>();
        this.c = category.cat;
        uuid = player.getUniqueId().toString();
        isCustom = false;
    }

    /**
     * Non-custom head with an explicit id. The UUID is passed to HeadConverter.addHead so its
     * texture can later appear in HeadConverter.cache.
     */
    public Head(String uuid, String name, Category category, String id) {
        this.uuid = uuid;
        this.b64 = name;
        this.name = name;
        this.id = id;
        this.lore = "";
        this.tags = new ArrayList<>();
        this.c = category.cat;
        isCustom = false;

        HeadConverter.addHead(uuid);
    }

    public Head(String uuid, String name, Category category) {
        this.uuid = uuid;
        this.b64 = name;
        this.name = name;
        this.id = "user_" + name;
        this.lore = "";
        this.tags = new ArrayList<>();
        this.c = category.cat;
        isCustom = false;

        HeadConverter.addHead(uuid);
    }

    /**
     * Case-insensitive match. An "id:" query, e.g. "id:1234", returns true on an exact id match,
     * and otherwise falls through to the substring checks on name, lore and each tag. The words
     * "recent" or "new" match any head flagged recent.
     */
    public boolean search(String query){

        if(query.toLowerCase().startsWith("id:")){
            if(query.toLowerCase().replaceFirst("id:", "").equalsIgnoreCase(id)){
                return true;
            }
        }

        if(name.toLowerCase().contains(query.toLowerCase())){
            return true;
        }else if(lore.toLowerCase().contains(query.toLowerCase())){
            return true;
        }else if(tags.size() > 0) {
            for(String t : tags){
                if (t.toLowerCase().contains(query.toLowerCase())) {
                    return true;
                }
            }
        }

        if(query.equalsIgnoreCase("recent") || query.equalsIgnoreCase("new")) {
            if (recent) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes any dashes and reinserts them in 8-4-4-4-rest form, so a 32-character hex string
     * becomes the standard 36-character UUID text. Inputs shorter than 20 characters after
     * stripping throw from substring.
     */
    public String uuidAddDashes(String uuid) {
        String s = uuid.replace("-", "");
        return s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-" + s.substring(16, 20) + "-" + s.substring(20);
    }

    public static String version = "-696804276";

    /**
     * Same item selection as getHead(), but both lore arguments are empty, so no lore or category
     * line is added.
     */
    public ItemStack getStrippedHead() {
        ItemStack head;

        if(!isCustom) {

            if (HeadConverter.cache.containsKey(uuid)) {
                head = HeadUtil.create(HeadConverter.cache.get(uuid), 1, Main.lang.getText("messages.headItemColor") + name, "", "", UUID.fromString(uuidAddDashes(uuid)));
            } else {
                head = HeadUtil.create(b64, 1, Main.lang.getText("messages.headItemColor") + name, "");
            }
        }else{
            if(id.contains("api")) {
                head = HeadUtil.create(b64, 1, Main.lang.getText("messages.headItemColor") + name, "", "", UUID.randomUUID());
            }else {
                head = HeadUtil.create(b64, 1, Main.lang.getText("messages.headItemColor") + name, "", "", UUID.fromString("04049c90-d3e9-4621-9caf-aaa"+number));
            }
        }
        return head;
    }

    /**
     * Picks the texture source. Non-custom heads use the cached texture under their UUID if
     * present, else b64 (the player name). Custom heads use b64 with a random UUID for "api" ids,
     * or the UUID built from the fixed prefix plus number. The category name is capitalized and
     * shown as a lore line.
     */
    public ItemStack getHead() {
        ItemStack head;

        if(!isCustom) {
            if (HeadConverter.cache.containsKey(uuid)) {
                head = HeadUtil.create(HeadConverter.cache.get(uuid), 1, Main.lang.getText("messages.headItemColor") + name, lore, Main.lang.getText("messages.loreColor") + capitalizeFirstLetter(Main.hdbm.getCategory(c).name), UUID.fromString(uuidAddDashes(uuid)));
            } else {
                head = HeadUtil.create(b64, 1, Main.lang.getText("messages.headItemColor") + name, Main.lang.getText("messages.loreColor") + capitalizeFirstLetter(Main.hdbm.getCategory(c).name));
            }
        }else{
            if(id.contains("api")) {
                head = HeadUtil.create(b64, 1, Main.lang.getText("messages.headItemColor") + name, lore, Main.lang.getText("messages.loreColor") + capitalizeFirstLetter(Main.hdbm.getCategory(c).name), UUID.randomUUID());
            }else {
                head = HeadUtil.create(b64, 1, Main.lang.getText("messages.headItemColor") + name, lore, Main.lang.getText("messages.loreColor") + capitalizeFirstLetter(Main.hdbm.getCategory(c).name), UUID.fromString("04049c90-d3e9-4621-9caf-aaa"+number));
            }
        }
        return head;
    }

    /**
     * Works on a clone of getHead(), so the base item is never changed. Up to three tags are
     * joined with ", " and the trailing separator is cut; the first empty tag stops the list. With
     * usePages, a blank "§a" line stands in when the head is not recent. The price line follows,
     * or the no-permission line when permNeeded is set. A whole price like 5.0 prints as "5",
     * while 2.5 prints as "2.5".
     */
    public ItemStack getHead(boolean usePages, double price, boolean useId, boolean permNeeded) {
        ItemStack head = getHead();
        ItemStack headClone;
        ItemMeta headMeta;
        List<String> headLore;

        String tag = "";
        if(tags.size() > 0) {
            int i = 0;
            for (String s : tags) {
                if(!s.equals("")) {
                    if(i < 3) {
                        tag += Main.lang.getText("messages.loreColor") + capitalizeFirstLetter(s) + ", ";
                    }else{
                        break;
                    }
                    i++;
                }else{
                    break;
                }
            }
            if(!tag.equals("")){
                tag = tag.substring(0, tag.length() - 2);
            }
        }
        if(c.equals(CategoryEnum.ONLINE_PLAYERS)) {
            useId = false;
        }
        if(!usePages) {
            headClone = head.clone();
            headMeta = headClone.getItemMeta();
            headLore = headMeta.getLore();

            if(headLore == null){
                headLore = new ArrayList<>();
            }

            if(!tag.equals("")) {
                headLore.add(tag);
            }

            if(useId) {
                headLore.add(Main.lang.getText("messages.loreColor") + "ID:" + "§7 " + id);
            }

            if (recent) {
                headLore.add("§a" + Main.lang.getText("messages.recentHeads"));
            }

            headMeta.setLore(headLore);
            headClone.setItemMeta(headMeta);
            return headClone;
        }
        headClone = head.clone();
        headMeta = headClone.getItemMeta();
        headLore = headMeta.getLore();

        if(headLore == null){
            headLore = new ArrayList<>();
        }

        if(!tag.equals("")) {
            headLore.add(tag);
        }

        if(useId){
            headLore.add(Main.lang.getText("messages.loreColor") + "ID:" + "§7 " + id);
        }

        if(recent) {
            headLore.add("§a" + Main.lang.getText("messages.recentHeads"));
        }else {
            headLore.add("§a");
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

    /**
     * Returns null or empty input unchanged; only the first character is uppercased, e.g.
     * "animals" becomes "Animals".
     */
    public static String capitalizeFirstLetter(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Returns a clone with all lore removed, except that the first lore line, which getHead places
     * before any tags, ID or price, is kept when keepCategory is on. With no lore at all, the
     * original stack is returned, not a clone.
     */
    public static ItemStack removeLore(ItemStack stack){
        ItemStack headClone = stack.clone();
        ItemMeta headMeta = headClone.getItemMeta();
        List<String> headLore = headMeta.getLore();

        if(headLore == null){
            return stack;
        }

        List<String> headLore2 = new ArrayList<>();

        if(Main.settings.keepCategory){
            headLore2.add(headLore.get(0));
        }

        headMeta.setLore(headLore2);
        headClone.setItemMeta(headMeta);
        return headClone;
    }
}
