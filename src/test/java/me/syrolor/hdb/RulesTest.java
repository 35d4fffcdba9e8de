/*
 * Checks rules the commands and menus depend on, each test in its own started server. Search tests
 * run a command and read the menu or the last message. Material and version tests read static Main
 * fields after start. Featured tag dates are built from today's date, so the checks hold on any
 * day. The experimental loading test looks at the menu between ticks.
 */
package me.syrolor.hdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * The rules the commands and menus rest on: search matching, config material specs, the server
 * version, featured tag dates and the experimental page loading.
 */
class RulesTest extends PluginTest {

    @Test
    void searchMatchesIdsExactlyNamesAndTagsInAnyCaseAndRecentHeads() throws Exception {
        // Ghost is disabled, and a custom head named Copy is made from Cow.
        start("disabled-heads: [Ghost]\ncustom:\n  Copy: Cow\n");
        CraftPlayer steve = op("Steve");
        run(steve, "hdb search id:1");
        // The id: form gives only the head with id 1.
        assertEquals(Arrays.asList("§eOak A"), heads(menu(steve)));
        run(steve, "hdb search FARM");
        // FARM in upper case still matches Cow's tag Farm.
        assertEquals(Arrays.asList("§eCow"), heads(menu(steve)));
        run(steve, "hdb search recent");
        // Fox is the only row with 1 in the fifth column.
        assertEquals(Arrays.asList("§eFox"), heads(menu(steve)));
        run(steve, "hdb search ghost");
        // Disabled heads are left out of search.
        assertEquals("§8[§6HDB§8] §r§cNo heads found.", last(steve));
        run(steve, "hdb search copy");
        // A custom head's name does not match a search.
        assertEquals("§8[§6HDB§8] §r§cNo heads found.", last(steve));
    }

    @Test
    void materialSpecsInConfig() throws Exception {
        // AIR, a type with a data value, an unknown name and a lower-case name, one for each of
        // four item settings.
        start("background-item: AIR\npaper-page-item: STAINED_GLASS_PANE:3\nsearch-item: NO_SUCH_THING\ninfo-item: sign\n");
        // AIR gives no item at all.
        assertNull(Main.settings.backgroundItem);
        assertEquals(Material.STAINED_GLASS_PANE, Main.settings.paperPageItem.getType());
        assertEquals(3, Main.settings.paperPageItem.getDurability());
        // An unknown name gives a compass here.
        assertEquals(Material.COMPASS, Main.settings.searchItem.getType());
        assertEquals(Material.SIGN, Main.settings.infoItem.getType());
        CraftPlayer steve = op("Steve");
        run(steve, "hdb s animals");
        // With no background item, the unused slot 30 of the Animals page stays empty.
        assertNull(menu(steve).getItem(30));
    }

    @Test
    void serverVersionCompares() throws Exception {
        start("experimental-loading: true\n");
        // The server reports 1.12.1, so 1.12.2, 1.13 and 2.0 are all too new, while 1.9 and 1.12.1
        // are met.
        assertTrue(Main.nms.isVersion(1, 12, 1));
        assertTrue(Main.nms.isVersion("V1_12_R1"));
        assertTrue(Main.nms.isAtLeastVersion(1, 9, 0));
        assertTrue(Main.nms.isAtLeastVersion(1, 12, 1));
        assertFalse(Main.nms.isAtLeastVersion(1, 12, 2));
        assertFalse(Main.nms.isAtLeastVersion(1, 13, 0));
        assertFalse(Main.nms.isAtLeastVersion(2, 0, 0));
        assertTrue(Main.settings.experimental);
    }

    /**
     * No zero padding: 5 March gives 3-5.
     */
    static String monthDay(LocalDate date) {
        return date.getMonthValue() + "-" + date.getDayOfMonth();
    }

    @Test
    void featuredTagDatesAcrossTheNewYear() throws Exception {
        LocalDate today = LocalDate.now();
        // featured.in runs from yesterday to the day before yesterday. Its start comes after its
        // end, so it wraps through the new year and covers every day but yesterday's predecessor,
        // today included. featured.out runs from tomorrow to yesterday, which covers every day but
        // today. Month 13 in featured.bad cannot be parsed.
        start("featured-tags:\n"
                + "- featured.in:5:in:" + monthDay(today.minusDays(1)) + ":" + monthDay(today.minusDays(2)) + "\n"
                + "- featured.out:6:out:" + monthDay(today.plusDays(1)) + ":" + monthDay(today.minusDays(1)) + "\n"
                + "- featured.bad:7:bad:13-1:1-1\n");
        // The bad tag is logged and dropped, leaving 2 events.
        assertEquals(2, Main.hdbm.events.size());
        assertTrue(Main.hdbm.events.get(0).isNow());
        assertFalse(Main.hdbm.events.get(1).isNow());
        assertTrue(logged("Could not parse featured tag featured.bad:7:bad:13-1:1-1"));
    }

    @Test
    void experimentalLoadingShowsLoadingItemsThenTheHeadsOnce() throws Exception {
        // One head per batch, with 10 ticks between batches.
        start("experimental-loading: true\nloadHeadAmount: 1\nloadTimeDelay: 10\n");
        CraftPlayer steve = op("Steve");
        server.dispatchCommand(steve, "hdb s animals");
        // Right after the command, unloaded slots show Loading.
        assertEquals("§7Loading...", name(menu(steve).getItem(1)));
        server.tick(5);
        assertEquals("§eCow", name(menu(steve).getItem(0)));
        // After 5 ticks only the first batch, Cow, is in place.
        assertEquals("§7Loading...", name(menu(steve).getItem(1)));
        server.tick(10);
        assertEquals("§eFox", name(menu(steve).getItem(1)));
        server.dispatchCommand(steve, "hdb s animals");
        // Reopening shows Fox at once with no Loading item, as loaded heads are kept.
        assertEquals("§eFox", name(menu(steve).getItem(1)));
    }
}
