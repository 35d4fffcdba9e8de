/*
 * Checks start-up in fresh servers: the files, command and economy hook set up on enable; a
 * licence answer of false stopping the start; how the CSV turns into categories with disabled,
 * renamed and custom heads; the backup used when the download fails; and how a language file
 * overrides the English texts. Several tests use load instead of start so they can act between
 * enabling and the first ticks, such as registering a listener or serving the backup address.
 */
package me.syrolor.hdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.syrolor.hdb.api.DatabaseLoadEvent;
import me.syrolor.hdb.enums.CategoryEnum;
import me.syrolor.hdb.enums.EconomyEnum;
import me.syrolor.hdb.object.Category;
import me.syrolor.hdb.object.head.Head;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/**
 * Start, the head database load and the language.
 */
class StartTest extends PluginTest {

    @Test
    void startWritesConfigAndTextsAndHooksTheEconomy() throws Exception {
        // These checks need no ticks, so load is enough; Vault supplies the economy service.
        load(CSV, "Economy-Enabled: true\n", "Vault");
        File data = plugin.getDataFolder();
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "texts/en_US.lang").isFile());
        assertTrue(new File(data, "texts/_languages.txt").isFile());
        assertTrue(Main.settings.eco);
        assertEquals(EconomyEnum.CURRENCY, Main.settings.ecoType);
        // Economy is on with the CURRENCY type, and an Economy was found.
        assertNotNull(Main.econ);
        assertNotNull(server.getPluginCommand("phead").getPlugin());
        assertTrue(new File(server.getPluginsFolder(), "bStats/config.yml").isFile());
    }

    @Test
    void licenceAnswerFalseStopsTheStart() throws Exception {
        // Built by hand with no CSV served, and the licence check answers false.
        server = new CraftServer(dir.toFile(), false);
        server.serve("https://api.spigotmc.org/legacy/premium.php?user_id=USER_ID&resource_id=RESOURCE_ID&nonce=NONCE", "false");
        plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
        server.enablePlugins();
        assertFalse(plugin.isEnabled());
        CraftPlayer steve = op("Steve");
        run(steve, "hdb");
        assertNull(menu(steve));
        // The disabled plug-in opens no menu, and no config.yml was written.
        assertFalse(new File(plugin.getDataFolder(), "config.yml").exists());
    }

    @Test
    void databaseLoadFiresDatabaseLoadEventWithTheHeadCount() throws Exception {
        load(CSV, null);
        final List<Integer> amounts = new ArrayList<Integer>();
        // Registered after enabling but before the ticks, so it is in place when the database
        // loads.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onLoad(DatabaseLoadEvent event) {
                amounts.add(event.getAmount());
            }
        }, plugin);
        server.tick(5);
        assertEquals(1, amounts.size());
        // One event, carrying the 10 rows of the CSV.
        assertEquals(10, (int) amounts.get(0));
        assertEquals(4, Main.hdbm.getCategory(CategoryEnum.ALPHABET).getSize());
        // Heads keep CSV order, so Cow, row 5, comes first among the animals.
        assertEquals("Cow", Main.hdbm.getCategory(CategoryEnum.ANIMALS).heads.get(0).name);
        // The default config brings two featured tags.
        assertEquals(2, Main.hdbm.events.size());
    }

    @Test
    void disabledHeadsByNameIdAndTagGoToDisabledAndRenamesApply() throws Exception {
        // One head disabled by name (Cow), one by id (Grass Block, id 7) and one by tag (Ghost,
        // tag Spooky); Fox is renamed.
        start("disabled-heads: [Cow, '7', 'TAG:Spooky']\nrename-heads:\n  '6': Red Fox\n");
        assertEquals(3, Main.hdbm.getCategory(CategoryEnum.DISABLED).getSize());
        assertEquals(1, Main.hdbm.getCategory(CategoryEnum.ANIMALS).getSize());
        assertEquals("Red Fox", Main.hdbm.getCategory(CategoryEnum.ANIMALS).heads.get(0).name);
        assertEquals(0, Main.hdbm.getCategory(CategoryEnum.BLOCKS).getSize());
        // 10 rows minus the 3 disabled give 7.
        assertEquals(7, Main.hdbm.totalAmount);
    }

    @Test
    void customCategoriesTakeUuidsAndDatabaseHeadsWithPrices() throws Exception {
        // Four entries: a player UUID, Cow priced 12 after the semicolon, id 10 by number, and
        // zzz, which is not a head.
        start("custom:\n  Steve: uuid:0f7e4c4a-0000-3000-8000-000000000001\n  Milk;12: Cow\n  Spirit: '10'\n  Nothing: zzz\n");
        Category custom = Main.hdbm.getCategory(CategoryEnum.CUSTOM);
        // zzz is logged and skipped, leaving 3.
        assertEquals(3, custom.getSize());
        Head steve = custom.heads.get(0);
        assertEquals("Steve", steve.name);
        assertFalse(steve.isCustom);
        Head milk = custom.heads.get(1);
        assertEquals("Milk", milk.name);
        assertEquals(12.0, milk.getPrice());
        assertEquals(Main.hdbm.getHead("5").b64, milk.b64);
        // The third head is named custom-3 and has price -1, as its entry gives no price.
        assertEquals("custom-3", custom.heads.get(2).id);
        assertEquals(-1.0, custom.heads.get(2).getPrice());
        assertTrue(logged("invalid ID: zzz!"));
    }

    @Test
    void failedDownloadTriesTheBackupThenWritesTheExceptionAndDisables() throws Exception {
        // No CSV is served at any address, so the main and backup downloads both fail.
        load(null, null);
        server.tick(5);
        assertTrue(logged("Attempting to use the backup database"));
        assertTrue(new File(plugin.getDataFolder(), "connection_exception.hdb").isFile());
        assertFalse(plugin.isEnabled());
    }

    @Test
    void backupDatabaseIsUsedWhenTheFirstFails() throws Exception {
        load(null, null);
        // Serving the CSV at the backup address before the ticks lets the load succeed with all 10
        // heads.
        server.serve("http://", CSV);
        server.tick(5);
        assertTrue(plugin.isEnabled());
        assertEquals(10, Main.hdbm.totalAmount);
    }

    @Test
    void languageFileOverridesEnglishKeepsMissingKeysAndLogsNotes() throws Exception {
        File texts = new File(new File(dir.toFile(), "plugins/HeadDatabase"), "texts");
        texts.mkdirs();
        // A line starting with ! is a note to log, # starts a comment, and the value of a key may
        // itself contain a colon.
        Files.write(new File(texts, "de_DE.lang").toPath(),
                "! &aDeutsch geladen\n# comment\nmessages.noHeadsFound: &cKeine Köpfe: gefunden\n".getBytes(StandardCharsets.UTF_8));
        start("locale: de_DE\n");
        // The note is logged with its & colour code turned into §.
        assertTrue(logged("§aDeutsch geladen"));
        // Only the first colon separates key and value.
        assertEquals("§cKeine Köpfe: gefunden", Main.lang.getText("messages.noHeadsFound"));
        // Keys the file lacks keep their English text.
        assertEquals("§aYou bought %item% §afor %price%.", Main.lang.getText("messages.buyMessage"));
        // An unknown key is given back as it stands.
        assertEquals("unknown.key", Main.lang.getText("unknown.key"));
    }
}
