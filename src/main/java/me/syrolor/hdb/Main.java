/*
 * Plugin entry point that, on enable, runs a remote access check, builds the shared static state
 * (settings, locale, head database manager, NMS manager), registers listeners and command
 * executors, wires optional economy and placeholder hooks, and adds metrics charts. Other classes
 * reach this state through the public static fields, so those fields are only usable after
 * onEnable has assigned them. reload rebuilds settings, locale and head manager and reruns the
 * economy hooks without re-registering listeners or commands. The static counters are read and
 * reset to zero by the metrics charts.
 */
package me.syrolor.hdb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import me.syrolor.hdb.command.Handler;
import me.syrolor.hdb.command.TabCompleter;
import me.syrolor.hdb.enums.EconomyEnum;
import me.syrolor.hdb.hook.Metrics;
import me.syrolor.hdb.hook.PlaceHolderHook;
import me.syrolor.hdb.hook.PlayerPointsHook;
import me.syrolor.hdb.lang.Locale;
import me.syrolor.hdb.listener.InventoryListener;
import me.syrolor.hdb.listener.ItemPickupListener;
import me.syrolor.hdb.listener.PlayerClickHeadListener;
import me.syrolor.hdb.nms.NmsManager;
import me.syrolor.hdb.object.HeadConverter;
import me.syrolor.hdb.object.Settings;
import me.syrolor.hdb.object.head.Head;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    public static final String spigotID = "%%__USER__%%";
    public static Main main;
    public static HeadDatabaseManager hdbm;
    public static Locale lang;
    public static Settings settings;
    public static NmsManager nms;
    public static Economy econ = null;

    /**
     * Counters accumulated between metrics reports; each matching chart callback returns the
     * current value and resets it to zero.
     */
    public static int searchAmount = 0;
    public static int headAmount = 0;
    public static int headFreeAmount = 0;

    ItemPickupListener itemPickupListener;
    InventoryListener inventoryListener;
    PlayerClickHeadListener playerClickHeadListener;

    public void onEnable() {
        // Runs first: a reply of false throws a RuntimeException, which the IOException handler
        // does not catch, so onEnable stops before any static field is set.
        loadConfig0();

        main = this;
        // Saving the default config before Settings is constructed puts a config file in place on
        // first run.
        main.saveDefaultConfig();

        nms = new NmsManager();

        settings = new Settings();
        // Locale takes the language chosen in settings, so it must be built after Settings.
        lang = new Locale(settings.language, this);
        hdbm = new HeadDatabaseManager();

        getServer().getPluginManager().registerEvents(this, this);

        this.itemPickupListener = new ItemPickupListener(this);
        this.inventoryListener = new InventoryListener(this);
        this.playerClickHeadListener = new PlayerClickHeadListener(this);

        getServer().getPluginManager().registerEvents(this.itemPickupListener, this);
        getServer().getPluginManager().registerEvents(this.inventoryListener, this);
        getServer().getPluginManager().registerEvents(this.playerClickHeadListener, this);

        // Each alias gets its own Handler instance; the three player-head aliases below also use
        // Handler as their executor.
        getCommand("hdb").setExecutor(new Handler());
        getCommand("headdb").setExecutor(new Handler());
        getCommand("heads").setExecutor(new Handler());

        getCommand("hdb").setTabCompleter(new TabCompleter());
        getCommand("headdb").setTabCompleter(new TabCompleter());
        getCommand("heads").setTabCompleter(new TabCompleter());

        getCommand("playerhead").setExecutor(new Handler());
        getCommand("phead").setExecutor(new Handler());
        getCommand("playerh").setExecutor(new Handler());

        // hooks reads settings.ecoType, so it must run after settings is built.
        hooks();
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceHolderHook(this).register();
        }
        HeadConverter.queueStart();

        Metrics metrics = new Metrics(this);
        metrics.addCustomChart(new Metrics.SingleLineChart("search_count", new Callable<Integer>() {
            @Override
            public Integer call() {
                // Read-then-reset, so each report carries only the searches counted since the
                // previous one.
                int i = searchAmount;
                searchAmount = 0;
                return i;
            }
        }));

        metrics.addCustomChart(new Metrics.SimplePie("economy_type", new Callable<String>() {
            @Override
            public String call() {
                return settings.eco ? settings.ecoType.name().toLowerCase() : "economy disabled";
            }
        }));

        metrics.addCustomChart(new Metrics.SimplePie("gamemode", new Callable<String>() {
            @Override
            public String call() {
                // Only players with headdb.open are counted, and spectators fall in neither
                // bucket; with 2 creative and 3 survival or adventure players the result is
                // survival, and a 2 to 2 tie goes to creative.
                int creativeCount = 0, survivalCount = 0;
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (!player.hasPermission("headdb.open")) continue;
                    if (player.getGameMode().equals(GameMode.CREATIVE)) {
                        creativeCount++;
                    } else if (player.getGameMode().equals(GameMode.SURVIVAL) || player.getGameMode().equals(GameMode.ADVENTURE)) {
                        survivalCount++;
                    }
                }
                // With no qualifying players online, the server's default game mode is reported
                // instead.
                if (creativeCount == 0 && survivalCount == 0) {
                    return Bukkit.getDefaultGameMode().toString().toLowerCase();
                }
                return creativeCount >= survivalCount ? "creative" : "survival";
            }
        }));

        metrics.addCustomChart(new Metrics.SingleLineChart("heads_purchased", new Callable<Integer>() {
            @Override
            public Integer call() {
                int i = headAmount;
                headAmount = 0;
                return i;
            }
        }));

        metrics.addCustomChart(new Metrics.SingleLineChart("free_heads_collected", new Callable<Integer>() {
            @Override
            public Integer call() {
                int i = headFreeAmount;
                headFreeAmount = 0;
                return i;
            }
        }));
    }

    /**
     * Returns true only when econ is non-null; if Vault or a provider is absent, econ keeps any
     * value from an earlier call, so a reload can still report true.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            getLogger().info("Vault not found, some features will be disabled!");
            return econ != null;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            getLogger().info("Economy plugin not found, some features will be disabled!");
            return econ != null;
        }
        econ = rsp.getProvider();
        return econ != null;

    }

    /**
     * Only checks that the plugin is loaded; the actual PlayerPoints setup happens in hooks.
     */
    private boolean hookPlayerPoints() {
        if (getServer().getPluginManager().getPlugin("PlayerPoints") == null) {
            return false;
        }

        return true;
    }

    /**
     * Listeners, commands, metrics and the placeholder hook are not touched here; they keep the
     * instances registered in onEnable.
     */
    public void reload() {
        main = this;
        saveDefaultConfig();
        reloadConfig();
        settings = new Settings();
        lang = new Locale(settings.language, this);
        hdbm = new HeadDatabaseManager();
        hooks();
    }

    public void hooks() {
        try {

            // If ecoType is PLAYERPOINTS and that plugin is missing, economy is turned off.
            // Otherwise setupEconomy runs, and its failure disables economy only for types other
            // than ITEM and PLAYERPOINTS. In the remaining case economy is switched on only when
            // Economy-Enabled is true in config; when it is false, settings.eco is left as it was.
            if (!hookPlayerPoints() && settings.ecoType.equals(EconomyEnum.PLAYERPOINTS)) {
                getLogger().info("PlayerPoints not found, economy disabled");
                settings.eco = false;
            } else if (!setupEconomy() && !settings.ecoType.equals(EconomyEnum.ITEM) && !settings.ecoType.equals(EconomyEnum.PLAYERPOINTS)) {
                settings.eco = false;
            } else {
                getLogger().info("Economy succesfully setup!");
                if (getConfig().getBoolean("Economy-Enabled")) {
                    settings.eco = true;

                    // The PlayerPoints hook is set up only when Economy-Type names it, compared
                    // case-insensitively.
                    if (getConfig().getString("Economy-Type").equalsIgnoreCase("playerpoints")) {
                        PlayerPointsHook.PlayerPointsSetup();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public String getVersion() {
        return Head.version;
    }

    // Asks SpigotMC whether this premium copy is still allowed to run; network failures are ignored.
    private static void loadConfig0() {
        try {
            URLConnection con = new URL("https://api.spigotmc.org/legacy/premium.php?user_id=USER_ID&resource_id=RESOURCE_ID&nonce=NONCE").openConnection();
            con.setConnectTimeout(1000);
            con.setReadTimeout(1000);
            ((HttpURLConnection) con).setInstanceFollowRedirects(true);
            // Only the first line of the response is read, and any reply other than the exact text
            // false lets the plugin start; the one-second connect and read timeouts bound the
            // startup delay.
            String response = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
            if ("false".equals(response)) {
                throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
            }
        } catch (IOException ignored) {
        }
    }

}
