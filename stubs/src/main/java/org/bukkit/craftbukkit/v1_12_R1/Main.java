// Stand-in server (not Bukkit API): the start. It loads and enables the jars in <folder>/plugins
// with the stand-ins of Vault, PlayerPoints and PlaceholderAPI, serves the head database from a CSV
// file, then reads lines from standard input, runs the ticks and prints what the players see.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.command.CraftBlockCommandSender;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class Main {
    private static final String HELP = String.join("\n",
            "Lines:",
            "  join <player>                         a player joins",
            "  <player>: /<command> [args]           the player types a command",
            "  <player>: <text>                      the player chats",
            "  click <player> <slot> [shift]         a click on a slot of the open menu (54 on: the player's own)",
            "  pickup <player> <texture>             a nameless head with that texture lands at the player's feet",
            "  console <command>                     a console command",
            "  block <x> <y> <z> <command>           a command block at x y z runs the command",
            "  op <player> | perm <player> <permission> [true|false]",
            "  money <player> <amount> | points <player> <amount> | give <player> <MATERIAL[:data]> [amount]",
            "  move <player> <x> <y> <z> [world] | tab <player|console> <line> | papi <player> <text>",
            "  tick <n> | menu <player> | inv <player> | help | stop");

    private final CraftServer server;
    private final Map<CraftPlayer, Integer> printed = new HashMap<CraftPlayer, Integer>();
    private final Map<String, World> worlds = new HashMap<String, World>();

    private Main(CraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "run");
        CraftServer server = new CraftServer(folder, true);
        if (args.length > 1) {
            server.serve(CraftServer.DATABASE, new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        }
        server.addStandInPlugins("Vault", "PlayerPoints", "PlaceholderAPI");
        server.loadPlugins();
        server.enablePlugins();
        server.tick(20);
        System.out.println(HELP);
        Main main = new Main(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                main.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("Could not run \"" + line + "\": " + e);
            }
        }
        server.shutdown();
        System.exit(0);
    }

    private CraftPlayer player(String name) {
        CraftPlayer player = server.getPlayer(name);
        if (player == null || !player.getName().equalsIgnoreCase(name)) {
            throw new IllegalArgumentException("no player " + name + " (join first)");
        }
        return player;
    }

    private void run(String line) {
        String[] w = line.split(" ");
        CraftPlayer actor = null;
        if (w[0].endsWith(":")) {
            actor = player(w[0].substring(0, w[0].length() - 1));
            String text = line.substring(w[0].length()).trim();
            if (text.startsWith("/")) {
                server.dispatchCommand(actor, text.substring(1));
            } else {
                server.chat(actor, text);
            }
        } else if (w[0].equals("join")) {
            actor = server.join(w[1]);
        } else if (w[0].equals("click")) {
            actor = player(w[1]);
            server.click(actor, Integer.parseInt(w[2]), w.length > 3 && w[3].equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT);
        } else if (w[0].equals("pickup")) {
            actor = player(w[1]);
            server.dropFor(actor, texturedHead(w[2]));
        } else if (w[0].equals("console")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(8));
        } else if (w[0].equals("block")) {
            CommandSender block = new CraftBlockCommandSender(server.getLogger(), new Location(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])));
            server.dispatchCommand(block, line.split(" ", 5)[4]);
        } else if (w[0].equals("op")) {
            player(w[1]).setOp(true);
        } else if (w[0].equals("perm")) {
            player(w[1]).setPermission(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
        } else if (w[0].equals("money")) {
            ((Vault.StandInEconomy) server.getServicesManager().getRegistration(Economy.class).getProvider()).setBalance(player(w[1]), Double.parseDouble(w[2]));
        } else if (w[0].equals("points")) {
            ((PlayerPoints) server.getPluginManager().getPlugin("PlayerPoints")).getAPI().set(player(w[1]).getUniqueId(), Integer.parseInt(w[2]));
        } else if (w[0].equals("give")) {
            String[] spec = w[2].split(":");
            player(w[1]).getInventory().addItem(new ItemStack(Material.valueOf(spec[0].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1,
                    spec.length > 1 ? Short.parseShort(spec[1]) : 0));
        } else if (w[0].equals("move")) {
            final String world = w.length > 5 ? w[5] : null;
            if (world != null && !worlds.containsKey(world)) {
                worlds.put(world, () -> world);
            }
            player(w[1]).setLocation(new Location(worlds.get(world), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
        } else if (w[0].equals("tab")) {
            CommandSender sender = w[1].equals("console") ? server.getConsoleSender() : player(w[1]);
            System.out.println("  " + server.tabComplete(sender, line.split(" ", 3)[2]));
        } else if (w[0].equals("papi")) {
            System.out.println("  " + PlaceholderAPI.setPlaceholders(player(w[1]), line.split(" ", 3)[2]));
        } else if (w[0].equals("tick")) {
            server.tick(Integer.parseInt(w[1]));
        } else if (w[0].equals("menu")) {
            printMenu(player(w[1]));
            return;
        } else if (w[0].equals("inv")) {
            printInventory(player(w[1]));
            return;
        } else {
            System.out.println(HELP);
            return;
        }
        server.tick(20);
        for (org.bukkit.entity.Player p : server.getOnlinePlayers()) {
            printMessages((CraftPlayer) p);
        }
        if (actor != null && actor.getOpenInventory() != null) {
            printMenu(actor);
        }
    }

    /**
     * A player head carrying the skin texture, with no name: a database head as it lies on the ground.
     */
    private static ItemStack texturedHead(String texture) {
        ItemStack head = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        GameProfile profile = new GameProfile(UUID.randomUUID(), null);
        String value = "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/" + texture + "\"}}}";
        profile.getProperties().put("textures", new Property("textures", Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8))));
        try {
            java.lang.reflect.Field field = meta.getClass().getDeclaredField("profile");
            field.setAccessible(true);
            field.set(meta, profile);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        head.setItemMeta(meta);
        return head;
    }

    private void printMessages(CraftPlayer player) {
        List<String> messages = player.getMessages();
        int from = printed.containsKey(player) ? printed.get(player) : 0;
        for (String message : messages.subList(from, messages.size())) {
            System.out.println("  [" + player.getName() + " sees] " + message);
        }
        printed.put(player, messages.size());
    }

    private void printMenu(CraftPlayer player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            System.out.println("  " + player.getName() + " has no menu open");
            return;
        }
        System.out.println("  [" + player.getName() + "'s menu] " + view.getTopInventory().getTitle());
        printSlots(view.getTopInventory(), true);
    }

    private void printInventory(CraftPlayer player) {
        System.out.println("  [" + player.getName() + "'s inventory]");
        printSlots(player.getInventory(), false);
    }

    private static void printSlots(Inventory inventory, boolean skipPlain) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || (skipPlain && !item.hasItemMeta())) {
                continue;
            }
            StringBuilder text = new StringBuilder("    " + slot + ": " + item.getType() + (item.getDurability() != 0 ? ":" + item.getDurability() : "") + " x" + item.getAmount());
            if (item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                if (meta.hasDisplayName()) {
                    text.append(" \"").append(meta.getDisplayName()).append("\"");
                }
                if (meta.hasLore()) {
                    text.append(" ").append(meta.getLore());
                }
                if (meta instanceof SkullMeta && ((SkullMeta) meta).hasOwner()) {
                    text.append(" owner=").append(((SkullMeta) meta).getOwner());
                }
            }
            System.out.println(text);
        }
    }
}
