/*
 * Builds the plugin's runtime settings by reloading the plugin config and copying each option into
 * public fields that other code reads directly. The field initializers are only starting values;
 * the constructor overwrites most of them, so a key missing from the config usually yields the
 * config API's default (false, 0 or null) rather than the value written here. Item options go
 * through getItemStack, which parses a "MATERIAL" or "MATERIAL:data" string. Comma-separated slot
 * lists are parsed into integer lists, skipping bad entries. The economy item is built last
 * because it needs the name and lore text read earlier.
 */
package me.syrolor.hdb.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.enums.EconomyEnum;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Settings {

    public String language = "en_US";
    /**
     * Maps each top-level key under "rename-heads" to its display name, with '&' already converted
     * to the '§' color prefix.
     */
    public HashMap<String, String> renamedHeads = new HashMap<>();

    public Boolean eco = false;
    public ItemStack ecoCurrency = new ItemStack(Material.GOLD_INGOT, 1, (byte)0);
    public String itemStackName = "";
    public String itemStackLore = "";
    public EconomyEnum ecoType = EconomyEnum.CURRENCY;

    public boolean keepCategory;
    public boolean showNoPerm;
    public boolean removeInvalidHeads;
    public boolean infoEnabled = true;
    public boolean suggestEnabled = true;
    public boolean searchEnabled = true;
    public boolean commandEnabled = true;
    public boolean featuredTagsEnabled = true;
    public boolean useChatSearch = false;
    public boolean returnNameOnPickup = true;
    public boolean closeInvOnFailedBuy = false;
    public boolean closeInvOnBuy = false;
    public boolean switchPlacesPageMenu = false;
    public boolean cooldown;
    public int cooldownTime;
    public String command = "menu";
    public boolean experimental = true;
    public int loadHeadAmount = 9;
    public double loadTimeDelay = 10.0;

    public boolean arrows = false;
    public boolean arrowsSearch = true;
    public boolean arrowsCurrentPage = true;
    public int backToMenuSlot = 45;
    public int arrowBackSlot = 47;
    public int currentPageSlot = 49;
    public int arrowNextSlot = 51;
    public int arrowSearchSlot = 53;

    /**
     * Stays null until the constructor reads "disabled-heads".
     */
    public List<String> disabledHeads;
    /**
     * Holds lowercased names, so lookups against it must lowercase too.
     */
    public List<String> disabledCategories = new ArrayList<>();

    public List<Integer> mainMenuCategorySlots = new ArrayList<>();
    private String categorySlots;

    public List<Integer> mainMenuFeaturedSlots = new ArrayList<>();
    /**
     * Overwritten by the constructor; only the parsed mainMenuFeaturedSlots list is used
     * afterwards.
     */
    private String featuredSlots = "37,38,39,40";

    public int mainMenuInfoSlot = 41;
    public int mainMenuSuggestSlot = 42;
    public int mainMenuSearchSlot = 43;
    public int mainMenuCommandSlot = 8;

    public ItemStack arrowItem = new ItemStack(Material.ARROW, 1, (byte)0);
    public ItemStack paperPageItem = new ItemStack(Material.PAPER, 1, (byte)0);
    public ItemStack currentPageItem = new ItemStack(Material.EMPTY_MAP, 1, (byte)0);
    public ItemStack backToMenuItem = new ItemStack(Material.BOOK, 1, (byte)0);

    public ItemStack infoItem = new ItemStack(Material.SIGN, 1, (byte)0);
    public ItemStack suggestItem = new ItemStack(Material.BOOK_AND_QUILL, 1, (byte)0);
    public ItemStack searchItem = new ItemStack(Material.COMPASS, 1, (byte)0);
    public ItemStack commandItem = new ItemStack(Material.BARRIER, 1, (byte)0);

    /**
     * Left null when the configured background is "AIR".
     */
    public ItemStack backgroundItem;
    public ItemStack backgroundBorderItem;

    public ItemStack loadingHeadItem = new ItemStack(Material.SKULL_ITEM, 1, (short)3);

    public boolean sendHeads = true;

    public String author = "HDB-default";

    /**
     * Reads a material string at path and returns an ItemStack of amount 1. "AIR" in any case
     * returns null, so callers must treat null as "no item". With a colon, the part after it is
     * the data value, e.g. "stained_glass_pane:8" gives STAINED_GLASS_PANE with durability 8;
     * otherwise only the uppercased material name is used. Any exception inside the try returns
     * ifNull, the caller's default: a missing key (str is null, so contains throws) or a
     * non-numeric data part such as "stone:x".
     */
    public ItemStack getItemStack(ItemStack ifNull, String path){
        String str = Main.main.getConfig().getString(path);
        if(str != null && str.equalsIgnoreCase("AIR")){
            return null;
        }else {
            try {
                ItemStack is;
                if (str.contains(":")) {
                    int durability = Integer.parseInt(str.split(":")[1]);
                    is = new ItemStack(Material.getMaterial(str.split(":")[0].toUpperCase()), 1, (short) durability);
                } else {
                    is = new ItemStack(Material.getMaterial(str.toUpperCase()));
                }
                return is;
            } catch (Exception ex) {
                return ifNull;
            }
        }
    }


    public Settings() {

        // Reloading first makes every later getConfig call see the current file contents, so
        // creating a new Settings also re-reads the config.
        Main.main.reloadConfig();
        language = Main.main.getConfig().getString("locale");


        arrowItem = getItemStack(arrowItem, "arrow-item");
        paperPageItem = getItemStack(paperPageItem, "paper-page-item");
        currentPageItem = getItemStack(currentPageItem, "current-page-item");
        backToMenuItem = getItemStack(backToMenuItem, "back-to-menu-item");
        infoItem = getItemStack(infoItem, "info-item");
        suggestItem = getItemStack(suggestItem, "suggest-item");
        searchItem = getItemStack(searchItem, "search-item");
        commandItem = getItemStack(commandItem, "command-item");

        // Background and border keep their null field value when the config says "AIR"; only a
        // non-null result replaces them.
        ItemStack defaultBackground = new ItemStack(Material.STAINED_GLASS_PANE, 1, (byte)8);
        ItemStack background = getItemStack(defaultBackground, "background-item");
        if(background != null) {
            backgroundItem = background;
        }

        ItemStack defaultBorder = new ItemStack(Material.STAINED_GLASS_PANE, 1, (byte)7);
        ItemStack border = getItemStack(defaultBorder, "background-border-item");
        if(border != null) {
            backgroundBorderItem = border;
        }

        loadingHeadItem = getItemStack(loadingHeadItem, "loading-head-item");

        featuredSlots = Main.main.getConfig().getString("main-menu-featured-tags-slots");

        // Each comma-separated token must be a bare integer. For "37,38,x,40" the list becomes
        // [37, 38, 40] and "x" is logged, and a token with a space such as " 38" also fails
        // parseInt and is logged and skipped.
        for (String s: featuredSlots.split(",")) {
            try {
                int i = Integer.parseInt(s);
                mainMenuFeaturedSlots.add(i);
            }catch(Exception ignored) {
                Main.main.getLogger().info("could not parse: \"" + s + "\" for Main menu features tags slots!");
            }
        }

        // Only the direct children of "rename-heads" are read (getKeys(false)); nested sections
        // are not walked.
        Set<String> set = Main.main.getConfig().getConfigurationSection("rename-heads").getKeys(false);
        for(String key : set) {
            String value = Main.main.getConfig().getString("rename-heads." + key);
            value = value.replaceAll("&", "§");
            renamedHeads.put(key, value);
        }

        categorySlots = Main.main.getConfig().getString("main-menu-category-slots");

        // Parsed the same way as the featured slots: bad tokens are logged and dropped, and order
        // is kept.
        for (String s: categorySlots.split(",")) {
            try {
                int i = Integer.parseInt(s);
                mainMenuCategorySlots.add(i);
            }catch(Exception ignored) {
                Main.main.getLogger().info("could not parse: \"" + s + "\" for Main menu category slots!");
            }
        }

        cooldown = Main.main.getConfig().getBoolean("cooldown-heads");
        cooldownTime = Main.main.getConfig().getInt("cooldown-time");

        mainMenuInfoSlot = Main.main.getConfig().getInt("main-menu-info-slot");
        mainMenuSuggestSlot = Main.main.getConfig().getInt("main-menu-suggest-slot");
        mainMenuSearchSlot = Main.main.getConfig().getInt("main-menu-search-slot");
        mainMenuCommandSlot = Main.main.getConfig().getInt("main-menu-command-slot");

        List<String> categories = Main.main.getConfig().getStringList("disabled-categories");
        // Lowercased so category names can be matched regardless of how they are cased in the
        // config.
        for (int i = 0; i < categories.size(); i++){
            disabledCategories.add(categories.get(i).toLowerCase());
        }

        infoEnabled = Main.main.getConfig().getBoolean("info-enabled");
        removeInvalidHeads = Main.main.getConfig().getBoolean("remove-invalid-heads");
        keepCategory = Main.main.getConfig().getBoolean("keep-category");
        showNoPerm = Main.main.getConfig().getBoolean("show-no-permission-search");
        suggestEnabled = Main.main.getConfig().getBoolean("suggest-enabled");
        searchEnabled = Main.main.getConfig().getBoolean("search-enabled");
        commandEnabled = Main.main.getConfig().getBoolean("command-enabled");
        featuredTagsEnabled = Main.main.getConfig().getBoolean("featured-tags-enabled");
        useChatSearch = Main.main.getConfig().getBoolean("use-chat-search");
        returnNameOnPickup = Main.main.getConfig().getBoolean("return-name-on-pickup");
        closeInvOnFailedBuy = Main.main.getConfig().getBoolean("close-inventory-on-failed-purchase");
        closeInvOnBuy = Main.main.getConfig().getBoolean("close-inventory-on-successful-purchase");
        switchPlacesPageMenu = Main.main.getConfig().getBoolean("page-menu-switch-slots");
        sendHeads = Main.main.getConfig().getBoolean("send-heads-to-database");
        disabledHeads = Main.main.getConfig().getStringList("disabled-heads");
        // Read before the economy block below, which applies these strings to ecoCurrency only
        // when they are non-empty.
        itemStackName = Main.main.getConfig().getString("Economy-ItemName").replaceAll("&", "§");
        itemStackLore = Main.main.getConfig().getString("Economy-ItemLore").replaceAll("&", "§");

        author = Main.main.getConfig().getString("author-name");

        experimental = Main.main.getConfig().getBoolean("experimental-loading");

        // On servers at 1.13.0 or newer, experimental loading is always off, whatever the config
        // says.
        if(Main.nms.isAtLeastVersion(1,13,0)) {
            experimental = false;
        }

        arrows = Main.main.getConfig().getBoolean("arrow-menu-nav-enabled");
        arrowsCurrentPage = Main.main.getConfig().getBoolean("arrow-menu-current-page-enabled");
        arrowsSearch = Main.main.getConfig().getBoolean("arrow-menu-search-enabled");
        backToMenuSlot = Main.main.getConfig().getInt("back-to-menu-slot");
        arrowBackSlot = Main.main.getConfig().getInt("arrow-back-slot");
        currentPageSlot = Main.main.getConfig().getInt("current-page-slot");
        arrowNextSlot = Main.main.getConfig().getInt("arrow-next-slot");
        arrowSearchSlot = Main.main.getConfig().getInt("arrow-search-slot");

        command = Main.main.getConfig().getString("custom-command");

        loadHeadAmount = Main.main.getConfig().getInt("loadHeadAmount");
        loadTimeDelay = Main.main.getConfig().getDouble("loadTimeDelay");

        if(Main.main.getConfig().getBoolean("Economy-Enabled")){
            eco = true;
        }else{
            eco = false;
        }
        // "item" (any case) switches to an item currency and builds the currency item.
        // "playerpoints" selects PLAYERPOINTS, and any other value falls back to CURRENCY.
        if(Main.main.getConfig().getString("Economy-Type").equalsIgnoreCase("item")){
            ecoType = EconomyEnum.ITEM;
            ecoCurrency = getItemStack(ecoCurrency, "Economy-Item");
            // The configured name and lore are applied only when non-empty, and the lore becomes a
            // single line.
            if(!itemStackName.equals("")) {
                ItemMeta meta = ecoCurrency.getItemMeta();
                meta.setDisplayName(itemStackName);
                ecoCurrency.setItemMeta(meta);
            }
            if(!itemStackLore.equals("")) {
                ItemMeta meta = ecoCurrency.getItemMeta();
                List<String> list = new ArrayList<>();
                list.add(itemStackLore);
                meta.setLore(list);
                ecoCurrency.setItemMeta(meta);
            }
        }else if(Main.main.getConfig().getString("Economy-Type").equalsIgnoreCase("playerpoints")){
            ecoType = EconomyEnum.PLAYERPOINTS;
        }else{
            ecoType = EconomyEnum.CURRENCY;
        }
    }
}
