/*
 * Checks what other plug-ins see. It covers PlaceholderAPI values before and after a reload,
 * bStats chart values read by building Main's anonymous chart classes by reflection, and
 * HeadDatabaseAPI.getItemID on heads from the database, from a custom name, from phead and on
 * plain items.
 */
package me.syrolor.hdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.Callable;

import me.clip.placeholderapi.PlaceholderAPI;

import me.syrolor.hdb.api.HeadDatabaseAPI;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/**
 * What other plug-ins get: placeholders, metrics and the API.
 */
class ApiTest extends PluginTest {

    @Test
    void placeholdersResolveAmountsAndFeaturedTags() throws Exception {
        start("featured-tags:\n- featured.farm:5:farm:1-1:12-31\n- featured.new:6:recent:1-1:12-31\n- featured.off:7:off:1-1:1-1\n", "PlaceholderAPI");
        CraftPlayer steve = op("Steve");
        // With ten heads, the formatted amount is expected to read 0k. Only featured.farm is
        // expected in the tags, and an unknown placeholder such as %hdb_foo% is left as written.
        assertEquals("10 0k 2 featured.farm %hdb_foo%",
                PlaceholderAPI.setPlaceholders(steve, "%hdb_amount% %hdb_amount_formatted% %hdb_amount_animals% %hdb_tags% %hdb_foo%"));
        // A reload must rebuild the database to the same ten heads, so the amount placeholder
        // still reads 10.
        run(server.getConsoleSender(), "hdb reload");
        assertEquals("10", PlaceholderAPI.setPlaceholders(steve, "%hdb_amount%"));
    }

    @SuppressWarnings("unchecked")
    static Object chart(int number) throws Exception {
        // Main$N is the Nth anonymous class declared in Main, so reordering those classes changes
        // which chart each number reads; the class is built with Main.main as its enclosing
        // instance and called as a Callable.
        Class<?> chart = Class.forName("me.syrolor.hdb.Main$" + number);
        java.lang.reflect.Constructor<?> constructor = chart.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        return ((Callable<Object>) constructor.newInstance(Main.main)).call();
    }

    @Test
    void metricsChartsAreReadAndReset() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        // Reading charts 1 and 4 first zeroes them, so the later asserts count only what this test
        // does.
        chart(1);
        chart(4);
        run(steve, "hdb search snow");
        run(steve, "hdb search cow");
        // Chart 1 counts the two searches and is reset by being read, so the next read gives 0.
        assertEquals(2, chart(1));
        assertEquals(0, chart(1));
        assertEquals("economy disabled", chart(2));
        assertEquals("survival", chart(3));
        steve.setGameMode(GameMode.CREATIVE);
        assertEquals("creative", chart(3));
        // Chart 5 is read once to clear it, so the single menu click after it shows up as 1.
        chart(5);
        run(steve, "hdb s animals");
        click(steve, 0);
        assertEquals(1, chart(5));
        assertEquals(0, chart(4));
    }

    @Test
    void getItemIdTellsTheIdOfTheHeadAnItemWasMadeFrom() throws Exception {
        start("custom:\n  Spirit: Ghost\n");
        CraftPlayer steve = op("Steve");
        run(steve, "hdb give Ghost");
        HeadDatabaseAPI api = new HeadDatabaseAPI();
        // The head given under the custom name Ghost still carries the database id 10, not a
        // custom one.
        assertEquals("10", api.getItemID(steve.getInventory().getItem(0)));
        assertNull(api.getItemID(new ItemStack(Material.STONE)));
        ItemStack skull = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
        ItemMeta meta = skull.getItemMeta();
        meta.setDisplayName("Trophy");
        skull.setItemMeta(meta);
        // A skull with only a display name has no Head texture, so getItemID returns null before
        // any reflection.
        assertNull(api.getItemID(skull));
        run(steve, "phead Notch");
        assertNull(api.getItemID(steve.getInventory().getItem(1)));
        // custom-1 gets profile number 100000001; 100000001 / 100000000 = 1 gives the plain
        // "custom" prefix and 100000001 % 100000000 = 1 gives the suffix, so the id comes back as
        // custom-1.
        run(steve, "hdb give custom-1");
        assertEquals("custom-1", api.getItemID(steve.getInventory().getItem(2)));
    }
}
