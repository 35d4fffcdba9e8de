/*
 * Drives purchases through the menu and through phead, with Vault money, item currency and
 * PlayerPoints. Each test starts the plug-in with its own config lines and the economy plug-ins it
 * needs, then clicks menu slots and checks the given items, balances, chat lines and whether the
 * menu stayed open. It also covers free and buy permissions, the cooldown, cancelling from another
 * listener, renaming of picked-up nameless heads, and the converter that caches skin textures for
 * players who join.
 */
package me.syrolor.hdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import me.syrolor.hdb.api.PlayerClickHeadEvent;
import me.syrolor.hdb.object.HeadConverter;
import me.syrolor.hdb.util.HeadUtil;

import net.milkbowl.vault.Vault;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/**
 * Buying heads, pickups and the converter.
 */
class BuyTest extends PluginTest {

    /**
     * Turns the economy on and prices animals at 10, so with Vault loaded every animal head costs
     * 10 Coins.
     */
    static final String VAULT = "Economy-Enabled: true\nanimals-price: 10\n";

    /** A player who may open the menu, see and buy animals and custom heads, with none of them free. */
    CraftPlayer buyer(String name) {
        // Grants menu access and buy rights for animals and custom heads, but no headdb.free
        // permission, so every click there charges the price.
        CraftPlayer player = server.join(name);
        for (String permission : new String[] {"open", "category.animals", "allow.buy.animals", "category.custom", "allow.buy.custom"}) {
            player.setPermission("headdb." + permission, true);
        }
        return player;
    }

    /**
     * Sets the balance directly on the economy held in Main.econ, so each test starts from a known
     * amount.
     */
    void money(CraftPlayer player, double amount) {
        ((Vault.StandInEconomy) Main.econ).setBalance(player, amount);
    }

    /** Fills the storage slots with stone. */
    static void fill(CraftPlayer player) {
        // Slots 0 to 35 are the hotbar and main storage, so after this no slot can take a head.
        for (int i = 0; i < 36; i++) {
            player.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        }
    }

