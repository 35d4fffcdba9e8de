/*
 * Drives the plug-in's menus through a server as a player would: a command opens a menu, clicks by
 * slot number move through it, and assertions read the open top inventory, its item names and
 * lore, and the player's chat messages. Each test builds its own server through PluginTest. It
 * uses either the shared ten-row CSV or the sixty heads from manyAnimals, plus a config snippet
 * that switches on the feature under test. The run and click helpers run five ticks after each
 * action, so the next assertion sees what the plug-in does within that span.
 */
package me.syrolor.hdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import me.syrolor.hdb.util.HeadUtil;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The menus.
 */
class MenuTest extends PluginTest {

    /** The test database with 50 more animals, all tagged Mob. */
    static String manyAnimals() {
        // Keeps the ten shared rows and appends ids 100 to 149 (names Beast 100 to Beast 149,
        // textures m0 to m49). The database then holds 60 heads, 52 of them animals and 52 tagged
        // Mob once Cow and Fox are counted.
        StringBuilder csv = new StringBuilder(CSV);
        for (int i = 0; i < 50; i++) {
            csv.append("\nanimals;").append(100 + i).append(";\"Beast ").append(100 + i).append("\";m").append(i).append(";0;\"Mob\"");
        }
        return csv.toString();
    }

    @Test
    void mainMenuItemsDoWhatTheirHandlersSay() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        run(steve, "hdb");
        // Slot 41 reports the head count, and 10 is the number of CSV rows; the menu is closed
        // after this click.
        click(steve, 41);
        assertTrue(steve.getMessages().contains("§8[§6HDB§8] §r§bThere are §310 §bHeads inside this database."));
        assertNull(menu(steve));
        run(steve, "hdb");
        click(steve, 42);
        assertTrue(steve.getMessages().contains("§8[§6HDB§8] §r§bSuggest a head to the database here:"));
        run(steve, "hdb");
        // The last line carries its click action, which puts a /hdb search command into the
        // player's chat box.
        click(steve, 43);
        assertTrue(last(steve).endsWith("§bClick here to search for heads [click: SUGGEST_COMMAND /hdb search ]"));
        run(steve, "hdb");
        click(steve, 8);
        assertEquals("§8[§6HDB§8] §r§bDatabase hosted by§a http://minecraft-heads.com/", last(steve));
        run(steve, "hdb");
        click(steve, 11);
        assertEquals(Arrays.asList("§eCow", "§eFox"), heads(menu(steve)));
    }

    @Test
    void featuredTagsTurnEvery40TicksAndSearchTheirTerm() throws Exception {
        // One featured tag named featured.farm with heads 5 and 6 and search term farm, dated 1-1
        // to 12-31, so it is active on any day.
        start("featured-tags:\n- featured.farm:5,6:farm:1-1:12-31\n");
        CraftPlayer steve = op("Steve");
        run(steve, "hdb");
        String cow = Main.hdbm.getHead("5").b64;
        String fox = Main.hdbm.getHead("6").b64;
        assertEquals(cow, HeadUtil.getB64(menu(steve).getItem(37)));
        // The icon still shows Cow after the first 40 ticks and Fox after the next 40, which pins
        // the turn between these two checks.
        server.tick(40);
        assertEquals(cow, HeadUtil.getB64(menu(steve).getItem(37)));
        server.tick(40);
        assertEquals(fox, HeadUtil.getB64(menu(steve).getItem(37)));
        assertEquals("featured.farm", name(menu(steve).getItem(37)));
        // Clicking the icon searches its term farm, which only Cow's tags hold, hence one result.
        click(steve, 37);
        assertEquals("§8Search results §7(1)", menu(steve).getTitle());
    }

    @Test
    void permissionsHideCategoriesAndMarkWhatCantBeBought() throws Exception {
        // Featured tags are off because a featured icon is also a skull and would show up in
        // heads() next to the category icons.
        start("Economy-Enabled: true\nfeatured-tags-enabled: false\n", "Vault");
        CraftPlayer alex = server.join("Alex");
        alex.setPermission("headdb.open", true);
        alex.setPermission("headdb.category.animals", true);
        alex.setPermission("headdb.category.monsters", true);
        alex.setPermission("headdb.allow.buy.monsters", true);
        run(alex, "hdb");
        // Only the two permitted categories appear, in slots 10 and 11.
        assertEquals(Arrays.asList("§6Animals", "§6Monsters"), heads(menu(alex)));
        // Animals has 2 heads, and Alex lacks headdb.allow.buy.animals, so its lore adds the red
        // warning lines; Monsters, which he may buy, shows only its count, in the singular.
        assertEquals(Arrays.asList("§72 heads", "§c", "§cYou don't have permission to buy these heads"), lore(menu(alex).getItem(10)));
        assertEquals(Arrays.asList("§71 head"), lore(menu(alex).getItem(11)));
        alex.setPermission("headdb.admin.disabled", true);
        run(alex, "hdb");
        // With headdb.admin.disabled he sees seven categories, among them some he holds no
        // category permission for.
        assertEquals(Arrays.asList("§6Alphabet", "§6Animals", "§6Blocks", "§6Decoration", "§6Food and Drinks", "§6Monsters", "§6Online Players"), heads(menu(alex)));
        alex.setPermission("headdb.category.animals", false);
        alex.setPermission("headdb.category.monsters", false);
        alex.setPermission("headdb.admin.disabled", false);
        // With no category visible, opening gives the staff message instead of a menu.
        run(alex, "hdb");
        assertEquals("§8[§6HDB§8] §r§cPlease inform a server staff", last(alex));
    }

    @Test
    void categoryPagesTurnByPageItems() throws Exception {
        // Uses load plus its own five ticks, as start would, but with the sixty-head CSV.
        load(manyAnimals(), null);
        server.tick(5);
        CraftPlayer steve = op("Steve");
        run(steve, "hdb s animals");
        // 52 animals fill one page of 45, leaving 7 for page 2.
        assertEquals(45, heads(menu(steve)).size());
        // On page 1 slot 46 holds an empty map, and slot 47 links to page 2 with the category name
        // as lore.
        assertEquals(Material.EMPTY_MAP, menu(steve).getItem(46).getType());
        ItemStack next = menu(steve).getItem(47);
        assertEquals("§7Page 2", name(next));
        assertEquals(Arrays.asList("Animals"), lore(next));
        click(steve, 47);
        assertEquals(7, heads(menu(steve)).size());
        // On the last page slot 47 turns into an empty map, as there is no page 3.
        assertEquals(Material.EMPTY_MAP, menu(steve).getItem(47).getType());
        click(steve, 45);
        // Slot 45 goes back to the main menu, whose title counts all 60 heads.
        assertEquals("§8Head Database §7(60)", menu(steve).getTitle());
    }

    @Test
    void arrowsTurnPagesWhenConfigured() throws Exception {
        load(manyAnimals(), "arrow-menu-nav-enabled: true\n");
        server.tick(5);
        CraftPlayer steve = op("Steve");
        run(steve, "hdb search mob");
        assertEquals(45, heads(menu(steve)).size());
        // With arrows, slot 47 holds an item without meta, and paging moves to slot 51.
        assertFalse(menu(steve).getItem(47).hasItemMeta());
        ItemStack next = menu(steve).getItem(51);
        assertEquals(Material.ARROW, next.getType());
        // The arrow's stack size is the number of the page it leads to.
        assertEquals(2, next.getAmount());
        click(steve, 51);
        assertEquals(7, heads(menu(steve)).size());
        assertEquals("§7Page 1", name(menu(steve).getItem(47)));
        assertEquals("§7Page 2", name(menu(steve).getItem(49)));
    }

    @Test
    void alphabetOpensFontsAndTheirPages() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        run(steve, "hdb");
        click(steve, 10);
        // Fonts come from the Alphabet heads' tags: Oak Font, Stone Font, and Other for Question,
        // which has no font tag.
        assertEquals(Arrays.asList("§6Oak Font", "§6Stone Font", "§6Other"), heads(menu(steve)));
        click(steve, 0);
        assertEquals(Arrays.asList("§eOak A", "§eOak B"), heads(menu(steve)));
        assertEquals(Arrays.asList("Alphabet:Oak Font"), lore(menu(steve).getItem(46)));
        // Back to the main menu, then Alphabet again, then slot 2, which is Other.
        click(steve, 45);
        click(steve, 10);
        click(steve, 2);
        assertEquals(Arrays.asList("§eQuestion"), heads(menu(steve)));
    }

    @Test
    void chatSearchTakesTheNextChatLine() throws Exception {
        start("use-chat-search: true\n");
        CraftPlayer steve = op("Steve");
        CraftPlayer alex = server.join("Alex");
        run(steve, "hdb");
        click(steve, 43);
        assertEquals("§8[§6HDB§8] §r§bType what you are looking for in the chat.", last(steve));
        // The first chat line after the prompt becomes the search; both results carry the tag
        // Snow.
        server.chat(steve, "snow");
        server.tick(5);
        assertEquals(Arrays.asList("§eSnow Globe", "§eHot Chocolate"), heads(menu(steve)));
        // The search line was not broadcast, so Alex received nothing.
        assertEquals(Collections.emptyList(), alex.getMessages());
        server.chat(steve, "hello");
        // Only that one line is taken, and later chat reaches other players as normal.
        assertEquals("<Steve> hello", last(alex));
    }

    @Test
    void menusCancelClicksShiftClicksCollectingAndDrags() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        // The given head lands in Steve's own inventory, which slot 81 reaches, past the 54 slots
        // of the menu.
        run(steve, "hdb give 10");
        run(steve, "hdb s animals");
        assertTrue(click(steve, 30).isCancelled());
        // Shift-clicks and double-clicks from the player's side are cancelled, since they could
        // move items into or collect them out of the menu; a plain click there is allowed.
        assertTrue(click(steve, 81, ClickType.SHIFT_LEFT).isCancelled());
        assertTrue(click(steve, 81, ClickType.DOUBLE_CLICK).isCancelled());
        assertFalse(click(steve, 81).isCancelled());
        // A drag touching menu slot 3 is cancelled; one over slots 60 and 61, both in the player's
        // inventory, is allowed.
        assertTrue(server.drag(steve, new HashSet<Integer>(Arrays.asList(3, 60))).isCancelled());
        assertFalse(server.drag(steve, new HashSet<Integer>(Arrays.asList(60, 61))).isCancelled());
        run(steve, "hdb");
        assertTrue(click(steve, 0).isCancelled());
        // Slot 10 opens Alphabet and slot 0 then opens Oak Font, so cancelling is checked on a
        // third kind of menu as well.
        assertTrue(click(steve, 10).isCancelled());
        click(steve, 0);
        assertTrue(click(steve, 30).isCancelled());
    }

    @Test
    void closingAMenuRefreshesTheInventoryAndRemovesInvalidHeads() throws Exception {
        start("remove-invalid-heads: true\n");
        CraftPlayer steve = op("Steve");
        ItemStack invalid = HeadUtil.create("aW52YWxpZA==", 1, "", "", "", java.util.UUID.randomUUID());
        // In Bukkit's player inventory numbering, 5 is a storage slot, 39 the helmet and 40 the
        // off-hand, so removal must reach armour and off-hand slots too.
        steve.getInventory().setItem(5, invalid);
        steve.getInventory().setItem(39, invalid);
        steve.getInventory().setItem(40, invalid);
        run(steve, "hdb give 5");
        run(steve, "hdb");
        // The update count taken before closing lets the check at the end see exactly one refresh.
        int updates = steve.getInventoryUpdates();
        steve.closeInventory();
        assertNull(steve.getInventory().getItem(5));
        assertNull(steve.getInventory().getItem(39));
        assertNull(steve.getInventory().getItem(40));
        assertEquals("§eCow", name(steve.getInventory().getItem(0)));
        // The refresh arrives one tick after closing, not at once.
        server.tick(1);
        assertEquals(updates + 1, steve.getInventoryUpdates());
    }
}
