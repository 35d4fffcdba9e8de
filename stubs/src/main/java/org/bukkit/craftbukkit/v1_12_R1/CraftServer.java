// Stand-in server (not Bukkit API, and not a Minecraft server): it does the host's part for the
// plug-ins in its plugins folder - loads, enables and disables them, runs their commands, events and
// ticks, keeps the online players and answers the network the plug-ins reach.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.milkbowl.vault.Vault;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_12_R1.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server {
    public static final String SESSION_SERVER = "https://sessionserver.mojang.com/session/minecraft/profile/";
    /**
     * The address the head database is downloaded from, as the plug-in's loader forms it: its
     * hidden part left blank. The backup is the same over http.
     */
    public static final String DATABASE = "https://";

    private final File pluginsFolder;
    private final Logger logger = Logger.getAnonymousLogger();
    private final List<String> log = new ArrayList<String>();
    private final CraftPluginManager pluginManager = new CraftPluginManager(this);
    private final CraftScheduler scheduler = new CraftScheduler();
    private final CraftServicesManager servicesManager = new CraftServicesManager();
    private final CommandSender console = new CraftConsoleCommandSender(logger);
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<String, CraftPlayer>();
    private final Map<String, String> pages = new HashMap<String, String>();
    private final Map<CraftItem, Object> groundItems = new LinkedHashMap<CraftItem, Object>();
    private boolean onlineMode = true;

    /**
     * A server whose plug-ins lie in folder/plugins; it becomes the one Bukkit and the network
     * stand-in serve. With echo, the log is printed too.
     */
    public CraftServer(File folder, final boolean echo) {
        pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel() + "] " + record.getMessage();
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line += "\n" + trace;
                }
                synchronized (log) {
                    log.add(line);
                }
                if (echo) {
                    System.out.println(line);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
        StandInNetwork.install();
    }

    /**
     * Adds the stand-ins of plug-ins a server gets from elsewhere, by name: Vault (with an economy),
     * PlayerPoints, PlaceholderAPI.
     */
    public void addStandInPlugins(String... names) {
        for (String name : names) {
            JavaPlugin plugin = name.equals("Vault") ? new Vault() : name.equals("PlayerPoints") ? new PlayerPoints() : new PlaceholderAPIPlugin();
            pluginManager.addPlugin(plugin, new PluginDescriptionFile(name, "stand-in", plugin.getClass().getName()), getClass().getClassLoader());
        }
    }

    /**
     * Loads each jar of the plugins folder.
     */
    public void loadPlugins() throws Exception {
        File[] files = pluginsFolder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().endsWith(".jar")) {
                pluginManager.loadPlugin(file);
            }
        }
    }

    /**
     * Enables the plug-ins in the order they were added, each after the plug-ins it names in depend
     * and softdepend (with a dependency cycle, the first one waiting goes first).
     */
    public void enablePlugins() {
        List<Plugin> waiting = new ArrayList<Plugin>(Arrays.asList(pluginManager.getPlugins()));
        while (!waiting.isEmpty()) {
            Plugin next = waiting.get(0);
            for (Plugin plugin : waiting) {
                List<String> names = new ArrayList<String>(plugin.getDescription().getDepend());
                names.addAll(plugin.getDescription().getSoftDepend());
                boolean ready = true;
                for (Plugin other : waiting) {
                    ready &= !names.contains(other.getName());
                }
                if (ready) {
                    next = plugin;
                    break;
                }
            }
            waiting.remove(next);
            pluginManager.enablePlugin(next);
        }
    }

    public void shutdown() {
        List<Plugin> plugins = Arrays.asList(pluginManager.getPlugins());
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
        }
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    /**
     * Every line logged so far.
     */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    /**
     * Runs ticks, each with its scheduled tasks and then the pickups of items on the ground.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.mainThreadHeartbeat();
            for (Map.Entry<CraftItem, Object> entry : new ArrayList<Map.Entry<CraftItem, Object>>(groundItems.entrySet())) {
                CraftItem item = entry.getKey();
                Event event = entry.getValue() instanceof Player ? new PlayerPickupItemEvent((Player) entry.getValue(), item)
                        : new InventoryPickupItemEvent((Inventory) entry.getValue(), item);
                pluginManager.callEvent(event);
                if (!((Cancellable) event).isCancelled()) {
                    groundItems.remove(item);
                    Inventory target = entry.getValue() instanceof Player ? ((Player) entry.getValue()).getInventory() : (Inventory) entry.getValue();
                    target.addItem(item.getItemStack());
                }
            }
        }
    }

    // ---- what players and the host do ----

    /**
     * A player joins, carrying the items of the saved inventory.
     */
    public CraftPlayer join(String name, ItemStack... carried) {
        CraftPlayer player = new CraftPlayer(this, name, UUID.nameUUIDFromBytes(("Player:" + name).getBytes(StandardCharsets.UTF_8)));
        player.getInventory().addItem(carried);
        players.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(), command);
        for (String alias : command.getAliases()) {
            if (!commands.containsKey(alias.toLowerCase())) {
                commands.put(alias.toLowerCase(), command);
            }
        }
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ");
        Command command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /**
     * What the command's tab completer offers for the line as typed so far.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ", -1);
        Command command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            return new ArrayList<String>();
        }
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            for (Player p : players.values()) {
                p.sendMessage("<" + player.getName() + "> " + event.getMessage());
            }
        }
    }

    /**
     * A click on a raw slot of the open menu (the player's own slots follow the menu's). Unless a
     * plug-in cancels it, a plain click takes the item out of the slot, a shift-click moves it to the
     * other inventory.
     */
    public InventoryClickEvent click(CraftPlayer player, int rawSlot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            return null;
        }
        InventoryAction action = click.isShiftClick() ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : click == ClickType.DOUBLE_CLICK ? InventoryAction.COLLECT_TO_CURSOR : InventoryAction.PICKUP_ALL;
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, click, action);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && event.getCurrentItem() != null && event.getClickedInventory() != null) {
            event.getClickedInventory().clear(event.getSlot());
            if (click.isShiftClick()) {
                Inventory other = event.getClickedInventory() == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                other.addItem(event.getCurrentItem());
            } else {
                player.setItemOnCursor(event.getCurrentItem());
            }
        }
        return event;
    }

    public InventoryDragEvent drag(CraftPlayer player, Set<Integer> rawSlots) {
        InventoryDragEvent event = new InventoryDragEvent(player.getOpenInventory(), rawSlots);
        pluginManager.callEvent(event);
        return event;
    }

    /**
     * An item on the ground that a player (or a hopper's inventory) picks up at the next tick,
     * tried again each tick while plug-ins cancel the pickup.
     */
    public CraftItem dropFor(Object collector, ItemStack stack) {
        CraftItem item = new CraftItem(stack, new Location(0, 64, 0));
        groundItems.put(item, collector);
        return item;
    }

    public Inventory createHopper() {
        return new CraftInventory(null, 5, "Item Hopper");
    }

    // ---- the network ----

    /**
     * Serves body at the address; null takes it away.
     */
    public void serve(String address, String body) {
        try {
            address = new java.net.URL(address).toString();
        } catch (java.net.MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        if (body == null) {
            pages.remove(address);
        } else {
            pages.put(address, body);
        }
    }

    /**
     * The answer to a request for the address, or null where nothing answers.
     */
    public String answer(String address) {
        if (pages.containsKey(address)) {
            return pages.get(address);
        }
        if (address.startsWith(SESSION_SERVER)) {
            String id = address.substring(SESSION_SERVER.length()).split("\\?")[0];
            for (CraftPlayer player : players.values()) {
                if (player.getUniqueId().toString().replace("-", "").equals(id)) {
                    String textures = "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/" + skinOf(player.getName()) + "\"}}}";
                    return "{\"id\":\"" + id + "\",\"name\":\"" + player.getName() + "\",\"properties\":[{\"name\":\"textures\",\"value\":\""
                            + Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8)) + "\"}]}";
                }
            }
        }
        return null;
    }

    /**
     * The skin texture the session server gives the player of that name.
     */
    public static String skinOf(String name) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Server ----

    @Override
    public String getName() {
        return "CraftBukkit";
    }

    @Override
    public String getVersion() {
        return "git-Spigot-stand-in (MC: 1.12.2)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.12.2-R0.1-SNAPSHOT";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<CraftPlayer>(players.values()));
    }

    /**
     * The player of that name, else the online player whose name starts with it, as servers match.
     */
    @Override
    public CraftPlayer getPlayer(String name) {
        CraftPlayer found = players.get(name.toLowerCase());
        if (found != null) {
            return found;
        }
        for (CraftPlayer player : players.values()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public boolean getOnlineMode() {
        return onlineMode;
    }

    @Override
    public GameMode getDefaultGameMode() {
        return GameMode.SURVIVAL;
    }

    @Override
    public CraftPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public CraftServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, "Chest");
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new CraftInventory(owner, size, title);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
