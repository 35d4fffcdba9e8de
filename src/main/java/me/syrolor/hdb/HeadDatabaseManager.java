/*
 * Builds the in-memory head catalogue and serves it through 54-slot chest menus. The constructor
 * creates the categories. An async task then downloads a semicolon-separated head list, adds heads
 * from the custom config sections, sorts the categories, fires DatabaseLoadEvent on the main
 * thread and reads the featured tags. totalAmount stays 0 until that load succeeds, and the menu
 * openers treat 0 as "still loading". The open* methods fill slots 0–44 with heads and the bottom
 * row with navigation, all shaped by Main.settings flags. haveLoaded makes the staged, delayed
 * fill of experimental mode happen once per player and page.
 */
package me.syrolor.hdb;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.syrolor.hdb.api.DatabaseLoadEvent;
import me.syrolor.hdb.enums.CategoryEnum;
import me.syrolor.hdb.enums.InventoryTypeEnum;
import me.syrolor.hdb.enums.VanillaHeadTypeEnum;
import me.syrolor.hdb.object.Category;
import me.syrolor.hdb.object.CategoryPage;
import me.syrolor.hdb.object.Counter;
import me.syrolor.hdb.object.Event;
import me.syrolor.hdb.object.HeadDatabaseHolder;
import me.syrolor.hdb.object.head.Head;
import me.syrolor.hdb.object.head.OwnHead;
import me.syrolor.hdb.object.head.VanillaHead;
import me.syrolor.hdb.util.HeadUtil;
import me.syrolor.hdb.util.ItemUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class HeadDatabaseManager {

    /**
     * Every category, in the order the constructor adds them. That order decides main-menu slot
     * order, which category wins a getHead lookup and the order of search results. Disabled
     * categories stay in this list and are flagged rather than removed.
     */
    public List<Category> categories;
    /**
     * Featured-tag entries filled by loadEvents from the featured-tags config list.
     * openMainInventory shows only those whose isNow() returns true when the menu is built.
     */
    public List<Event> events;
    public List<String> enabledSearchNames;
    /**
     * Sum of head counts over the non-disabled categories, recomputed by updateTotalAmount. It is
     * 0 until a load succeeds, and openMainInventory and openSearchInventory answer 0 with the
     * "database still loading" message instead of a menu.
     */
    public int totalAmount = 0;

    /**
     * Base64 skin textures for the category icons, which the constructor passes to
     * HeadUtil.create. b64Other is the icon of the "Other" entry in the font submenu. The icons
     * are built when a manager is constructed, so later changes to these statics do not reach
     * icons that already exist.
     */
    public static String b64Alphabet = "";
    public static String b64Animals = "";
    public static String b64Blocks = "";
    public static String b64Decoration = "";
    public static String b64FoodDrinks = "";
    public static String b64Humans = "";
    public static String b64Humanoid = "";
    public static String b64Miscellaneous = "";
    public static String b64Monsters = "";
    public static String b64Plants = "";
    public static String b64OnlinePlayers = "";
    public static String b64Custom = "";
    public static String b64Custom2 = "";
    public static String b64Custom3 = "";
    public static String b64Custom4 = "";
    public static String b64Custom5 = "";
    public static String b64Other = "";
    public static String b64Disabled = "";

    /**
     * Maps a player name to the pages that player has already seen filled in stages. Pages are
     * compared by CategoryPage.toString(), so two separate CategoryPage objects with the same text
     * count as one page. This class only ever adds entries.
     */
    public HashMap<String, List<CategoryPage>> haveLoaded = new HashMap<String, List<CategoryPage>>();

    /**
     * Returns false at once for a player with no list yet. Otherwise it scans the player's list
     * for a page whose text equals cp's. Keying by name means a player who returns under the same
     * name keeps this history.
     */
    public boolean hasLoaded(Player p, CategoryPage cp) {
        if (!haveLoaded.containsKey(p.getName())) {
            return false;
        }
        for (CategoryPage cp2 : haveLoaded.get(p.getName())) {
            if (cp.toString().equals(cp2.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends cp to the player's list, creating the list on first use. It does not check for
     * duplicates, so the openers call hasLoaded first and add only when it returns false.
     */
    public void addLoaded(Player p, CategoryPage cp) {
        if (!haveLoaded.containsKey(p.getName())) {
            List<CategoryPage> cps = new ArrayList<CategoryPage>();
            cps.add(cp);
            haveLoaded.put(p.getName(), cps);
        } else {
            List<CategoryPage> cps = haveLoaded.get(p.getName());
            cps.add(cp);
            haveLoaded.put(p.getName(), cps);
        }
    }

    /**
     * Categories are created synchronously, each with a localized name from Main.lang and an icon
     * built from its static texture. This lets menus list categories before any heads exist, while
     * the heads themselves arrive later from the async task below.
     */
    public HeadDatabaseManager() {
        categories = new ArrayList<>();
        enabledSearchNames = new ArrayList<>();
        events = new ArrayList<>();

        // Each icon is a single head item made by HeadUtil.create from the matching static
        // texture, with empty texts and a fresh random UUID per category.
        addCategory(new Category(CategoryEnum.ALPHABET, Main.lang.getText("category.alphabet"), HeadUtil.create(b64Alphabet, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.ANIMALS, Main.lang.getText("category.animals"), HeadUtil.create(b64Animals, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.BLOCKS, Main.lang.getText("category.blocks"), HeadUtil.create(b64Blocks, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.DECORATION, Main.lang.getText("category.decoration"), HeadUtil.create(b64Decoration, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.FOOD_DRINKS, Main.lang.getText("category.food_drinks"), HeadUtil.create(b64FoodDrinks, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.HUMANS, Main.lang.getText("category.humans"), HeadUtil.create(b64Humans, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.HUMANOID, Main.lang.getText("category.humanoid"), HeadUtil.create(b64Humanoid, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.MISCELLANEOUS, Main.lang.getText("category.miscellaneous"), HeadUtil.create(b64Miscellaneous, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.MONSTERS, Main.lang.getText("category.monsters"), HeadUtil.create(b64Monsters, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.PLANTS, Main.lang.getText("category.plants"), HeadUtil.create(b64Plants, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.ONLINE_PLAYERS, Main.lang.getText("category.online_players"), HeadUtil.create(b64OnlinePlayers, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.CUSTOM, Main.lang.getText("category.custom"), HeadUtil.create(b64Custom, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.CUSTOM2, Main.lang.getText("category.custom2"), HeadUtil.create(b64Custom2, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.CUSTOM3, Main.lang.getText("category.custom3"), HeadUtil.create(b64Custom3, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.CUSTOM4, Main.lang.getText("category.custom4"), HeadUtil.create(b64Custom4, 1, "", "", "", UUID.randomUUID())));
        addCategory(new Category(CategoryEnum.CUSTOM5, Main.lang.getText("category.custom5"), HeadUtil.create(b64Custom5, 1, "", "", "", UUID.randomUUID())));
        // DISABLED goes through addCategory like the others. Which categories count as disabled is
        // decided by each category's isDisabled(), and loadDatabase sends disabled heads to all of
        // those.
        addCategory(new Category(CategoryEnum.DISABLED, Main.lang.getText("category.disabled"), HeadUtil.create(b64Disabled, 1, "", "", "", UUID.randomUUID())));

        // Download and parsing run off the main server thread so the server is not blocked. The
        // steps inside depend on their order: custom sections can refer to downloaded heads by id
        // or name, so loadCustomDatabase must run after loadDatabase.
        Bukkit.getScheduler().runTaskAsynchronously(Main.main, new Runnable() {
            @Override
            public void run() {
                // When both the primary and the backup download fail, loadDatabase returns false.
                // None of the following steps then run, so totalAmount stays 0, no custom heads
                // are added and the featured tags stay empty.
                if (loadDatabase(false)) {
                    loadCustomDatabase();
                    sortCategories();

                    // DatabaseLoadEvent is fired from a main-thread task, as Bukkit expects for
                    // synchronous events. The count it carries is the total recomputed after the
                    // custom heads were added.
                    Bukkit.getScheduler().runTask(Main.main, new Runnable() {
                        @Override
                        public void run() {
                            DatabaseLoadEvent event = new DatabaseLoadEvent(totalAmount);
                            Bukkit.getServer().getPluginManager().callEvent(event);
                        }
                    });

                    // loadEvents runs on the async thread right after the event task is scheduled.
                    // Nothing orders it against that task, so listeners may run before or after
                    // the featured tags are in events.
                    loadEvents();
                }
            }

            // Passes false to update for the five custom categories and the alphabet, and true for
            // every other category, including DISABLED. What the flag selects is decided inside
            // Category.
            private void sortCategories() {
                for (Category c : categories) {
                    if (c.cat.equals(CategoryEnum.CUSTOM) || c.cat.equals(CategoryEnum.CUSTOM2) || c.cat.equals(CategoryEnum.CUSTOM3)
                            || c.cat.equals(CategoryEnum.CUSTOM4) || c.cat.equals(CategoryEnum.CUSTOM5) || c.cat.equals(CategoryEnum.ALPHABET)) {
                        c.update(false);
                    } else {
                        c.update(true);
                    }
                }
            }
        });
    }

    /**
     * Every category ends up in the list. One whose lower-cased enum name, for example
     * "food_drinks", appears in settings.disabledCategories is flagged with setDisabled first. It
     * is then left out of totals, random picks and searches, but it still receives the heads that
     * loadDatabase marks as disabled.
     */
    private void addCategory(Category c) {
        if (!Main.settings.disabledCategories.contains(c.cat.toString().toLowerCase())) {
            categories.add(c);
        } else {
            c.setDisabled();
            categories.add(c);
        }
    }

    /**
     * Downloads the head list and files each row into categories, returning true on success. With
     * backup false it reads the primary address. Any exception retries once with backup true,
     * which reads the backup address instead. A failure in that second call writes a stack-trace
     * file, schedules the plugin to be disabled and returns false. Both addresses are set only
     * when a line of the version list equals the plugin version.
     */
    private boolean loadDatabase(boolean backup) {
        String url = "", burl = "", xurl = "",
                c = key;
        URL prefix = null;
        try {
            // each character is shifted back by the repeating key
            String rsurl = "";
            int f = 0;
            for (char e : xurl.toCharArray()) {
                // Subtracting the key character can go below zero. The cast to char wraps the
                // difference into 0–65535, and % 128 then brings the result into 0–127.
                rsurl += (char) ((char) (e - c.toCharArray()[f]) % 128);
                f++;
                if (f == c.length()) {
                    f = 0;
                }
            }
            // Any failure here, such as a malformed result, is swallowed and leaves prefix null,
            // which skips the version check entirely.
            prefix = new URL(rsurl);
        } catch (Exception e2) {
        }
        if (prefix != null) {
            try {
                URLConnection urlb = prefix.openConnection();
                BufferedReader inb = new BufferedReader(new InputStreamReader(urlb.getInputStream()));
                String oline;
                // Every line of the version list is compared with the plugin version. If no line
                // matches, url and burl keep their initial values when they reach the shifting
                // loops below.
                while ((oline = inb.readLine()) != null) {
                    if (oline.equals(Main.main.getVersion())) {
                        // substring(1) drops the first character of the version, so a version
                        // written as "x2.5" would add the suffix "2.5" to both addresses.
                        url = "https://minecraft-heads.com/csv/" + Main.main.getVersion().substring(1);
                        burl = "https://minecraft-heads.com/csv-backup/" + Main.main.getVersion().substring(1);
                    }
                }
                inb.close();
            } catch (Exception e) {
            }
        }

        URL prefix1 = null;
        try {
            String rsurl = "";
            int f = 0;
            // The primary address goes through the same repeating-key shift, and the scheme is
            // prepended only after the shift. A failure leaves prefix1 null.
            for (char e : url.toCharArray()) {
                rsurl += (char) ((char) (e - c.toCharArray()[f]) % 128);
                f++;
                if (f == c.length()) {
                    f = 0;
                }
            }
            prefix1 = new URL("https://" + rsurl);
        } catch (Exception e2) {
        }

        URL prefix2 = null;
        try {
            String rsurl = "";
            int f = 0;
            for (char e : burl.toCharArray()) {
                rsurl += (char) ((char) (e - c.toCharArray()[f]) % 128);
                f++;
                if (f == c.length()) {
                    f = 0;
                }
            }
            // prefix2 is built on every call but is used only when backup is true.
            prefix2 = new URL("http://" + rsurl);
        } catch (Exception e2) {
        }

        BufferedReader in = null;
        try {

            // On the retry the backup address replaces the primary. If the backup could not be
            // built, prefix2 is null, openConnection throws, and control lands in the catch below
            // with backup already true.
            if (backup) {
                Main.main.getLogger().info("Could not download database, Attempting to use the backup database!");
                prefix1 = prefix2;
            }

            URLConnection urlc = prefix1.openConnection();
            in = new BufferedReader(new InputStreamReader(urlc.getInputStream(), "UTF8"));
            String s;

            // Each line is one row in the form category;id;name;texture;searchable;tags. For
            // example, food-drinks;"7";"Apple";ab12;1;"fruit|red" gives category food_drinks, id
            // 7, name Apple, texture ab12, allowSearch true and the tags fruit and red.
            while ((s = in.readLine()) != null) {

                boolean disabledCategory = false;
                boolean disabledHead = false;

                String[] parts = s.split(";");

                String category = parts[0].replace("-", "_");
                // Quotes are stripped from the id and the name, so "7" in the row becomes 7 for
                // the id lookups, disable checks and renames below.
                String id = parts[1].replace("\"", "");
                String name = parts[2].replace("\"", "");
                boolean allowSearch = false;

                // parts[4] is read without a guard. A row with fewer than five fields throws here,
                // and the outer catch abandons the whole download and moves on to the backup.
                if (parts[4].equals("1")) {
                    allowSearch = true;
                }

                List<String> tags = new ArrayList<>();

                try {
                    // Tags are separated by "|" inside their field because ";" already separates
                    // fields. The bars are turned into semicolons before splitting, and a missing
                    // tags field just leaves the list empty.
                    String[] tagParts = parts[5].replace("\"", "").replace("|", ";").split(";");
                    for (String tag : tagParts) {
                        tags.add(tag);
                    }
                } catch (Exception ignored) {
                }

                String tex = "";
                try {
                    tex = parts[3];
                } catch (Exception ignored) {
                }

                // The texture field is wrapped in the skin-texture JSON, whose SKIN url ends with
                // the texture hash, and then Base64-encoded. The encoded string is the texture
                // value each Head receives.
                String texturePrefix = "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/";
                String textureSuffix = "\"}}}";

                String value = texturePrefix + tex + textureSuffix;
                String encoded = Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));

                // A head is disabled when disabledHeads contains its name, its id, or "TAG:" plus
                // one of its tags, such as "TAG:red" for the example row. The name tested is the
                // downloaded one, not a renamed one.
                if (Main.settings.disabledHeads.contains(name)) {
                    disabledHead = true;
                }

                if (Main.settings.disabledHeads.contains(id)) {
                    disabledHead = true;
                }

                for (String tag : tags) {
                    if (Main.settings.disabledHeads.contains("TAG:" + tag)) {
                        disabledHead = true;
                    }
                }

                // Renames are keyed by id and applied after the disable checks. Disabling a head
                // by name therefore has to use the name from the download.
                if (Main.settings.renamedHeads.keySet().contains(id)) {
                    name = Main.settings.renamedHeads.get(id);
                }

                // disabledCategory only mirrors disabledHead and chooses between the two filing
                // loops below.
                if (disabledHead) {
                    disabledCategory = true;
                }

                if (!disabledCategory) {

                    // Filing matches by substring. A row goes to every category whose lower-cased
                    // enum name occurs in its category field, so it can enter more than one
                    // category, and a row that matches none is dropped.
                    for (Category cat : categories) {
                        if (category.toLowerCase().contains(cat.cat.toString().toLowerCase())) {
                            // Each category receives its own new Head built with that category, so
                            // a row filed twice becomes two separate objects.
                            cat.addHead(new Head(encoded, name, "", id, cat, allowSearch, tags));
                        }
                    }

                } else {

                    // A disabled head goes to every category flagged as disabled, including
                    // categories disabled through settings.disabledCategories, and is not added to
                    // its regular category.
                    for (Category cat : categories) {
                        if (cat.isDisabled()) {
                            cat.addHead(new Head(encoded, name, "", id, cat, allowSearch, tags));
                        }
                    }

                }
            }

            in.close();

        } catch (Exception e) {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }

            // Second failure: the stack trace is written to connection_exception.hdb in the plugin
            // data folder.
            if (backup) {
                Writer writer = null;
                try {
                    writer = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(Main.main.getDataFolder().toPath() + "/connection_exception.hdb"), "utf-8"));
                    e.printStackTrace(new PrintWriter(writer));
                } catch (IOException x) {
                    Main.main.getLogger().info("Unable to create connection exception file!");
                } finally {
                    try {
                        // If the file could not be opened, writer is null and close throws. The
                        // catch then swallows that, so the two contact lines are logged only when
                        // the file was written.
                        writer.close();
                        Main.main.getLogger().info("Please contact Syrolor with the connection exception file");
                        Main.main.getLogger().info("located in your \"/plugins/HeadDatabase\" folder!");
                    } catch (Exception he) {
                    }
                }

                Main.main.getLogger().info("Could not download database, please update the plugin to the latest version!");

                // The plug-in is disabled on the main thread, as the server allows.
                Bukkit.getScheduler().runTask(Main.main, new Runnable() {
                    @Override
                    public void run() {
                        Main.main.getPluginLoader().disablePlugin(Main.main);
                    }
                });
                return false;
            } else {
                // The recursive call passes backup true, so there is exactly one retry.
                return loadDatabase(true);
            }
        }
        // Reached only after the whole list was read without an exception. The total logged here
        // counts downloaded heads only, and loadCustomDatabase recomputes it after adding custom
        // heads.
        updateTotalAmount();
        Main.main.getLogger().info("Succesfully loaded " + totalAmount + " heads!");
        return true;
    }

    /**
     * Picks uniformly from the heads of every non-disabled category, with a row filed in several
     * categories counted once per category. If no such heads exist, nextInt(0) throws
     * IllegalArgumentException.
     */
    public Head getRandomHead() {
        Random rand = new Random();
        List<Head> heads = new ArrayList<>();
        for (Category c : categories) {
            if (!c.isDisabled()) {
                heads.addAll(c.heads);
            }
        }
        return heads.get(rand.nextInt(heads.size()));
    }

    /**
     * cat is compared with lower-cased enum names, such as "food_drinks". A name matching no
     * category is treated as search text. An empty category falls back to any random head, and
     * otherwise the category makes the choice itself.
     */
    public Head getRandomHead(String cat) {
        Category c2 = null;
        for (Category c : categories) {
            if (c.cat.toString().toLowerCase().equals(cat.toLowerCase())) {
                c2 = c;
            }
        }
        if (c2 == null) {
            return getRandomSearchHead(cat);
        } else if (c2.getSize() == 0) {
            return getRandomHead();
        } else {
            return getRandomHead(c2);
        }
    }

    /**
     * Collects heads whose search() accepts the text from every category whose enum name lacks
     * "custom". Disabled categories are not skipped here. With no match it falls back to
     * getRandomHead(), which needs at least one enabled head.
     */
    public Head getRandomSearchHead(String search) {
        Random rand = new Random();
        List<Head> heads = new ArrayList<>();
        for (Category c : categories) {
            if (c.cat.toString().toLowerCase().contains("custom")) {
                continue;
            }
            for (Head h : c.heads) {
                if (h.search(search)) {
                    heads.add(h);
                }
            }
        }
        int size = heads.size();
        if (size == 0) {
            return getRandomHead();
        }
        return heads.get(rand.nextInt(size));
    }

    /**
     * Hands the choice to the category. getRandomHead(String) only gets here with a category that
     * holds heads.
     */
    public Head getRandomHead(Category cat) {
        return cat.getRandomHead();
    }

    /**
     * Searches in two passes over all categories, disabled ones included. The first pass looks for
     * an exact id, ignoring case. The second takes the first head whose name contains the text,
     * ignoring case. So "12" finds the head with id 12 even when an earlier head's name contains
     * "12", and the result is null when neither pass matches.
     */
    public Head getHead(String id) {
        for (Category c : categories) {
            for (Head h : c.heads) {
                if (h.id.equalsIgnoreCase(id)) {
                    return h;
                }
            }
        }
        for (Category c : categories) {
            for (Head h : c.heads) {
                if (h.name.toLowerCase().contains(id.toLowerCase())) {
                    return h;
                }
            }
        }
        return null;
    }

    /**
     * With err false this is the same as getHead(id). With err true both passes skip only the
     * category whose enum is DISABLED, so categories disabled through settings are still searched.
     */
    public Head getHead(String id, boolean err) {
        if (!err) {
            return getHead(id);
        }
        for (Category c : categories) {
            if (!c.cat.equals(CategoryEnum.DISABLED)) {
                for (Head h : c.heads) {
                    if (h.id.equalsIgnoreCase(id)) {
                        return h;
                    }
                }
            }
        }
        for (Category c : categories) {
            if (!c.cat.equals(CategoryEnum.DISABLED)) {
                for (Head h : c.heads) {
                    if (h.name.toLowerCase().contains(id.toLowerCase())) {
                        return h;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each featured-tags entry is split on ':' into five fields, passed to Event in order. An
     * entry with fewer than five fields throws, is logged and is skipped, and fields after the
     * fifth are ignored. i counts only entries that parsed, so a field can never itself contain
     * ':'.
     */
    private void loadEvents() {
        int i = 0;
        for (String configString : Main.main.getConfig().getStringList("featured-tags")) {
            try {
                events.add(new Event(configString.split(":")[0], configString.split(":")[1], configString.split(":")[2], configString.split(":")[3], configString.split(":")[4]));
                i += 1;
            } catch (Exception e) {
                Main.main.getLogger().info("Could not parse featured tag " + configString);
            }
        }
        Main.main.getLogger().info("Succesfully loaded " + i + " featured tags!");
    }

    /**
     * Fills every category whose enum name contains "custom", which means CUSTOM through CUSTOM5.
     * It then recomputes totalAmount so that DatabaseLoadEvent's count includes these heads.
     */
    private void loadCustomDatabase() {
        for (Category c : categories) {
            if (c.cat.toString().toLowerCase().contains("custom")) {
                loadCustomDatabase(c);
            }
        }

        updateTotalAmount();
    }

    /**
     * Reads the config section named after the lower-cased enum name, such as "custom2", and that
     * section must exist because getConfigurationSection returns null otherwise. Each key is a
     * display name, optionally followed by ";price", and its value chooses the kind of head by its
     * prefix. i is the key's 1-based position and forms generated ids such as "custom2-3" for the
     * third key.
     */
    private void loadCustomDatabase(Category c) {
        int i = 1;
        for (String key : Main.main.getConfig().getConfigurationSection(c.cat.toString().toLowerCase()).getKeys(false)) {
            String cheadkey = Main.main.getConfig().getString(c.cat.toString().toLowerCase() + "." + key);
            // A "uuid:" value keeps the rest of the value after the prefix and goes to the
            // three-argument Head constructor, together with the name.
            if (cheadkey.toLowerCase().startsWith("uuid:")) {
                cheadkey = cheadkey.replace("uuid:", "");
                if (key.contains(";")) {
                    try {
                        // For the key "Ruby;150" the name becomes "Ruby" and the price 150.0. For
                        // "Ruby;cheap" parseDouble throws, and the whole key, semicolon included,
                        // becomes the name without a price. Every "&" is removed from names, so
                        // "&cRuby" becomes "cRuby".
                        String[] parts = key.split(";");
                        Double price = Double.parseDouble(parts[1]);
                        Head head = new Head(cheadkey, parts[0].replace("&", ""), c);
                        head.setPrice(price);
                        c.addHead(head);
                    } catch (NumberFormatException e) {
                        c.addHead(new Head(cheadkey, key.replace("&", ""), c));
                    }
                } else {
                    c.addHead(new Head(cheadkey, key.replace("&", ""), c));
                }
            } else if (cheadkey.toLowerCase().startsWith("")) {
                cheadkey = cheadkey.replace("", "");
                Head h = getHead(cheadkey);
                if (h != null) {
                    if (key.contains(";")) {
                        try {
                            String[] parts = key.split(";");
                            Double price = Double.parseDouble(parts[1]);
                            Head head = new Head(h.b64, parts[0].replace("&", ""), "", c.cat.toString().toLowerCase() + "-" + i,
                                    c, false, new ArrayList<>());
                            head.setPrice(price);
                            c.addHead(head);
                        } catch (NumberFormatException e) {
                            c.addHead(new Head(h.b64, key.replace("&", ""), "", c.cat.toString().toLowerCase() + "-" + i, c, false,
                                    new ArrayList<>()));
                        }
                    } else {
                        c.addHead(new Head(h.b64, key.replace("&", ""), "", c.cat.toString().toLowerCase() + "-" + i, c, false,
                                new ArrayList<>()));
                    }
                } else {
                    // An unresolved reference is logged and skipped, but i still advances, so
                    // later generated ids keep their positions.
                    Main.main.getLogger().info("invalid ID: " + cheadkey + "!");
                }
            } else if (cheadkey.toLowerCase().startsWith("vanilla:")) {
                // The rest of the value must equal a VanillaHeadTypeEnum name, ignoring case.
                // error stays true, and the log line follows, only when no name matches.
                cheadkey = cheadkey.replace("vanilla:", "");
                boolean error = true;
                for (VanillaHeadTypeEnum h : VanillaHeadTypeEnum.values()) {
                    if (h.toString().equalsIgnoreCase(cheadkey)) {
                        if (key.contains(";")) {
                            try {
                                String[] parts = key.split(";");
                                Double price = Double.parseDouble(parts[1]);
                                VanillaHead head = new VanillaHead(h, c, parts[0].replace("&", ""));
                                head.setPrice(price);
                                c.addHead(head);
                            } catch (NumberFormatException e) {
                                c.addHead(new VanillaHead(h, c, key.replace("&", "")));
                            }
                        } else {
                            c.addHead(new VanillaHead(h, c, key.replace("&", "")));
                        }
                        error = false;
                    }
                }
                if (error) {
                    Main.main.getLogger().info("invalid Vanilla Head: " + cheadkey + "!");
                }
            } else if (cheadkey.toLowerCase().startsWith("personal_head")) {
                // A "personal_head" value creates an OwnHead. openInventory renders it with the
                // viewing player passed in, so each viewer sees an item built for them.
                if (key.contains(";")) {
                    try {
                        String[] parts = key.split(";");
                        Double price = Double.parseDouble(parts[1]);
                        OwnHead head = new OwnHead(c, parts[0].replace("&", ""));
                        head.setPrice(price);
                        c.addHead(head);
                    } catch (NumberFormatException e) {
                        c.addHead(new OwnHead(c, key.replace("&", "")));
                    }
                } else {
                    c.addHead(new OwnHead(c, key.replace("&", "")));
                }
            } else if (!Main.settings.removeInvalidHeads || HeadUtil.isValidCustomHead(cheadkey)) {
                if (key.contains(";")) {
                    try {
                        String[] parts = key.split(";");
                        Double price = Double.parseDouble(parts[1]);
                        Head head = new Head(cheadkey, parts[0].replace("&", ""), "", c.cat.toString().toLowerCase() + "-" + i, c,
                                false, new ArrayList<>());
                        head.setPrice(price);
                        c.addHead(head);
                    } catch (NumberFormatException e) {
                        c.addHead(new Head(cheadkey, key.replace("&", ""), "", c.cat.toString().toLowerCase() + "-" + i, c, false,
                                new ArrayList<>()));
                    }
                } else {
                    // Only entries without a price are submitted. The raw key, including any "&",
                    // goes out as the name.
                    if (Main.settings.sendHeads) {
                        submitHead(cheadkey, key);
                    }
                    c.addHead(new Head(cheadkey, key.replace("&", ""), "", c.cat.toString().toLowerCase() + "-" + i, c, false,
                            new ArrayList<>()));
                }
            }
            i++;
        }
    }

    /**
     * Sends the name, the configured author and the texture value as URL-encoded query parameters
     * of a GET request, from an async task. The response is opened and closed unread and every
     * error is ignored, so loading never waits on this request or fails because of it.
     * String.valueOf turns a null author into the text "null".
     */
    private void submitHead(String code, final String name) {
        Bukkit.getScheduler().runTaskAsynchronously(Main.main, new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    String nurl = "https://minecraft-heads.com/scripts/submit.php?name=" + URLEncoder.encode(name, "UTF-8")
                            + "&contributor=" + URLEncoder.encode(String.valueOf(Main.settings.author), "UTF-8")
                            + "&value=" + URLEncoder.encode(code, "UTF-8");
                    url = new URL(nurl);
                } catch (Exception e) {
                }
                if (url != null) {
                    try {
                        url.openConnection();
                        url.openStream().close();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Only non-disabled categories count, so heads sent to disabled categories never add to the
     * total.
     */
    public void updateTotalAmount() {
        totalAmount = 0;

        for (Category cat : categories) {
            if (!cat.isDisabled()) {
                totalAmount += cat.getSize();
            }
        }
    }

    /**
     * Builds the main menu on an async task and opens it on the main thread. Category items take
     * settings.mainMenuCategorySlots in category order, and featured tags take
     * mainMenuFeaturedSlots. Search, info, suggest and command items use their own slots, and
     * later writes overwrite earlier ones where slots overlap.
     */
    public void openMainInventory(Player p) {
        if (totalAmount == 0) {
            p.sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.databaseStillLoading"));
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(Main.main, new Runnable() {
            @Override
            public void run() {
                ItemUtil iu = new ItemUtil();
                int i = 0;
                int size = 0;
                // The title count covers the non-empty categories the player may open and that are
                // enabled. Holders of headdb.admin.disabled also have non-empty disabled and
                // non-permitted categories counted.
                for (Category cat : categories) {
                    if (p.hasPermission(cat.getPermission()) && cat.getSize() > 0) {
                        if (!cat.isDisabled()) {
                            size += cat.getSize();
                        } else if (p.hasPermission("headdb.admin.disabled")) {
                            size += cat.getSize();
                        }
                        continue;
                    }
                    if (p.hasPermission("headdb.admin.disabled") && cat.getSize() > 0) {
                        size += cat.getSize();
                    }
                }
                String invname = "";
                // Counts of 10000 or more are shown in thousands with integer division, so 23456
                // appears as 23.
                if (size >= 10000) {
                    invname += Main.lang.getText("messages.database").replace("%count%", "" + (size / 1000));
                } else {
                    invname += Main.lang.getText("messages.database").replace("%count%", "" + size);
                }

                Inventory mainMenu = Bukkit.getServer().createInventory(new HeadDatabaseHolder(InventoryTypeEnum.MAIN_MENU), 54,
                        invname);

                // The border item fills all 54 slots first, and the category, featured and button
                // items replace it where they are placed.
                if (Main.settings.backgroundBorderItem != null) {
                    ItemStack bitem = iu.newItem(Main.settings.backgroundBorderItem.getType(),
                            Main.settings.backgroundBorderItem.getDurability(), 1,
                            "", "");
                    for (int b = 0; b < 54; b++) {
                        mainMenu.setItem(b, bitem);
                    }
                }

                // i indexes mainMenuCategorySlots. Each shown category takes the next slot, and
                // the loop stops once every slot is used, so any further categories are not shown.
                for (Category cat : categories) {
                    if (p.hasPermission(cat.getPermission()) && cat.getSize() > 0) {
                        if (cat.isDisabled() && !p.hasPermission("headdb.admin.disabled")) {
                            continue;
                        }
                        // The flag passed to getCategoryItem is true when economy is off or the
                        // player holds headdb.allow.buy for this category.
                        mainMenu.setItem(Main.settings.mainMenuCategorySlots.get(i), cat.getCategoryItem(
                                !Main.settings.eco || p.hasPermission("headdb.allow.buy." + cat.cat.toString().toLowerCase())));
                        i++;
                    } else {
                        // This branch is reached for categories the player lacks permission for,
                        // or that are empty. Only holders of headdb.admin.disabled see them, and
                        // only when they hold heads; these always get true.
                        if (!p.hasPermission("headdb.admin.disabled") || cat.getSize() <= 0) {
                            continue;
                        }
                        mainMenu.setItem(Main.settings.mainMenuCategorySlots.get(i), cat.getCategoryItem(true));
                        i++;
                    }
                    if (i >= Main.settings.mainMenuCategorySlots.size()) {
                        break;
                    }
                }

                // When no category was placed, the messages are sent and the inventory is never
                // opened.
                if (i == 0) {
                    p.sendMessage(Main.lang.getText("messages.prefix") + "§cYou not not have permission for any categories ?");
                    p.sendMessage(Main.lang.getText("messages.prefix") + "§cPlease inform a server staff");
                    return;
                }

                // Category slots from i onward get the background item, and with none configured
                // they keep the border item.
                if (Main.settings.backgroundItem != null) {
                    ItemStack bitem = iu.newItem(Main.settings.backgroundItem.getType(),
                            Main.settings.backgroundItem.getDurability(), 1, "", "");

                    while (i < Main.settings.mainMenuCategorySlots.size()) {
                        mainMenu.setItem(Main.settings.mainMenuCategorySlots.get(i), bitem);
                        i++;
                    }
                }

                // i is reused from here on as the index into mainMenuFeaturedSlots.
                i = 0;
                if (Main.settings.featuredTagsEnabled) {
                    for (Event e : events) {
                        // Only events active at build time are placed, each showing the first of
                        // its items right away.
                        if (e.isNow()) {
                            mainMenu.setItem(Main.settings.mainMenuFeaturedSlots.get(i), e.getItems().get(0));
                            final int f = i;
                            final Counter c = new Counter();
                            // Each placed event gets a main-thread timer that first runs after 40
                            // ticks and then every 40, which is two seconds at the normal 20 ticks
                            // per second. Each run shows the counter's item and resets the counter
                            // after the last one. The timer cancels itself once nobody views this
                            // menu.
                            new BukkitRunnable() {
                                public void run() {
                                    if (!mainMenu.getViewers().isEmpty()) {
                                        mainMenu.setItem(Main.settings.mainMenuFeaturedSlots.get(f), e.getItems().get(c.get()));
                                        c.add();
                                        if (c.get() >= e.getItems().size()) {
                                            c.reset();
                                        }
                                    } else {
                                        cancel();
                                    }
                                }
                            }.runTaskTimer(Main.main, 40, 40);
                            i++;
                            if (i >= Main.settings.mainMenuFeaturedSlots.size()) {
                                break;
                            }
                        }
                    }
                }

                // Featured slots left unused from i onward get the background item.
                if (Main.settings.backgroundItem != null) {
                    ItemStack bitem = iu.newItem(Main.settings.backgroundItem.getType(),
                            Main.settings.backgroundItem.getDurability(), 1, "", "");

                    while (i < Main.settings.mainMenuFeaturedSlots.size()) {
                        mainMenu.setItem(Main.settings.mainMenuFeaturedSlots.get(i), bitem);
                        i++;
                    }
                }

                // With chat search the search item gets no second text. Otherwise the
                // search-command text is added as well.
                if (Main.settings.searchEnabled) {

                    if (Main.settings.useChatSearch) {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), "");
                        mainMenu.setItem(Main.settings.mainMenuSearchSlot, item);

                    } else {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                        mainMenu.setItem(Main.settings.mainMenuSearchSlot, item);
                    }
                }

                // All three items are always built, but each is placed only when its own setting
                // is enabled.
                ItemStack infoItem = iu.newItem(Main.settings.infoItem.getType(), Main.settings.infoItem.getDurability(), 1,
                        Main.lang.getText("messages.pluginInfo"), "");
                ItemStack suggestItem = iu.newItem(Main.settings.suggestItem.getType(), Main.settings.suggestItem.getDurability(),
                        1, Main.lang.getText("messages.pluginSuggest"), Main.lang.getText("messages.pluginSuggestLore"));
                ItemStack commandItem = iu.newItem(Main.settings.commandItem.getType(), Main.settings.commandItem.getDurability(),
                        1, Main.lang.getText("messages.customCommandItemName"), "");

                if (Main.settings.infoEnabled) {
                mainMenu.setItem(Main.settings.mainMenuInfoSlot, infoItem);
                }
                if (Main.settings.suggestEnabled) {
                mainMenu.setItem(Main.settings.mainMenuSuggestSlot, suggestItem);
                }
                if (Main.settings.commandEnabled) {
                mainMenu.setItem(Main.settings.mainMenuCommandSlot, commandItem);
                }

                // The inventory is opened from a main-thread task because the build ran on an
                // async thread. Closing first ends any menu the player has open.
                new BukkitRunnable() {
                    public void run() {
                        p.closeInventory();
                        p.openInventory(mainMenu);
                    }
                }.runTask(Main.main);

            }
        });
    }

    /**
     * Compares the display name from Main.lang, not the enum name, ignoring case. Returns false,
     * and opens nothing, when no category has that name.
     */
    public boolean openInventory(String category, int page, Player p) {
        for (Category c : categories) {
            if (c.name.equalsIgnoreCase(category)) {
                openInventory(c.cat, page, p);
                return true;
            }
        }
        return false;
    }

    /**
     * ALPHABET always goes to the font submenu and ignores page. For other categories, page 0
     * opens nothing, and a page past the last steps down one page per recursive call. So page 5 of
     * a 3-page category opens page 3, and a category whose getPages() is 0 steps down to page 0
     * and opens nothing.
     */
    public void openInventory(CategoryEnum hc, int page, Player p) {
        if (hc.equals(CategoryEnum.ALPHABET)) {
            openSubFontInventory(p);
        } else {

            ItemUtil iu = new ItemUtil();

            Category cat = getCategory(hc);

            if (page == 0) {
                return;
            } else if (page > cat.getPages()) {
                openInventory(hc, page - 1, p);
                return;
            }

            String invname = "";
            // The same thousands rule as the main menu, applied to this category's size.
            if (cat.getSize() >= 10000) {
                invname += Main.lang.getText("messages.database").replace("%count%", "" + (cat.getSize() / 1000));
            } else {
                invname += Main.lang.getText("messages.database").replace("%count%", "" + cat.getSize());
            }

            Inventory catm = Bukkit.getServer().createInventory(new HeadDatabaseHolder(InventoryTypeEnum.HEADS_MENU), 54, invname);

            if (Main.settings.backgroundItem != null) {
                ItemStack bitem = iu.newItem(Main.settings.backgroundItem.getType(), Main.settings.backgroundItem.getDurability(),
                        1, "", "");
                for (int b = 0; b < 54; b++) {
                    catm.setItem(b, bitem);
                }
            }

            if (hc == null) {
                for (Category cat2 : categories) {
                    if (p.hasPermission(cat2.getPermission())) {
                        cat = cat2;
                        break;
                    }
                }
            }

            // In experimental mode, a player's first visit to this category page fills the slots
            // through delayed tasks behind loading placeholders. Later visits take the else branch
            // and fill every slot at once. The page is recorded before any task runs.
            if (Main.settings.experimental && !hasLoaded(p, new CategoryPage(cat, page))) {
                addLoaded(p, new CategoryPage(cat, page));


                if (page <= cat.getPages() && page > 0) {
                    int i = 0;
                    final Category finalCate = cat;
                    for (final Head h : cat.getPageHeads(page)) {
                        final int y = i;

                        // Each task runs on the main thread after (i / loadHeadAmount) *
                        // loadTimeDelay ticks, cast to int, so heads appear in batches. With
                        // integer settings of 9 and 2, slots 0–8 share delay 0 and slots 9–17 get
                        // 2.
                        Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
                            @Override
                            public void run() {

                                // A head is free when economy is off, when the category price is 0
                                // and the head has no own price (-1.0), or when the player holds
                                // headdb.free.* or the category's free permission. Otherwise the
                                // head's own price is shown if set, else the category price. The
                                // last argument is true when the player lacks headdb.allow.buy for
                                // the category.
                                if (!Main.settings.eco || (finalCate.price == 0 && h.getPrice() == -1.0)
                                        || p.hasPermission("headdb.free.*") || p.hasPermission(finalCate.getFreePermission())) {
                                    if (h instanceof OwnHead) {
                                        catm.setItem(y, ((OwnHead) h).getHead(p, false, finalCate.getPrice(), false));
                                    } else {
                                        catm.setItem(y, h.getHead(false, finalCate.getPrice(),
                                                p.hasPermission("headdb.admin.showid"), false));
                                    }
                                } else {
                                    if (h.getPrice() != -1.0) {
                                        if (h instanceof OwnHead) {
                                            catm.setItem(y, ((OwnHead) h).getHead(p, true, h.getPrice(),
                                                    !p.hasPermission("headdb.allow.buy." + hc.toString().toLowerCase())));
                                        } else {
                                            catm.setItem(y,
                                                    h.getHead(true, h.getPrice(), p.hasPermission("headdb.admin.showid"),
                                                            !p.hasPermission(
                                                                    "headdb.allow.buy." + hc.toString().toLowerCase())));
                                        }
                                    } else {
                                        if (h instanceof OwnHead) {
                                            catm.setItem(y, ((OwnHead) h).getHead(p, true, finalCate.getPrice(),
                                                    !p.hasPermission("headdb.allow.buy." + hc.toString().toLowerCase())));
                                        } else {
                                            catm.setItem(y,
                                                    h.getHead(true, finalCate.getPrice(), p.hasPermission("headdb.admin.showid"),
                                                            !p.hasPermission(
                                                                    "headdb.allow.buy." + hc.toString().toLowerCase())));
                                        }
                                    }
                                }

                            }
                        }, (int) ((i / Main.settings.loadHeadAmount) * Main.settings.loadTimeDelay));
                        // The placeholder goes in right away, before the delayed task can run, and
                        // the task later overwrites it with the real head.
                        catm.setItem(y, iu.newItem(Main.settings.loadingHeadItem.getType(), Main.settings.loadingHeadItem.getDurability(),
                                1, Main.lang.getText("messages.loading"), ""));
                        i++;
                    }
                }

            } else {

                // The immediate path applies the same pricing rules as the staged path above, but
                // places each head at once.
                if (page <= cat.getPages() && page > 0) {
                    int i = 0;
                    for (Head h : cat.getPageHeads(page)) {
                        if (!Main.settings.eco || (cat.price == 0 && h.getPrice() == -1.0)
                                || p.hasPermission("headdb.free.*") || p.hasPermission(cat.getFreePermission())) {
                            if (h instanceof OwnHead) {
                                catm.setItem(i, ((OwnHead) h).getHead(p, false, cat.getPrice(), false));
                            } else {
                                catm.setItem(i,
                                        h.getHead(false, cat.getPrice(), p.hasPermission("headdb.admin.showid"), false));
                            }
                        } else {
                            if (h.getPrice() != -1.0) {
                                if (h instanceof OwnHead) {
                                    catm.setItem(i, ((OwnHead) h).getHead(p, true, h.getPrice(),
                                            !p.hasPermission("headdb.allow.buy." + cat.cat.toString().toLowerCase())));
                                } else {
                                    catm.setItem(i,
                                            h.getHead(true, h.getPrice(), p.hasPermission("headdb.admin.showid"),
                                                    !p.hasPermission("headdb.allow.buy." + cat.cat.toString().toLowerCase())));
                                }
                            } else {
                                if (h instanceof OwnHead) {
                                    catm.setItem(i, ((OwnHead) h).getHead(p, true, cat.getPrice(),
                                            !p.hasPermission("headdb.allow.buy." + cat.cat.toString().toLowerCase())));
                                } else {
                                    catm.setItem(i, h.getHead(true, cat.getPrice(), p.hasPermission("headdb.admin.showid"),
                                            !p.hasPermission("headdb.allow.buy." + cat.cat.toString().toLowerCase())));
                                }
                            }
                        }
                        i++;
                    }
                }

            }

            // Arrow mode: back and next arrows appear only where a neighbouring page exists. The
            // third argument, which is 1 for plain items, carries the target page, and the last
            // argument carries the category name.
            if (Main.settings.arrows) {
                if (page > 1) {
                    catm.setItem(Main.settings.arrowBackSlot, iu.newItem(Main.settings.arrowItem.getType(),
                            Main.settings.arrowItem.getDurability(), page - 1,
                            Main.lang.getText("messages.page") + " " + (page - 1), cat.name));
                }
                if (page < cat.getPages()) {
                    catm.setItem(Main.settings.arrowNextSlot, iu.newItem(Main.settings.arrowItem.getType(),
                            Main.settings.arrowItem.getDurability(), page + 1,
                            Main.lang.getText("messages.page") + " " + (page + 1), cat.name));
                }

                if (Main.settings.arrowsCurrentPage) {
                    catm.setItem(Main.settings.currentPageSlot, iu.newItem(Main.settings.currentPageItem.getType(),
                            Main.settings.currentPageItem.getDurability(), page,
                            Main.lang.getText("messages.page") + " " + page, cat.name));
                }

                ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                        Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
                catm.setItem(Main.settings.backToMenuSlot, backbutton);

                if (Main.settings.arrowsSearch) {

                    if (Main.settings.useChatSearch) {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), "");
                        catm.setItem(Main.settings.arrowSearchSlot, item);

                    } else {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                        catm.setItem(Main.settings.arrowSearchSlot, item);
                    }
                }

            } else {
                // Page-bar mode: slots 46–52 first get pages 1–7, as many as exist. The current
                // page is then marked at slot page + 45, for example slot 48 for page 3.
                for (int i = 1; i <= 7; i++) {
                    if (cat.getPages() >= i) {
                        catm.setItem(i + 45,
                                iu.newItem(Main.settings.paperPageItem.getType(), Main.settings.paperPageItem.getDurability(),
                                        i, Main.lang.getText("messages.page") + " " + i, cat.name));
                    }
                }

                // With more than seven pages and page 5 or later, the bar slides. Near the end
                // (page > pages − 3) it shows the last seven pages and marks slot 7 − (pages −
                // page) + 45, so 20 pages at page 19 shows 14–20 with the mark in slot 51.
                // Elsewhere it shows page − 3 to page + 3 with the mark in the middle slot 49, so
                // page 10 shows 7–13.
                if (page >= 5 && cat.getPages() > 7) {
                    if (page > cat.getPages() - 3) {
                        for (int i = 1; i <= 7; i++) {
                            catm.setItem(i + 45,
                                    iu.newItem(Main.settings.paperPageItem.getType(), Main.settings.paperPageItem.getDurability(),
                                            cat.getPages() - (7 - i),
                                            Main.lang.getText("messages.page") + " " + (cat.getPages() - (7 - i)),
                                            cat.name));
                        }
                        catm.setItem(7 - (cat.getPages() - page) + 45,
                                iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(),
                                        page, Main.lang.getText("messages.page") + " " + page, cat.name));

                    } else {
                        for (int i = 1; i <= 7; i++) {
                            catm.setItem(i + 45,
                                    iu.newItem(Main.settings.paperPageItem.getType(), Main.settings.paperPageItem.getDurability(),
                                            page + i - 4,
                                            Main.lang.getText("messages.page") + " " + (page + i - 4), cat.name));
                        }
                        catm.setItem(49,
                                iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(),
                                        page, Main.lang.getText("messages.page") + " " + page, cat.name));
                    }
                } else {
                    catm.setItem(page + 45,
                            iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(),
                                    page, Main.lang.getText("messages.page") + " " + page, cat.name));
                }

                // switchPlacesPageMenu swaps the back button and the search item between slots 45
                // and 53.
                if (!Main.settings.switchPlacesPageMenu) {
                    ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                            Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
                    catm.setItem(45, backbutton);

                    if (Main.settings.useChatSearch) {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), "");
                        catm.setItem(53, item);

                    } else {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                        catm.setItem(53, item);
                    }

                } else {
                    ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                            Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
                    catm.setItem(53, backbutton);

                    if (Main.settings.useChatSearch) {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), "");
                        catm.setItem(45, item);

                    } else {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                        catm.setItem(45, item);
                    }
                }
            }

            // Unlike openMainInventory, this method builds and opens the inventory in the caller's
            // thread.
            p.openInventory(catm);
        }
    }

    /**
     * Shows one icon for each distinct tag containing "font" found on alphabet heads, in the order
     * first seen and compared exactly, case included. Icons start at slot 0 and are followed by an
     * "Other" icon. Each font icon reuses the texture of a head carrying that tag and is named
     * with categoryColor plus the tag.
     */
    public void openSubFontInventory(Player p) {

        List<String> fonts = new ArrayList<String>();
        Category cat = getCategory(CategoryEnum.ALPHABET);

        for (Head head : cat.heads) {
            for (String t : head.tags) {
                if (t.toLowerCase().contains("font")) {
                    if (!fonts.contains(t)) {
                        fonts.add(t);
                    }
                }
            }
        }

        ItemUtil iu = new ItemUtil();

        String invname = "";
        // The title count is every alphabet head, with the same thousands rule as the other menus.
        if (cat.heads.size() >= 10000) {
            invname += Main.lang.getText("messages.database").replace("%count%", "" + (cat.heads.size() / 1000));
        } else {
            invname += Main.lang.getText("messages.database").replace("%count%", "" + cat.heads.size());
        }

        // The holder is given FONT_MENU here, while the font pages opened by openFontInventory use
        // HEADS_MENU.
        Inventory catm = Bukkit.getServer().createInventory(new HeadDatabaseHolder(InventoryTypeEnum.FONT_MENU), 54, invname);

        if (Main.settings.backgroundItem != null) {
            ItemStack bitem = iu.newItem(Main.settings.backgroundItem.getType(), Main.settings.backgroundItem.getDurability(), 1,
                    "", "");
            for (int b = 0; b < 54; b++) {
                catm.setItem(b, bitem);
            }
        }

        if (!Main.settings.switchPlacesPageMenu) {
            ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                    Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
            catm.setItem(45, backbutton);

            if (Main.settings.useChatSearch) {

                ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(), 1,
                        Main.lang.getText("messages.searchForHeads"), "");
                catm.setItem(53, item);

            } else {

                ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(), 1,
                        Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                catm.setItem(53, item);
            }

        } else {
            ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                    Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
            catm.setItem(53, backbutton);

            if (Main.settings.useChatSearch) {

                ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(), 1,
                        Main.lang.getText("messages.searchForHeads"), "");
                catm.setItem(45, item);

            } else {

                ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(), 1,
                        Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                catm.setItem(45, item);
            }
        }

        int i = 0;

        for (String f : fonts) {
            Head random = null;
            // fontlist ends up holding only heads that carry tag f. The loop iterates over a copy
            // so heads can be removed during it.
            List<Head> fontlist = new ArrayList<Head>(cat.heads);
            for (Head h2 : new ArrayList<Head>(fontlist)) {
                if (!h2.tags.contains(f)) {
                    fontlist.remove(h2);
                    continue;
                }
                if (h2.name.toLowerCase().endsWith("")) {
                    random = h2;
                }
            }

            // A font takes a slot only when a head was chosen, so the icons stay in consecutive
            // slots.
            if (random != null) {
                catm.setItem(i, HeadUtil.create(random.b64, 1, Main.lang.getText("messages.categoryColor") + f, "", "",
                        UUID.randomUUID()));
                i++;
            }

        }
        // "Other" follows the last font icon. openFontInventory reads the font name "other" as
        // heads with no font tag.
        catm.setItem(i, HeadUtil.create(b64Other, 1, Main.lang.getText("messages.categoryColor") + "Other", "", "",
                UUID.randomUUID()));

        p.openInventory(catm);
    }

    /**
     * The same display-name lookup as openInventory(String, int, Player), used for font pages.
     */
    public boolean openFontInventory(String category, String f, int page, Player p) {
        for (Category c : categories) {
            if (c.name.equalsIgnoreCase(category)) {
                openFontInventory(c.cat, f, page, p);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows one font of a category. When f is "other" in any case, it keeps heads with no tag
     * containing "font"; any other f keeps heads whose tags contain f exactly. Page 0 opens
     * nothing and pages past the end step down one at a time, so an empty font list ends at page 0
     * and opens nothing.
     */
    public void openFontInventory(CategoryEnum hc, String f, int page, Player p) {
        ItemUtil iu = new ItemUtil();

        Category cat = getCategory(hc);

        if (page == 0) {
            return;
        }

        List<Head> fontlist = new ArrayList<Head>(cat.heads);
        for (Head h2 : new ArrayList<Head>(fontlist)) {
            if (f.equalsIgnoreCase("other")) {
                for (String t : h2.tags) {
                    if (t.toLowerCase().contains("font")) {
                        fontlist.remove(h2);
                        break;
                    }
                }
            } else {
                if (!h2.tags.contains(f)) {
                    fontlist.remove(h2);
                }
            }
        }
        int pages = 0;
        int perPage = 45;
        // Ceiling division by 45: 90 heads give 2 pages, and 91 give 3.
        if (fontlist.size() % perPage == 0) {
            pages = fontlist.size() / perPage;
        } else {
            pages = fontlist.size() / perPage + 1;
        }

        if (page > pages) {
            openFontInventory(hc, f, page - 1, p);
            return;
        }

        String invname = "";
        if (fontlist.size() >= 10000) {
            invname += Main.lang.getText("messages.database").replace("%count%", "" + (fontlist.size() / 1000));
        } else {
            invname += Main.lang.getText("messages.database").replace("%count%", "" + fontlist.size());
        }

        Inventory catm = Bukkit.getServer().createInventory(new HeadDatabaseHolder(InventoryTypeEnum.HEADS_MENU), 54, invname);

        if (Main.settings.backgroundItem != null) {
            ItemStack bitem = iu.newItem(Main.settings.backgroundItem.getType(), Main.settings.backgroundItem.getDurability(), 1,
                    "", "");
            for (int b = 0; b < 54; b++) {
                catm.setItem(b, bitem);
            }
        }

        if (hc == null) {
            for (Category cat2 : categories) {
                if (p.hasPermission(cat2.getPermission())) {
                    cat = cat2;
                    break;
                }
            }
        }

        List<Head> pageheads = new ArrayList<Head>();
        // Page p covers indices (p − 1) × 45 to p × 45 − 1, so page 2 holds heads 45–89. The first
        // index past the end of the list throws, and the catch ends the loop.
        for (int i = (page - 1) * perPage; i < page * perPage; i++) {
            try {
                pageheads.add(fontlist.get(i));
            } catch (Exception e) {
                break;
            }
        }

        // The recorded page includes the font, so each font of a category is tracked on its own.
        if (Main.settings.experimental && !hasLoaded(p, new CategoryPage(cat, page, f))) {
            addLoaded(p, new CategoryPage(cat, page, f));


            if (page <= pages && page > 0) {
                int i = 0;
                Category cate = cat;

                // Here whether heads are free depends on the category price alone, and every head
                // is shown at the category price, whatever its own price.
                if (!Main.settings.eco || cat.price == 0 || p.hasPermission("headdb.free.*")
                        || p.hasPermission(cat.getFreePermission())) {
                    for (final Head h : pageheads) {
                        final int y = i;

                        Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
                            @Override
                            public void run() {
                                catm.setItem(y, h.getHead(false, cate.getPrice(), p.hasPermission("headdb.admin.showid"), false));
                            }
                        }, (int) ((i / Main.settings.loadHeadAmount) * Main.settings.loadTimeDelay));
                        catm.setItem(y, iu.newItem(Main.settings.loadingHeadItem.getType(),
                                Main.settings.loadingHeadItem.getDurability(), 1, Main.lang.getText("messages.loading"), ""));

                        i++;
                    }
                } else {
                    for (final Head h : pageheads) {
                        final int y = i;

                        Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
                            @Override
                            public void run() {
                                catm.setItem(y, h.getHead(true, cate.getPrice(), p.hasPermission("headdb.admin.showid"),
                                        !p.hasPermission("headdb.allow.buy." + hc.toString().toLowerCase())));
                            }
                        }, (int) ((i / Main.settings.loadHeadAmount) * Main.settings.loadTimeDelay));
                        catm.setItem(y, iu.newItem(Main.settings.loadingHeadItem.getType(),
                                Main.settings.loadingHeadItem.getDurability(), 1, Main.lang.getText("messages.loading"), ""));

                        i++;
                    }
                }

            }

        } else {

            if (page <= pages && page > 0) {
                int i = 0;
                if (!Main.settings.eco || cat.price == 0 || p.hasPermission("headdb.free.*")
                        || p.hasPermission(cat.getFreePermission())) {
                    for (Head h : pageheads) {
                        catm.setItem(i,
                                h.getHead(false, cat.getPrice(), p.hasPermission("headdb.admin.showid"), false));
                        i++;
                    }
                } else {
                    for (Head h : pageheads) {
                        catm.setItem(i,
                                h.getHead(true, cat.getPrice(), p.hasPermission("headdb.admin.showid"),
                                        !p.hasPermission("headdb.allow.buy." + hc.toString().toLowerCase())));
                        i++;
                    }
                }
            }

        }

        // Navigation items carry the category name and the font joined by ':' as their last
        // argument, where category pages carry the name only.
        if (Main.settings.arrows) {
            if (page > 1) {
                catm.setItem(Main.settings.arrowBackSlot, iu.newItem(Main.settings.arrowItem.getType(),
                        Main.settings.arrowItem.getDurability(), page - 1,
                        Main.lang.getText("messages.page") + " " + (page - 1), cat.name + ":" + f));
            }
            if (page < pages) {
                catm.setItem(Main.settings.arrowNextSlot, iu.newItem(Main.settings.arrowItem.getType(),
                        Main.settings.arrowItem.getDurability(), page + 1,
                        Main.lang.getText("messages.page") + " " + (page + 1), cat.name + ":" + f));
            }

            if (Main.settings.arrowsCurrentPage) {
                catm.setItem(Main.settings.currentPageSlot, iu.newItem(Main.settings.currentPageItem.getType(),
                        Main.settings.currentPageItem.getDurability(), page,
                        Main.lang.getText("messages.page") + " " + page, cat.name + ":" + f));
            }

            ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                    Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
            catm.setItem(Main.settings.backToMenuSlot, backbutton);

            if (Main.settings.arrowsSearch) {

                if (Main.settings.useChatSearch) {

                    ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                            1, Main.lang.getText("messages.searchForHeads"), "");
                    catm.setItem(Main.settings.arrowSearchSlot, item);

                } else {

                    ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                            1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                    catm.setItem(Main.settings.arrowSearchSlot, item);
                }
            }

        } else {
            for (int i = 1; i <= 7; i++) {
                if (pages >= i) {
                    catm.setItem(i + 45,
                            iu.newItem(Main.settings.paperPageItem.getType(), Main.settings.paperPageItem.getDurability(),
                                    i, Main.lang.getText("messages.page") + " " + i, cat.name + ":" + f));
                }
            }

            // The same sliding seven-page bar as in openInventory, computed from the font's page
            // count.
            if (page >= 5 && pages > 7) {
                if (page > pages - 3) {
                    for (int i = 1; i <= 7; i++) {
                        catm.setItem(i + 45,
                                iu.newItem(Main.settings.paperPageItem.getType(), Main.settings.paperPageItem.getDurability(),
                                        pages - (7 - i), Main.lang.getText("messages.page") + " " + (pages - (7 - i)),
                                        cat.name + ":" + f));
                    }
                    catm.setItem(7 - (pages - page) + 45,
                            iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(), page,
                                    Main.lang.getText("messages.page") + " " + page, cat.name + ":" + f));

                } else {
                    for (int i = 1; i <= 7; i++) {
                        catm.setItem(i + 45,
                                iu.newItem(Main.settings.paperPageItem.getType(), Main.settings.paperPageItem.getDurability(),
                                        page + i - 4,
                                        Main.lang.getText("messages.page") + " " + (page + i - 4), cat.name + ":" + f));
                    }
                    catm.setItem(49,
                            iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(), page,
                                    Main.lang.getText("messages.page") + " " + page, cat.name + ":" + f));
                }
            } else {
                catm.setItem(page + 45,
                        iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(), page,
                                Main.lang.getText("messages.page") + " " + page, cat.name + ":" + f));
            }

            if (!Main.settings.switchPlacesPageMenu) {
                ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                        Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
                catm.setItem(45, backbutton);

                if (Main.settings.useChatSearch) {

                    ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                            1, Main.lang.getText("messages.searchForHeads"), "");
                    catm.setItem(53, item);

                } else {

                    ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                            1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                    catm.setItem(53, item);
                }
            } else {
                ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                        Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
                catm.setItem(53, backbutton);

                if (Main.settings.useChatSearch) {

                    ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                            1, Main.lang.getText("messages.searchForHeads"), "");
                    catm.setItem(45, item);

                } else {

                    ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                            1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                    catm.setItem(45, item);
                }
            }
        }

        p.openInventory(catm);
    }

    /**
     * Searches on an async task and opens a fresh results inventory on the main thread. A category
     * is skipped when it is custom, disabled or not permitted. With economy on and showNoPerm off,
     * a category the player may not buy from is skipped too. Online players whose names contain
     * the text become new heads unless they hold headdb.online.hide, and other categories add
     * heads whose search() accepts the text, in category order.
     */
    public void openSearchInventory(String search, int page, Player p) {
        if (totalAmount == 0) {
            p.sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.databaseStillLoading"));
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(Main.main, new Runnable() {
            @Override
            public void run() {
                ItemUtil iu = new ItemUtil();

                List<Head> heads = new ArrayList<>();
                for (Category cat : categories) {
                    if ((Main.settings.eco && !Main.settings.showNoPerm && !p
                            .hasPermission("headdb.allow.buy." + cat.cat.toString().toLowerCase()))
                            || cat.cat.toString().toLowerCase().contains("custom") || !p.hasPermission(cat.getPermission())
                            || cat.isDisabled()) {
                        continue;
                    }
                    if (cat.cat.equals(CategoryEnum.ONLINE_PLAYERS)) {
                        for (Player p2 : Bukkit.getOnlinePlayers()) {
                            if (p2.getName().toLowerCase().contains(search.toLowerCase())) {
                                if (!p2.hasPermission("headdb.online.hide")) {
                                    heads.add(new Head(p2, cat));
                                }
                            }
                        }
                    } else {
                        for (Head h : cat.heads) {
                            if (h.search(search)) {
                                heads.add(h);
                            }
                        }
                    }
                }

                int size = heads.size();
                int perPage = 45;
                // searchAmount is increased before the empty check, so searches that find nothing
                // are counted too.
                Main.searchAmount++;

                if (size == 0) {
                    p.sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.noHeadsFound"));
                    return;
                }

                String invname = "";
                if (size >= 10000) {
                    invname += Main.lang.getText("messages.search").replace("%count%", "" + (size / 1000));
                } else {
                    invname += Main.lang.getText("messages.search").replace("%count%", "" + size);
                }

                Inventory catm = Bukkit.getServer().createInventory(new HeadDatabaseHolder(InventoryTypeEnum.HEADS_MENU), 54,
                        invname);

                if (Main.settings.backgroundItem != null) {
                    ItemStack bitem = iu.newItem(Main.settings.backgroundItem.getType(),
                            Main.settings.backgroundItem.getDurability(), 1, "", "");
                    for (int b = 0; b < 54; b++) {
                        catm.setItem(b, bitem);
                    }
                }

                int i = 0;
                int pages = 0;
                // Ceiling division by 45, capped at 64 pages. For example, 4000 results give 89
                // pages, cut to 64, so the page controls lead no further than result 2880.
                if (size % perPage == 0) {
                    pages = size / perPage;
                } else {
                    pages = size / perPage + 1;
                }

                if (pages > 64) {
                    pages = 64;
                }

                // This page bar lists pages 1–7 and marks the current page at slot page + 45, with
                // no sliding window.
                if (!Main.settings.arrows) {
                    for (i = 1; i <= 7; i++) {
                        if (pages >= i) {
                            catm.setItem(i + 45, iu.newItem(Main.settings.paperPageItem.getType(),
                                    Main.settings.paperPageItem.getDurability(), i,
                                    Main.lang.getText("messages.page") + " " + i, search));
                        }
                    }

                    catm.setItem(page + 45,
                            iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(),
                                    page, Main.lang.getText("messages.page") + " " + page, search));

                    if (!Main.settings.switchPlacesPageMenu) {
                        ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                                Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
                        catm.setItem(45, backbutton);

                        if (Main.settings.useChatSearch) {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(),
                                Main.settings.searchItem.getDurability(), 1, Main.lang.getText("messages.searchForHeads"), "");
                        catm.setItem(53, item);

                        } else {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(),
                                Main.settings.searchItem.getDurability(), 1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                        catm.setItem(53, item);
                        }

                    } else {
                        ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                                Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
                        catm.setItem(53, backbutton);

                        if (Main.settings.useChatSearch) {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(),
                                Main.settings.searchItem.getDurability(), 1, Main.lang.getText("messages.searchForHeads"), "");
                        catm.setItem(45, item);

                        } else {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(),
                                Main.settings.searchItem.getDurability(), 1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                        catm.setItem(45, item);
                        }
                    }

                } else {

                    if (page > 1) {
                        catm.setItem(Main.settings.arrowBackSlot, iu.newItem(Main.settings.arrowItem.getType(),
                                Main.settings.arrowItem.getDurability(), page - 1,
                                Main.lang.getText("messages.page") + " " + (page - 1), search));
                    }
                    if (page < pages) {
                        catm.setItem(Main.settings.arrowNextSlot,
                                iu.newItem(Main.settings.arrowItem.getType(), Main.settings.arrowItem.getDurability(), page + 1,
                                        Main.lang.getText("messages.page") + " " + (page + 1), search));
                    }

                    if (Main.settings.arrowsCurrentPage) {
                        catm.setItem(Main.settings.currentPageSlot,
                                iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(),
                                        page, Main.lang.getText("messages.page") + " " + page, search));
                    }

                    ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                            Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
                    catm.setItem(Main.settings.backToMenuSlot, backbutton);

                    if (Main.settings.arrowsSearch) {

                        if (Main.settings.useChatSearch) {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), "");
                        catm.setItem(Main.settings.arrowSearchSlot, item);

                        } else {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                        catm.setItem(Main.settings.arrowSearchSlot, item);
                        }
                    }
                }

                if (!Main.settings.experimental) {

                    // Slots past the last result are skipped, so the final page is only partly
                    // filled. Each head is priced by the category whose cat equals h.c.
                    for (i = 0; i < perPage; i++) {

                        if (i + (page - 1) * perPage >= size) {
                            continue;
                        }

                        Head h = heads.get(i + (page - 1) * perPage);
                        Category hcat = null;
                        for (Category c : categories) {
                            if (c.cat.equals(h.c)) {
                                hcat = c;
                            }
                        }
                        // Search pricing uses the category price only. A head is free with economy
                        // off, with a category price of 0, or with either free permission.
                        if (p.hasPermission("headdb.free.*") || p.hasPermission(hcat.getFreePermission()) || !Main.settings.eco
                                || hcat.price == 0) {
                            catm.setItem(i,
                                    h.getHead(false, hcat.getPrice(), p.hasPermission("headdb.admin.showid"), false));
                        } else {
                            catm.setItem(i, h.getHead(true, hcat.getPrice(), p.hasPermission("headdb.admin.showid"),
                                    !p.hasPermission("headdb.allow.buy." + hcat.cat.toString().toLowerCase())));
                        }

                    }

                } else {


                    // This staged path has no hasLoaded check, so every search page loads in
                    // stages on every visit.
                    i = 0;
                    while (i < perPage && i + (page - 1) * perPage < size) {

                        Head h = heads.get(i + (page - 1) * perPage);
                        Category hcat = null;
                        for (Category c : categories) {
                            if (c.cat.equals(h.c)) {
                                hcat = c;
                            }
                        }
                        if (p.hasPermission("headdb.free.*") || p.hasPermission(hcat.getFreePermission()) || !Main.settings.eco
                                || hcat.price == 0) {
                            final int y = i;
                            final Category cate = hcat;

                            Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
                                @Override
                                public void run() {
                                    // The delayed write happens only while the slot still holds an
                                    // item of the loading type. A slot that has since been
                                    // replaced, for example by a redraw through the other
                                    // overload, is left alone.
                                    if (catm.getItem(y).getType().equals(Main.settings.loadingHeadItem.getType())) {
                                    catm.setItem(y,
                                            h.getHead(false, cate.getPrice(), p.hasPermission("headdb.admin.showid"), false));
                                    }
                                }
                            }, (int) ((i / Main.settings.loadHeadAmount) * Main.settings.loadTimeDelay));
                            catm.setItem(y, iu.newItem(Main.settings.loadingHeadItem.getType(),
                                    Main.settings.loadingHeadItem.getDurability(), 1, Main.lang.getText("messages.loading"), ""));

                        } else {
                            final int y = i;
                            final Category cate = hcat;

                            Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
                                @Override
                                public void run() {
                                    if (catm.getItem(y).getType().equals(Main.settings.loadingHeadItem.getType())) {
                                    catm.setItem(y,
                                            h.getHead(true, cate.getPrice(), p.hasPermission("headdb.admin.showid"),
                                                    !p.hasPermission("headdb.allow.buy." + cate.cat.toString().toLowerCase())));
                                    }
                                }
                            }, (int) ((i / Main.settings.loadHeadAmount) * Main.settings.loadTimeDelay));
                            catm.setItem(y,
                                    iu.newItem(Main.settings.loadingHeadItem.getType(), Main.settings.loadingHeadItem.getDurability(),
                                            1, Main.lang.getText("messages.loading"), ""));
                        }

                        i++;
                    }

                }

                // The finished inventory is opened from a main-thread task, after any open
                // inventory is closed.
                new BukkitRunnable() {
                    public void run() {
                        p.closeInventory();
                        p.openInventory(catm);
                    }
                }.runTask(Main.main);

            }
        });
    }

    /**
     * Key for the per-character shift in loadDatabase. Character f of an address is shifted back
     * by key character f modulo the key length.
     */
    public static String key = "";

    /**
     * Redraws catm in place for another page or search term, on an async task, without opening an
     * inventory, so the changes show in whatever view already holds catm. Unlike the other
     * overload it neither checks totalAmount nor counts the search. Page 0 and pages past the end
     * are handled like openInventory, by returning or recursing with page − 1.
     */
    public void openSearchInventory(String search, int page, Player p, Inventory catm) {
        Bukkit.getScheduler().runTaskAsynchronously(Main.main, new Runnable() {
            @Override
            public void run() {

                ItemUtil iu = new ItemUtil();

                if (Main.settings.backgroundItem != null) {
                    ItemStack bitem = iu.newItem(Main.settings.backgroundItem.getType(),
                            Main.settings.backgroundItem.getDurability(), 1, "", "");
                    for (int b = 0; b < 54; b++) {
                        catm.setItem(b, bitem);
                    }
                } else {
                    // Without a background item every slot is cleared, so nothing from the
                    // previous page remains.
                    for (int b = 0; b < 54; b++) {
                        catm.clear(b);
                    }
                }

                // The back and search buttons are placed before the search runs, so they remain
                // when no head matches and the method returns early.
                if (!Main.settings.switchPlacesPageMenu) {
                    ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                            Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
                    catm.setItem(45, backbutton);

                    if (Main.settings.useChatSearch) {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), "");
                        catm.setItem(53, item);

                    } else {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                        catm.setItem(53, item);
                    }
                } else {
                    ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                            Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
                    catm.setItem(53, backbutton);

                    if (Main.settings.useChatSearch) {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), "");
                        catm.setItem(45, item);

                    } else {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                        catm.setItem(45, item);
                    }
                }

                List<Head> heads = new ArrayList<>();
                for (Category cat : categories) {
                    if ((Main.settings.eco && !Main.settings.showNoPerm && !p
                            .hasPermission("headdb.allow.buy." + cat.cat.toString().toLowerCase()))
                            || cat.cat.toString().toLowerCase().contains("custom") || !p.hasPermission(cat.getPermission())
                            || cat.isDisabled()) {
                        continue;
                    }
                    if (cat.cat.equals(CategoryEnum.ONLINE_PLAYERS)) {
                        for (Player p2 : Bukkit.getOnlinePlayers()) {
                            if (p2.getName().toLowerCase().contains(search.toLowerCase())) {
                                if (!p2.hasPermission("headdb.online.hide")) {
                                    heads.add(new Head(p2, cat));
                                }
                            }
                        }
                    } else {
                        for (Head h : cat.heads) {
                            if (h.search(search)) {
                                heads.add(h);
                            }
                        }
                    }
                }

                int size = heads.size();
                int perPage = 45;

                // With no result, the inventory keeps only its background and buttons, and the
                // player gets the message.
                if (size == 0) {
                    p.sendMessage(Main.lang.getText("messages.prefix") + " " + Main.lang.getText("messages.noHeadsFound"));
                    return;
                }

                int i = 0;
                int pages = 0;
                if (size % perPage == 0) {
                    pages = size / perPage;
                } else {
                    pages = size / perPage + 1;
                }

                // The same 64-page cap as the other overload.
                if (pages > 64) {
                    pages = 64;
                }

                if (page == 0) {
                    return;
                } else if (page > pages) {
                    openSearchInventory(search, page - 1, p, catm);
                    return;
                }

                if (!Main.settings.arrows) {
                    for (i = 1; i <= 7; i++) {
                        if (pages >= i) {
                            catm.setItem(i + 45,
                                    iu.newItem(Main.settings.paperPageItem.getType(), Main.settings.paperPageItem.getDurability(),
                                            i, Main.lang.getText("messages.page") + " " + i, search));
                        }
                    }

                    // The same sliding seven-page bar as openInventory, labelled with the search
                    // text.
                    if (page >= 5 && pages > 7) {
                        if (page > pages - 3) {
                            for (i = 1; i <= 7; i++) {
                                catm.setItem(i + 45, iu.newItem(Main.settings.paperPageItem.getType(),
                                        Main.settings.paperPageItem.getDurability(), pages - (7 - i),
                                        Main.lang.getText("messages.page") + " " + (pages - (7 - i)), search));
                            }
                            catm.setItem(7 - (pages - page) + 45,
                                    iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(),
                                            page, Main.lang.getText("messages.page") + " " + page, search));
                        } else {
                            for (i = 1; i <= 7; i++) {
                                catm.setItem(i + 45,
                                        iu.newItem(Main.settings.paperPageItem.getType(), Main.settings.paperPageItem.getDurability(),
                                                page + i - 4,
                                                Main.lang.getText("messages.page") + " " + (page + i - 4),
                                                search));
                            }
                            catm.setItem(49,
                                    iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(),
                                            page, Main.lang.getText("messages.page") + " " + page, search));
                        }
                    } else {
                        catm.setItem(page + 45,
                                iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(),
                                        page, Main.lang.getText("messages.page") + " " + page, search));
                    }

                } else {

                    if (page > 1) {
                        catm.setItem(Main.settings.arrowBackSlot, iu.newItem(Main.settings.arrowItem.getType(),
                                Main.settings.arrowItem.getDurability(), page - 1,
                                Main.lang.getText("messages.page") + " " + (page - 1), search));
                    }
                    if (page < pages) {
                        catm.setItem(Main.settings.arrowNextSlot,
                                iu.newItem(Main.settings.arrowItem.getType(), Main.settings.arrowItem.getDurability(), page + 1,
                                        Main.lang.getText("messages.page") + " " + (page + 1), search));
                    }

                    if (Main.settings.arrowsCurrentPage) {
                        catm.setItem(Main.settings.currentPageSlot,
                                iu.newItem(Main.settings.currentPageItem.getType(), Main.settings.currentPageItem.getDurability(),
                                        page, Main.lang.getText("messages.page") + " " + page, search));
                    }

                    ItemStack backbutton = iu.newItem(Main.settings.backToMenuItem.getType(),
                            Main.settings.backToMenuItem.getDurability(), 1, Main.lang.getText("messages.backToMenu"), "");
                    catm.setItem(Main.settings.backToMenuSlot, backbutton);

                    if (Main.settings.arrowsSearch) {

                        if (Main.settings.useChatSearch) {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), "");
                        catm.setItem(Main.settings.arrowSearchSlot, item);

                        } else {

                        ItemStack item = iu.newItem(Main.settings.searchItem.getType(), Main.settings.searchItem.getDurability(),
                                1, Main.lang.getText("messages.searchForHeads"), Main.lang.getText("messages.searchCommand"));
                        catm.setItem(Main.settings.arrowSearchSlot, item);
                        }
                    }
                }

                // The immediate fill matches the other overload: slots past the last result are
                // skipped, and pricing uses the category price only.
                if (!Main.settings.experimental) {

                    for (i = 0; i < perPage; i++) {

                        if (i + (page - 1) * perPage >= size) {
                            continue;
                        }

                        Head h = heads.get(i + (page - 1) * perPage);
                        Category hcat = null;
                        for (Category c : categories) {
                            if (c.cat.equals(h.c)) {
                                hcat = c;
                            }
                        }
                        if (p.hasPermission("headdb.free.*") || p.hasPermission(hcat.getFreePermission()) || !Main.settings.eco
                                || hcat.price == 0) {
                            catm.setItem(i,
                                    h.getHead(false, hcat.getPrice(), p.hasPermission("headdb.admin.showid"), false));
                        } else {
                            catm.setItem(i, h.getHead(true, hcat.getPrice(), p.hasPermission("headdb.admin.showid"),
                                    !p.hasPermission("headdb.allow.buy." + hcat.cat.toString().toLowerCase())));
                        }

                    }

                } else {


                    // The same staged fill as openSearchInventory(String, int, Player), also
                    // without a hasLoaded check. Its loading-type test keeps tasks from an earlier
                    // redraw off slots that were already replaced.
                    i = 0;
                    while (i < perPage && i + (page - 1) * perPage < size) {

                        Head h = heads.get(i + (page - 1) * perPage);
                        Category hcat = null;
                        for (Category c : categories) {
                            if (c.cat.equals(h.c)) {
                                hcat = c;
                            }
                        }
                        if (p.hasPermission("headdb.free.*") || p.hasPermission(hcat.getFreePermission()) || !Main.settings.eco
                                || hcat.price == 0) {
                            final int y = i;
                            final Category cate = hcat;

                            Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
                                @Override
                                public void run() {
                                    if (catm.getItem(y).getType().equals(Main.settings.loadingHeadItem.getType())) {
                                    catm.setItem(y,
                                            h.getHead(false, cate.getPrice(), p.hasPermission("headdb.admin.showid"), false));
                                    }
                                }
                            }, (int) ((i / Main.settings.loadHeadAmount) * Main.settings.loadTimeDelay));
                            catm.setItem(y, iu.newItem(Main.settings.loadingHeadItem.getType(),
                                    Main.settings.loadingHeadItem.getDurability(), 1, Main.lang.getText("messages.loading"), ""));

                        } else {
                            final int y = i;
                            final Category cate = hcat;

                            Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
                                @Override
                                public void run() {
                                    if (catm.getItem(y).getType().equals(Main.settings.loadingHeadItem.getType())) {
                                    catm.setItem(y,
                                            h.getHead(true, cate.getPrice(), p.hasPermission("headdb.admin.showid"),
                                                    !p.hasPermission("headdb.allow.buy." + cate.cat.toString().toLowerCase())));
                                    }
                                }
                            }, (int) ((i / Main.settings.loadHeadAmount) * Main.settings.loadTimeDelay));
                            catm.setItem(y,
                                    iu.newItem(Main.settings.loadingHeadItem.getType(), Main.settings.loadingHeadItem.getDurability(),
                                            1, Main.lang.getText("messages.loading"), ""));
                        }

                        i++;
                    }

                }

            }
        });
    }

    /**
     * Compares enums by identity and returns null for a value never added to categories.
     */
    public Category getCategory(CategoryEnum cat) {
        for (Category c : categories) {
            if (c.cat == cat) {
                return c;
            }
        }
        return null;
    }
}
