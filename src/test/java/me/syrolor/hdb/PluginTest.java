/*
 * Base for the plug-in tests. For each test it builds a fresh CraftServer in a JUnit temporary
 * folder, serves a head database CSV and optionally writes config.yml, then loads the built
 * plug-in from target/classes and enables it; the server is shut down after the test. Helpers act
 * as a player would, through commands, clicks and chat, and each action is followed by five ticks.
 * Read-only helpers return the open menu, item names and lore, the player's last message and
 * whether the log holds a line.
 */
package me.syrolor.hdb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in as a server does: the stand-in server loads it from its plugin.yml and enables
 * it, with the head database a CSV that the test serves.
 */
abstract class PluginTest {

    /** category;id;name;texture;flag;tags */
    static final String CSV = String.join("\n",
            "alphabet;1;\"Oak A\";a1;0;\"Oak Font|Letter\"",
            "alphabet;2;\"Oak B\";a2;0;\"Oak Font|Letter\"",
            "alphabet;3;\"Stone A\";a3;0;\"Stone Font|Letter\"",
            "alphabet;4;\"Question\";a4;0;\"Symbol\"",
            "animals;5;\"Cow\";b5;0;\"Farm|Mob\"",
            "animals;6;\"Fox\";b6;1;\"Forest|Mob\"",
            "blocks;7;\"Grass Block\";c7;0;\"Nature\"",
            "decoration;8;\"Snow Globe\";d8;0;\"Snow|Exclusive\"",
            "food-drinks;9;\"Hot Chocolate\";e9;0;\"Drink|Snow\"",
            "monsters;10;\"Ghost\";f10;0;\"Spooky\"");

    /**
     * JUnit gives each test a new empty folder, so plug-in data and config.yml never carry over
     * from one test to the next.
     */
    @TempDir
    Path dir;
    /**
     * Set by load, or directly in a test that builds its own server; stop relies on it being null
     * when no server was made.
     */
    CraftServer server;
    Plugin plugin;

    /**
     * Loads and enables the plug-in without running a tick: the database is not loaded yet.
     * config holds config.yml lines over the jar's defaults; csv null serves no database.
     */
    void load(String csv, String config, String... standIns) throws Exception {
        // A server starts with the plug-in's classes new: no converter queue or cache of an earlier test.
        me.syrolor.hdb.object.HeadConverter.queue.clear();
        me.syrolor.hdb.object.HeadConverter.cache.clear();
        me.syrolor.hdb.object.HeadConverter.cacheUpdate.clear();
        // Rooted in the temporary folder, so the plugins folder lies under dir; StartTest writes a
        // language file there before start.
        server = new CraftServer(dir.toFile(), false);
        if (csv != null) {
            // With csv null nothing is served at the database address, which is how StartTest
            // makes the download fail.
            server.serve(CraftServer.DATABASE, csv);
        }
        if (config != null) {
            // HeadDatabase is the plug-in's data folder, and the file is written before loading so
            // the plug-in reads it on enable.
            File data = new File(server.getPluginsFolder(), "HeadDatabase");
            data.mkdirs();
            Files.write(new File(data, "config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        // Extra plug-ins such as Vault are added before HeadDatabase loads.
        server.addStandInPlugins(standIns);
        // The path is relative, so tests must run from the project root after the main classes are
        // compiled.
        plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
        server.enablePlugins();
    }

    void start(String config, String... standIns) throws Exception {
        load(CSV, config, standIns);
        // The five ticks load leaves out; after them the database is in place, as StartTest shows
        // with its load event.
        server.tick(5);
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Op lets commands and menus pass permission checks; tests about permissions join a player
     * plainly instead.
     */
    CraftPlayer op(String name) {
        CraftPlayer player = server.join(name);
        player.setOp(true);
        return player;
    }

    void run(CommandSender sender, String command) {
        server.dispatchCommand(sender, command);
        // Commands run five ticks so their menu is open before the next line; RulesTest calls
        // dispatchCommand directly to look before these ticks.
        server.tick(5);
    }

    InventoryClickEvent click(CraftPlayer player, int slot) {
        return click(player, slot, ClickType.LEFT);
    }

    InventoryClickEvent click(CraftPlayer player, int slot, ClickType type) {
        // Returns the event so a test can check isCancelled; the ticks after it let a menu opened
        // by the click appear.
        InventoryClickEvent event = server.click(player, slot, type);
        server.tick(5);
        return event;
    }

    static Inventory menu(CraftPlayer player) {
        // The top inventory is the menu; null when the player has no view open.
        return player.getOpenInventory() == null ? null : player.getOpenInventory().getTopInventory();
    }

    static String name(ItemStack item) {
        // Null for an empty slot or an item without meta.
        return item == null || !item.hasItemMeta() ? null : item.getItemMeta().getDisplayName();
    }

    static List<String> lore(ItemStack item) {
        // The item must not be null; missing lore gives an empty list so tests can compare with a
        // list.
        return item.getItemMeta().getLore() == null ? new ArrayList<String>() : item.getItemMeta().getLore();
    }

    /** The display names of the heads (skulls) of an inventory, slot by slot. */
    static List<String> heads(Inventory inventory) {
        List<String> names = new ArrayList<String>();
        for (ItemStack item : inventory.getContents()) {
            // Only skulls with meta count, so page items, maps and panes are skipped, but a
            // featured icon, being a skull, is included.
            if (item != null && item.getType() == org.bukkit.Material.SKULL_ITEM && item.hasItemMeta()) {
                names.add(name(item));
            }
        }
        return names;
    }

    static String last(CraftPlayer player) {
        List<String> messages = player.getMessages();
        // Null when the player has received no message.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    boolean logged(String text) {
        for (String line : server.getLog()) {
            // A substring match against each log line in turn.
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