    @Test
    void clickOnAFreeHeadGivesIt() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        // headFreeAmount grows by one for each free head taken, so it is read before the click and
        // compared after it.
        int free = Main.headFreeAmount;
        run(steve, "hdb s animals");
        click(steve, 0);
        assertEquals("§eCow", name(steve.getInventory().getItem(0)));
        // The given head loses the menu lore (category, tags, price) and keeps only its name.
        assertEquals(Arrays.asList(), lore(steve.getInventory().getItem(0)));
        assertEquals(free + 1, Main.headFreeAmount);
        // Taking a free head leaves the menu open.
        assertNotNull(menu(steve));
    }

    @Test
    void clickBuysWithVaultMoney() throws Exception {
        start(VAULT, "Vault");
        CraftPlayer alex = buyer("Alex");
        money(alex, 15);
        run(alex, "hdb s animals");
        assertEquals("§aPrice: 10 Coins", lore(menu(alex).getItem(0)).get(3));
        click(alex, 0);
        assertEquals("§eCow", name(alex.getInventory().getItem(0)));
        // 15 minus the price of 10 leaves 5.
        assertEquals(5.0, Main.econ.getBalance(alex));
        assertEquals("§8[§6HDB§8] §r§aYou bought §eCow §afor 10 Coins.", last(alex));
        // With 5 left and a price of 10, the second click is refused and slot 1 stays empty.
        click(alex, 1);
        assertEquals("§8[§6HDB§8] §r§cYou don't have enough money for this head.", last(alex));
        assertNull(alex.getInventory().getItem(1));
        // After a reload, a click in the menu opened before it is cancelled and nothing reaches
        // the cursor.
        server.dispatchCommand(server.getConsoleSender(), "hdb reload");
        assertTrue(server.click(alex, 0, org.bukkit.event.inventory.ClickType.LEFT).isCancelled());
        assertNull(alex.getItemOnCursor());
    }

    @Test
    void aFullInventoryKeepsTheMoney() throws Exception {
        // With close-inventory-on-failed-purchase, a full inventory refuses the sale before any
        // money is taken, so 15 stays and the menu closes.
        start(VAULT + "close-inventory-on-failed-purchase: true\n", "Vault");
        CraftPlayer alex = buyer("Alex");
        money(alex, 15);
        run(alex, "hdb s animals");
        fill(alex);
        click(alex, 0);
        assertEquals("§8[§6HDB§8] §r§cYou don't have enough space in your inventory.", last(alex));
        assertEquals(15.0, Main.econ.getBalance(alex));
        assertNull(menu(alex));
    }

    @Test
    void pricesInLoreAndTheHeadsOwnPriceOverItsCategorys() throws Exception {
        // A custom entry written as "Name;25" sets that head's own price, which wins over
        // custom-price 10; the animals price of 2.5 is shown with its decimal.
        start(VAULT + "animals-price: 2.5\ncustom-price: 10\nclose-inventory-on-successful-purchase: true\ncustom:\n  Notch;25: uuid:069a79f4-44e9-4726-a5be-fca90e38aaf5\n  Milk;25: Cow\n", "Vault");
        CraftPlayer alex = buyer("Alex");
        money(alex, 30);
        run(alex, "hdb s animals");
        assertEquals("§aPrice: 2.5 Coins", lore(menu(alex).getItem(0)).get(3));
        run(alex, "hdb s custom");
        // Custom heads show one lore line fewer than animals, so their price sits at index 2.
        assertEquals("§aPrice: 25 Coins", lore(menu(alex).getItem(0)).get(2));
        click(alex, 0);
        // 30 minus the head's own price of 25 leaves 5, and close-inventory-on-successful-purchase
        // has closed the menu.
        assertEquals(5.0, Main.econ.getBalance(alex));
        assertEquals("§eNotch", name(alex.getInventory().getItem(0)));
        assertNull(menu(alex));
        money(alex, 30);
        run(alex, "hdb s custom");
        click(alex, 1);
        // The second custom head also costs its own 25 rather than the category's 10, so 30 again
        // drops to 5.
        assertEquals(5.0, Main.econ.getBalance(alex));
        assertEquals("§eMilk", name(alex.getInventory().getItem(1)));
    }

    @Test
    void freePermissionAndNoBuyPermission() throws Exception {
        start(VAULT, "Vault");
        CraftPlayer alex = buyer("Alex");
        alex.setPermission("headdb.free.animals", true);
        run(alex, "hdb s animals");
        // With headdb.free.animals the price line is gone, leaving only the category and the tags,
        // and the click gives the head.
        assertEquals(Arrays.asList("§8Animals", "§8Farm, §8Mob"), lore(menu(alex).getItem(0)));
        click(alex, 0);
        assertEquals("§eCow", name(alex.getInventory().getItem(0)));
        CraftPlayer bob = buyer("Bob");
        // Taking away the buy permission replaces the price line with a refusal; the click is
        // cancelled, no head is given and the 100 stays.
        bob.setPermission("headdb.allow.buy.animals", false);
        money(bob, 100);
        run(bob, "hdb s animals");
        assertEquals("§cYou don't have permission to buy these heads", lore(menu(bob).getItem(0)).get(3));
        assertTrue(click(bob, 0).isCancelled());
        assertNull(bob.getInventory().getItem(0));
        assertEquals(100.0, Main.econ.getBalance(bob));
    }

    @Test
    void itemCurrencyIsCountedAndTakenAcrossStacks() throws Exception {
        // In item mode the currency is any item whose display name matches Economy-ItemName once
        // its & codes become § codes, here §6Coin.
        start("Economy-Enabled: true\nEconomy-Type: item\nEconomy-ItemName: '&6Coin'\nanimals-price: 10\n");
        CraftPlayer alex = buyer("Alex");
        ItemStack coin = new ItemStack(Material.GOLD_INGOT, 6);
        ItemMeta meta = coin.getItemMeta();
        meta.setDisplayName("§6Coin");
        coin.setItemMeta(meta);
        // The player holds 6 coins in slot 3, 20 unnamed ingots in slot 4 and 6 coins in slot 40;
        // the first click is still expected to fail, so the unnamed ingots and the coins in slot
        // 40 do not count toward the price of 10.
        alex.getInventory().setItem(3, coin);
        alex.getInventory().setItem(4, new ItemStack(Material.GOLD_INGOT, 20));
        alex.getInventory().setItem(40, coin);
        run(alex, "hdb s animals");
        click(alex, 0);
        assertEquals("§8[§6HDB§8] §r§cYou don't have enough money for this head.", last(alex));
        // Six more coins in slot 5 make 12 that count, enough for 10.
        alex.getInventory().setItem(5, coin);
        click(alex, 0);
        assertEquals("§8[§6HDB§8] §r§aYou bought §eCow §afor 10 Coins.", last(alex));
        // The 10 are taken stack by stack: all 6 from slot 3, then 4 from slot 5, which leaves 2
        // there, and the unnamed 20 are untouched.
        assertNull(alex.getInventory().getItem(3));
        assertEquals(2, alex.getInventory().getItem(5).getAmount());
        assertEquals(20, alex.getInventory().getItem(4).getAmount());
    }

    @Test
    void playerPointsPayAndRunOut() throws Exception {
        start("Economy-Enabled: true\nEconomy-Type: playerpoints\nanimals-price: 10\n", "PlayerPoints");
        CraftPlayer alex = buyer("Alex");
        PlayerPoints points = (PlayerPoints) server.getPluginManager().getPlugin("PlayerPoints");
        // PlayerPoints balance of 15 pays 10 and leaves 5; the second click then finds 5 < 10 and
        // is refused.
        points.getAPI().set(alex.getUniqueId(), 15);
        run(alex, "hdb s animals");
        click(alex, 0);
        assertEquals(5, points.getAPI().look(alex.getUniqueId()));
        assertEquals("§eCow", name(alex.getInventory().getItem(0)));
        click(alex, 1);
        assertEquals("§8[§6HDB§8] §r§cYou don't have enough money for this head.", last(alex));
    }

    @Test
    void playerPointsMissingTurnsTheEconomyOff() throws Exception {
        start("Economy-Enabled: true\nEconomy-Type: playerpoints\nanimals-price: 10\n");
        // Asking for PlayerPoints without that plug-in logs the message and switches the economy
        // off, so the head below is free.
        assertTrue(logged("PlayerPoints not found, economy disabled"));
        CraftPlayer alex = buyer("Alex");
        run(alex, "hdb s animals");
        click(alex, 0);
        assertEquals("§eCow", name(alex.getInventory().getItem(0)));
    }

    @Test
    void pheadIsPaidByEachEconomy() throws Exception {
        // With no price configured for phead, each head is expected to cost 10, shown here as
        // "10.0 Coins", unlike the menu's "10 Coins".
        start("Economy-Enabled: true\n", "Vault");
        CraftPlayer alex = buyer("Alex");
        alex.setPermission("headdb.phead", true);
        money(alex, 15);
        run(alex, "phead Notch");
        assertEquals(5.0, Main.econ.getBalance(alex));
        assertEquals("§8[§6HDB§8] §r§aYou bought Notch's head §afor 10.0 Coins.", last(alex));
        run(alex, "phead Notch");
        // After the first purchase 5 is left, which is short of 10.
        assertEquals("§8[§6HDB§8] §r§cYou don't have enough money for this head.", last(alex));
        // headdb.free.phead makes the next head free: the balance stays 5 and the head in slot 1
        // has no lore.
        alex.setPermission("headdb.free.phead", true);
        run(alex, "phead Jeb");
        assertEquals(5.0, Main.econ.getBalance(alex));
        assertEquals(Arrays.asList(), lore(alex.getInventory().getItem(1)));
    }

    @Test
    void pheadWithItemsOrPointsAndNoSpace() throws Exception {
        // In item mode with no Economy-ItemName, plain gold ingots pay for phead: 12 drop to 2.
        start("Economy-Enabled: true\nEconomy-Type: item\n", "PlayerPoints");
        CraftPlayer alex = buyer("Alex");
        alex.setPermission("headdb.phead", true);
        alex.getInventory().setItem(8, new ItemStack(Material.GOLD_INGOT, 12));
        run(alex, "phead Notch");
        assertEquals(2, alex.getInventory().getItem(8).getAmount());
        fill(alex);
        alex.getInventory().setItem(8, new ItemStack(Material.GOLD_INGOT, 12));
        // With every storage slot full, phead refuses for lack of space before taking payment, so
        // the 12 ingots stay.
        run(alex, "phead Notch");
        assertEquals("§8[§6HDB§8] §r§cYou don't have enough space in your inventory.", last(alex));
        assertEquals(12, alex.getInventory().getItem(8).getAmount());
    }

    @Test
    void cooldownRefusesQuickClicks() throws Exception {
        // A 60-second cooldown means the second click, made at once, is refused and slot 1 stays
        // empty.
        start("cooldown-heads: true\ncooldown-time: 60\n");
        CraftPlayer steve = op("Steve");
        run(steve, "hdb s animals");
        click(steve, 0);
        click(steve, 1);
        assertEquals("§8[§6HDB§8] §r§cPlease wait a moment before taking another head.", last(steve));
        assertNull(steve.getInventory().getItem(1));
    }

    @Test
    void otherPluginsCanCancelTheClick() throws Exception {
        start(null);
        final StringBuilder seen = new StringBuilder();
        // The listener sees the head item before the plug-in acts on the click; cancelling means
        // nothing reaches the inventory.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onClick(PlayerClickHeadEvent event) {
                seen.append(name(event.getHead()));
                event.setCancelled(true);
            }
        }, plugin);
        CraftPlayer steve = op("Steve");
        run(steve, "hdb s animals");
        click(steve, 0);
        assertEquals("§eCow", seen.toString());
        assertNull(steve.getInventory().getItem(0));
    }

    @Test
    void pickedUpNamelessHeadsGetTheirNameBack() throws Exception {
        start(null);
        CraftPlayer steve = op("Steve");
        // Heads are made from the texture of database id 5, which the menus show as Cow, with an
        // empty name, so only the texture ties them to that head.
        String cow = Main.hdbm.getHead("5").b64;
        server.dropFor(steve, HeadUtil.create(cow, 2, "", "", "", UUID.randomUUID()));
        Inventory hopper = server.createHopper();
        server.dropFor(hopper, HeadUtil.create(cow, 1, "", "", "", UUID.randomUUID()));
        server.dropFor(steve, HeadUtil.create(cow, 1, "§dMine", "", "", UUID.randomUUID()));
        // Two ticks let the pickups happen; the named head keeps its own name, while the nameless
        // stack of 2 and the head dropped for the hopper are both renamed to the database name.
        server.tick(2);
        assertEquals("§dMine", name(steve.getInventory().getItem(0)));
        assertEquals("§eCow", name(steve.getInventory().getItem(1)));
        assertEquals(2, steve.getInventory().getItem(1).getAmount());
        assertEquals("§eCow", name(hopper.getItem(0)));
    }

    @Test
    void joinQueuesThePlayerForTheConverterWhichCachesAndUsesTheTexture() throws Exception {
        UUID alexId = UUID.nameUUIDFromBytes("Player:Alex".getBytes(StandardCharsets.UTF_8));
        start("remove-invalid-heads: true\ncustom-id: user_Alex\ncustom:\n  Alex: uuid:" + alexId + "\n");
        // remove-invalid-heads drops a joining player's head whose texture cannot be read, so slot
        // 0 empties while the stone in slot 1 stays.
        CraftPlayer alex = server.join("Alex", HeadUtil.create("aW52YWxpZA==", 1, "", "", "", UUID.randomUUID()), new ItemStack(Material.STONE));
        assertNull(alex.getInventory().getItem(0));
        assertEquals(Material.STONE, alex.getInventory().getItem(1).getType());
        CraftPlayer steve = op("Steve");
        // The 30 ticks give the queued converter time to fetch the joining player's skin and store
        // it in HeadConverter.cache under that player's UUID.
        server.tick(30);
        String texture = HeadConverter.cache.get(alex.getUniqueId().toString());
        assertNotNull(texture);
        // The cached value is Base64 text that decodes to a string containing the player's skin.
        assertTrue(new String(java.util.Base64.getDecoder().decode(texture), StandardCharsets.UTF_8).contains(CraftServer.skinOf("Alex")));
        run(steve, "hdb s online_players");
        // The online players category and slot 19 of the main menu both use the cached texture.
        assertEquals(texture, HeadUtil.getB64(menu(steve).getItem(0)));
        run(steve, "hdb");
        assertEquals(texture, HeadUtil.getB64(menu(steve).getItem(19)));
    }
}
