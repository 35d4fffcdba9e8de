/*
 * Runs each command through the test server and checks the menus it opens, the items it gives and
 * the chat or log lines it sends. It covers hdb with its subcommands search, info, open, reload,
 * give, random and base64, the phead command and its aliases, and tab completion. The cases differ
 * by sender: operators, players with only headdb.open or with no permission, the console and a
 * command block, plus players who are not online.
 */
package me.syrolor.hdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import me.syrolor.hdb.enums.CategoryEnum;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.command.CraftBlockCommandSender;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

/**
 * The commands.
 */
class CommandTest extends PluginTest {

    @Test
    void hdbOpensTheMainMenu() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        run(steve, "hdb");
        // The title shows the total of 10 heads, and the Alphabet icon in slot 10 shows its
        // category's count in the lore.
        assertEquals("§8Head Database §7(10)", menu(steve).getTitle());
        assertEquals("§6Alphabet", name(menu(steve).getItem(10)));
        assertEquals(Arrays.asList("§74 heads"), lore(menu(steve).getItem(10)));
        // heads is an alias that opens the same main menu.
        run(steve, "heads");
        assertEquals("§8Head Database §7(10)", menu(steve).getTitle());
    }

    @Test
    void hdbRefusesTheConsoleThePermissionlessAndWhileLoading() throws Exception {
        // load starts the plug-in without waiting for the database, so the first hdb gets the
        // loading message; five ticks later loading is done.
        load(CSV, null);
        CraftPlayer steve = op("Steve");
        server.dispatchCommand(steve, "hdb");
        assertEquals("§8[§6HDB§8] §r§cThe database is still loading, please try again in a moment.", last(steve));
        server.tick(5);
        run(server.getConsoleSender(), "hdb");
        // The console cannot open menus, so plain hdb gets the usage line with only the console
        // subcommands.
        assertTrue(logged("Error: /hdb reload|open|give|random"));
        CraftPlayer alex = server.join("Alex");
        run(alex, "hdb");
        // A player without headdb.open is refused and no menu opens.
        assertEquals("§cYou don't have permission to do that.", last(alex));
        assertNull(menu(alex));
    }

    @Test
    void searchOpensResultsOrTheNamedCategory() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        server.join("Alexander");
        run(steve, "hdb search snow");
        // A free-text search shows the number of matches in the title.
        assertEquals("§8Search results §7(2)", menu(steve).getTitle());
        assertEquals(Arrays.asList("§eSnow Globe", "§eHot Chocolate"), heads(menu(steve)));
        run(steve, "hdb s xand");
        // A search also matches online players: the partial name xand finds the player who just
        // joined, as a skull owned by that name.
        assertEquals(Arrays.asList("§eAlexander"), heads(menu(steve)));
        assertEquals("Alexander", ((SkullMeta) menu(steve).getItem(0).getItemMeta()).getOwner());
        // A word that names a category opens that category, titled with its own count of 2.
        run(steve, "hdb s animals");
        assertEquals(Arrays.asList("§eCow", "§eFox"), heads(menu(steve)));
        assertEquals("§8Head Database §7(2)", menu(steve).getTitle());
    }

    @Test
    void searchErrors() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        run(steve, "hdb search zzz");
        assertEquals("§8[§6HDB§8] §r§cNo heads found.", last(steve));
        run(steve, "hdb search");
        // A search with no words gets the usage line rather than an empty result.
        assertEquals("§4Error: §c/hdb search <words>", last(steve));
        run(server.getConsoleSender(), "hdb search");
        assertTrue(logged("Cannot be used in console!"));
        run(server.getConsoleSender(), "hdb search snow");
        // The console cannot search, so with words it falls back to the console usage line.
        assertTrue(logged("Error: /hdb reload|open|update|give|random"));
    }

    @Test
    void infoTellsVersionAndHeadCount() throws Exception {
        start(null);
        CraftPlayer steve = server.join("Steve");
        // headdb.open is the only permission given, and it is enough for info.
        steve.setPermission("headdb.open", true);
        run(steve, "hdb i");
        assertTrue(steve.getMessages().contains("§8[§6HDB§8] §r§bPlugin version: §a1.0.0"));
        assertTrue(steve.getMessages().contains("§8[§6HDB§8] §r§bThere are §a10 §bHeads inside this database."));
    }

    @Test
    void openOpensMenusForOthersAndTheNearestToACommandBlock() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        CraftPlayer alex = op("Alex");
        alex.setLocation(new Location(100, 64, 100));
        // The console may open a category menu for a named player.
        run(server.getConsoleSender(), "hdb open Alex Animals");
        assertEquals(Arrays.asList("§eCow", "§eFox"), heads(menu(alex)));
        run(steve, "hdb o Steve");
        assertEquals("§8Head Database §7(10)", menu(steve).getTitle());
        // The command block at 98,64,98 stands nearer to the player moved to 100,64,100 than to
        // the other one, so @p picks the moved player.
        run(new CraftBlockCommandSender(server.getLogger(), new Location(98, 64, 98)), "hdb open @p snow");
        assertEquals(Arrays.asList("§eSnow Globe", "§eHot Chocolate"), heads(menu(alex)));
        // Once that player is in the nether, @p picks the player left in the block's world.
        alex.setLocation(new Location(() -> "world_nether", 98, 64, 98));
        run(new CraftBlockCommandSender(server.getLogger(), new Location(98, 64, 98)), "hdb open @p animals");
        assertEquals(Arrays.asList("§eCow", "§eFox"), heads(menu(steve)));
        run(steve, "hdb open Nobody");
        assertEquals("§8[§6HDB§8] §r§cPlayer is not online!", last(steve));
    }

    @Test
    void reloadReadsConfigLanguageAndDatabaseAgain() throws Exception {
        start(null);
        // The config now disables the head named Cow and the served database adds Pig as id 11, so
        // after reload the total is 10 + 1 − 1 = 10, Cow sits in DISABLED and Pig comes second in
        // animals.
        Files.write(new File(plugin.getDataFolder(), "config.yml").toPath(),
                "disabled-heads: [Cow]\n".getBytes(StandardCharsets.UTF_8));
        server.serve(CraftServer.DATABASE, CSV + "\nanimals;11;\"Pig\";b11;0;\"Farm\"");
        run(server.getConsoleSender(), "hdb reload");
        assertTrue(logged("Reloaded Head Database"));
        assertEquals(10, Main.hdbm.totalAmount);
        assertEquals("Cow", Main.hdbm.getCategory(CategoryEnum.DISABLED).heads.get(0).name);
        assertEquals("Pig", Main.hdbm.getCategory(CategoryEnum.ANIMALS).heads.get(1).name);
    }

    @Test
    void giveHandsOutHeadsByIdOrName() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        CraftPlayer alex = server.join("Alex");
        // give takes an id and an amount; the stack of 2 has no lore and the reply names the
        // receiver as yourself.
        run(steve, "hdb give 5 2");
        ItemStack cow = steve.getInventory().getItem(0);
        assertEquals("§eCow", name(cow));
        assertEquals(2, cow.getAmount());
        assertEquals(Collections.emptyList(), lore(cow));
        assertEquals("§8[§6HDB§8] §r§agiven §2yourself §a2x §2Cow", last(steve));
        // A name written with an underscore finds the head named with a space, and g is a short
        // form of give.
        run(steve, "hdb g grass_block 1 Alex");
        assertEquals("§eGrass Block", name(alex.getInventory().getItem(0)));
        run(server.getConsoleSender(), "hdb give 10 3 Alex");
        assertEquals(3, alex.getInventory().getItem(1).getAmount());
        // @a gives the head to every online player.
        run(steve, "hdb give 1 1 @a");
        assertEquals("§eOak A", name(alex.getInventory().getItem(2)));
    }

    @Test
    void giveErrors() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        run(steve, "hdb give zzz");
        assertEquals("§8[§6HDB§8] §r§cInvalid head!", last(steve));
        // A non-numeric amount gets the usage line.
        run(steve, "hdb give 5 many");
        assertEquals("§4Error: §c/hdb give [ID/name] [amount] [player]", last(steve));
        run(steve, "hdb give 5 1 Nobody");
        assertEquals("§8[§6HDB§8] §r§cPlayer is not online!", last(steve));
        run(server.getConsoleSender(), "hdb give 5 1 Nobody");
        // The console gets the same not-online message in the log.
        assertTrue(logged("Player is not online!"));
    }

    @Test
    void randomGivesAHeadOfTheCategory() throws Exception {
        start(null);
        op("Steve");
        CraftPlayer alex = server.join("Alex");
        // random picks one head of the named category, so either animal may come out.
        run(server.getConsoleSender(), "hdb random Alex animals");
        assertTrue(Arrays.asList("§eCow", "§eFox").contains(name(alex.getInventory().getItem(0))));
        // The word Spooky is expected to give the Ghost head.
        run(server.getConsoleSender(), "hdb random @a Spooky");
        assertEquals("§eGhost", name(alex.getInventory().getItem(1)));
        run(server.getConsoleSender(), "hdb random Nobody");
        assertTrue(logged("Player is not online!"));
        // The eight picks may stack into one slot or spread over several, so the test adds up the
        // amounts of every Alex head.
        for (int i = 0; i < 8; i++) {
            run(server.getConsoleSender(), "hdb random Alex online_players");
        }
        int picks = 0;
        for (ItemStack item : alex.getInventory().getContents()) {
            picks += item != null && "§eAlex".equals(name(item)) ? item.getAmount() : 0;
        }
        assertEquals(8, picks);
    }

    @Test
    void base64SendsTheClickableTextureOfTheHeldHead() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        run(steve, "hdb base64");
        // An empty hand gets an error and no code.
        assertEquals("§4Error: §cYou aren't holding a custom head", last(steve));
        run(steve, "hdb give Cow");
        run(steve, "hdb base64");
        // The reply carries the head's Base64 texture as a click that suggests the code in chat.
        assertTrue(last(steve).contains("Click to copy Base64 code [click: SUGGEST_COMMAND " + Main.hdbm.getHead("5").b64 + "]"));
        steve.getInventory().setItem(0, null);
        run(steve, "hdb give 8");
        run(steve, "hdb base64");
        // Head id 8 is exclusive, so its code is refused with a message.
        assertEquals("§4Error: §cThis is an exclusive head, please contact Velmora if you want to use this one", last(steve));
    }

    @Test
    void pheadGivesThePlayersHead() throws Exception {
        start(null);
        CraftPlayer steve = server.join("Steve");
        steve.setPermission("headdb.phead", true);
        // phead gives a player skull owned by the named player.
        run(steve, "phead Notch");
        ItemStack head = steve.getInventory().getItem(0);
        assertEquals(Material.SKULL_ITEM, head.getType());
        assertEquals("Notch", ((SkullMeta) head.getItemMeta()).getOwner());
        // playerh with no name gets the phead usage line.
        run(steve, "playerh");
        assertEquals("§4Error: §c/phead <player>", last(steve));
        CraftPlayer alex = server.join("Alex");
        // playerhead is another alias, and it needs headdb.phead.
        run(alex, "playerhead Notch");
        assertEquals("§cYou don't have permission to do that.", last(alex));
        // The console gets the usage line because phead has to give the head to the player who
        // runs it.
        run(server.getConsoleSender(), "phead Notch");
        assertTrue(logged("/phead <player>"));
    }

    @Test
    void tabCompletionDependsOnTheSender() throws Exception {
        start(null);
        // The console is offered only the subcommands it can run, and an operator gets the full
        // player list.
        assertEquals(Arrays.asList("reload", "open", "give", "random"), server.tabComplete(server.getConsoleSender(), "hdb "));
        CraftPlayer steve = op("Steve");
        assertEquals(Arrays.asList("search", "info", "open", "reload", "give", "random", "base64"), server.tabComplete(steve, "hdb "));
        // Nothing is suggested after give.
        assertEquals(Collections.emptyList(), server.tabComplete(steve, "hdb give "));
        CraftPlayer alex = server.join("Alex");
        assertEquals(Collections.emptyList(), server.tabComplete(alex, "hdb "));
        alex.setPermission("headdb.open", true);
        // A player with no permission gets no suggestions, and headdb.open adds only search and
        // info.
        assertEquals(Arrays.asList("search", "info"), server.tabComplete(alex, "hdb "));
    }
}
