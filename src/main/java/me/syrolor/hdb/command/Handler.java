/*
 * Routes the plugin's commands through one onCommand: the player-head commands, and the head
 * database command with subcommands chosen by argument count and first argument. State is shared
 * through static fields of Main: the language texts, settings, economy handle, config and the head
 * manager hdbm, which holds the categories and opens the menus. Permissions gate each step. Player
 * heads need headdb.phead or headdb.admin, the rest needs headdb.open or headdb.admin, and reload,
 * give, random, open and base64 need headdb.admin. Usage errors go to the sender in chat, or to
 * the logger for some console cases.
 */
package me.syrolor.hdb.command;

import static me.syrolor.hdb.Main.econ;
import static me.syrolor.hdb.Main.hdbm;
import static me.syrolor.hdb.Main.lang;
import static me.syrolor.hdb.Main.main;
import static me.syrolor.hdb.Main.settings;

import me.syrolor.hdb.enums.EconomyEnum;
import me.syrolor.hdb.hook.PlayerPointsHook;
import me.syrolor.hdb.object.Category;
import me.syrolor.hdb.object.head.Head;
import me.syrolor.hdb.util.HeadUtil;
import me.syrolor.hdb.util.InventoryUtil;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Handler implements CommandExecutor {

    /**
     * Returns false only when a non-player runs a player-head command, which makes Bukkit show the
     * command's usage; every other path returns true, even on errors, because the error text is
     * sent here.
     */
    public boolean onCommand(final CommandSender sender, Command cmd, String commandLabel, String[] args) {

        // Three names for the player-head command are matched ignoring case; this branch always
        // ends at its own return true, so the database subcommands are never reached from it.
        if (cmd.getName().equalsIgnoreCase("phead") || cmd.getName().equalsIgnoreCase("playerhead") || cmd.getName().equalsIgnoreCase("playerh")) {
            if (!(sender instanceof Player)) {
                return false;
            }
            final Player p = (Player) sender;
            // A player with neither permission gets the no-permission text, and nothing is
            // scheduled.
            if (!p.hasPermission("headdb.phead") && !p.hasPermission("headdb.admin")) {
                p.sendMessage(lang.getText("messages.noPermission"));
            } else {
                // args[0] is the name of the player whose head is made; with no argument only the
                // usage text is sent.
                if (args.length == 0) {
                    sender.sendMessage("§4Error: §c" + lang.getText("messages.pheadCommand"));
                    return true;
                }
                // The give and any charge run in a task on the server thread through the
                // scheduler; the anonymous Runnable captures the player and args.
                Bukkit.getScheduler().runTask(main, new Runnable() {
                    public void run() {
                        // With economy off, or with the free permission, or with a configured
                        // price of 0, the head is given with no charge and no message.
                        if (settings.eco) {
                            if (p.hasPermission("headdb.free.phead") || main.getConfig().getDouble("phead-price") == 0) {
                                p.getInventory().addItem(HeadUtil.create(args[0], 1, "", ""));
                            } else {
                                // The price is read from config as a double; the ITEM and
                                // PLAYERPOINTS branches cast it to int, so a price of 2.9 charges
                                // 2 while the message still shows 2.9.
                                double price = main.getConfig().getDouble("phead-price");

                                if (settings.ecoType == EconomyEnum.CURRENCY) {
                                    // The balance is checked first, then the head is added, and
                                    // money is withdrawn only when addItem returns an empty map,
                                    // meaning the head fitted; a full inventory gets the
                                    // not-enough-space text and no charge.
                                    if (econ.getBalance(p) >= price) {
                                        if (p.getInventory().addItem(HeadUtil.create(args[0], 1, "", "")).isEmpty()) {
                                            econ.withdrawPlayer(p, price);
                                            // %item% becomes the name plus "'s head" and %price%
                                            // becomes the double price plus the configured
                                            // currency text, so Steve at 10 shows Steve's head and
                                            // 10.0 followed by that currency text.
                                            String buyMessage = lang.getText("messages.buyMessage").replace("%item%", args[0] + "'s head").replace("%price%", price + " " + main.getConfig().getString("Economy-Currency"));
                                            p.sendMessage(lang.getText("messages.prefix") + buyMessage);
                                        } else {
                                            p.sendMessage(lang.getText("messages.prefix") + lang.getText("messages.notEnoughSpace"));
                                        }

                                    } else {
                                        p.sendMessage(lang.getText("messages.prefix") + lang.getText("messages.notEnoughMoney"));
                                    }
                                } else if (settings.ecoType == EconomyEnum.ITEM) {
                                    // Same order as the currency branch: the player must hold at
                                    // least the price in the configured currency item, the head is
                                    // added, and the items are removed only when it fitted.
                                    if (InventoryUtil.hasItem(p, settings.ecoCurrency, (int) price)) {
                                        if (p.getInventory().addItem(HeadUtil.create(args[0], 1, "", "")).isEmpty()) {
                                            InventoryUtil.removeItems(p, settings.ecoCurrency, (int) price);
                                            String buyMessage = lang.getText("messages.buyMessage").replace("%item%", args[0] + "'s head").replace("%price%", price + " " + main.getConfig().getString("Economy-Currency"));
                                            p.sendMessage(lang.getText("messages.prefix") + buyMessage);
                                        } else {
                                            p.sendMessage(lang.getText("messages.prefix") + lang.getText("messages.notEnoughSpace"));
                                        }
                                    } else {
                                        p.sendMessage(lang.getText("messages.prefix") + lang.getText("messages.notEnoughMoney"));
                                    }
                                } else if (settings.ecoType == EconomyEnum.PLAYERPOINTS) {
                                    // The PlayerPoints balance is looked up by UUID and compared
                                    // with the truncated int price; points are taken only after
                                    // the head fitted.
                                    if (PlayerPointsHook.playerPoints.getAPI().look(p.getUniqueId()) >= (int) price) {
                                        if (p.getInventory().addItem(HeadUtil.create(args[0], 1, "", "")).isEmpty()) {
                                            PlayerPointsHook.playerPoints.getAPI().take(p.getUniqueId(), (int) price);
                                            String buyMessage = lang.getText("messages.buyMessage").replace("%item%", args[0] + "'s head").replace("%price%", price + " " + main.getConfig().getString("Economy-Currency"));
                                            p.sendMessage(lang.getText("messages.prefix") + buyMessage);
                                        } else {
                                            p.sendMessage(lang.getText("messages.prefix") + lang.getText("messages.notEnoughSpace"));
                                        }
                                    } else {
                                        p.sendMessage(lang.getText("messages.prefix") + lang.getText("messages.notEnoughMoney"));
                                    }
                                } else {
                                    // Unknown economy type: the head is handed out for free
                                    p.getInventory().addItem(HeadUtil.create(args[0], 1, "", ""));
                                }
                            }
                        } else {
                            // With economy off, the head is added without looking at what addItem
                            // returns.
                            p.getInventory().addItem(HeadUtil.create(args[0], 1, "", ""));
                        }
                    }
                });
            }
            return true;
        } else {
            // For every other command, players need headdb.open or headdb.admin; non-player
            // senders such as the console or command blocks skip this check.
            if (sender instanceof Player) {
                Player p = (Player) sender;
                if (!p.hasPermission("headdb.open") && !p.hasPermission("headdb.admin")) {
                    p.sendMessage(lang.getText("messages.noPermission"));
                    return true;
                }
            }
        }


        // headdb, hdb and heads with no arguments open the main head menu for a player; the
        // console gets the usage line in the log.
        if ((cmd.getName().equalsIgnoreCase("headdb") || cmd.getName().equalsIgnoreCase("hdb") || cmd.getName().equalsIgnoreCase("heads")) && args.length == 0) {
            if (sender instanceof Player) {
                hdbm.openMainInventory((Player) sender);
            } else {
                main.getLogger().info("Error: /hdb reload|open|give|random");
            }

            return true;
        } else if ((cmd.getName().equalsIgnoreCase("headdb") || cmd.getName().equalsIgnoreCase("hdb") || cmd.getName().equalsIgnoreCase("heads")) && args.length == 1) {
            // Search needs a term, so a bare search only shows the search usage text.
            if (args[0].equalsIgnoreCase("search") || args[0].equalsIgnoreCase("s")) {
                if (sender instanceof Player) {
                    sender.sendMessage("§4Error: §c" + lang.getText("messages.searchCommand"));
                } else {
                    main.getLogger().info("Cannot be used in console!");
                }
                return true;
            } else if (args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("i")) {
                // Info sends the plugin version and the head count held in hdbm.totalAmount, each
                // line with the prefix.
                sender.sendMessage(lang.getText("messages.prefix") + "§bPlugin version: §a" + main.getDescription().getVersion());
                sender.sendMessage(lang.getText("messages.prefix") + "§bThere are §a" + hdbm.totalAmount + " §bHeads inside this database.");
                sender.sendMessage(lang.getText("messages.prefix") + "§bCreated by §aVelmora");
                sender.sendMessage(lang.getText("messages.prefix") + "§bDatabase hosted by§a http://minecraft-heads.com/");
                return true;
            } else if (args[0].equalsIgnoreCase("open") || args[0].equalsIgnoreCase("o")) {
                // Open and give need more arguments, so an admin only gets their usage; non-admins
                // fall through to the generic usage.
                if (sender.hasPermission("headdb.admin")) {
                    sender.sendMessage("§4Error: §c/hdb open [player] §o[category/search]");
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("r")) {
                if (sender.hasPermission("headdb.admin")) {
                    // Reload is delegated to main.reload(); the confirmation goes to the log for
                    // non-players and to chat for players.
                    main.reload();

                    if (!(sender instanceof Player)) {
                        main.getLogger().info("Reloaded Head Database");
                    } else {
                        sender.sendMessage(lang.getText("messages.prefix") + "§aReloaded plugin!");
                    }

                    return true;
                }
            } else if (args[0].equalsIgnoreCase("search") || args[0].equalsIgnoreCase("s")) {
                sender.sendMessage("§4Error: §c" + lang.getText("messages.searchCommand"));
                return true;
            } else if (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("g")) {
                if (sender.hasPermission("headdb.admin")) {
                    sender.sendMessage("§4Error: §c/hdb give [ID/name] [amount] [player]");
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("random")) {
                if (sender.hasPermission("headdb.admin")) {
                    // A bare random gives the head to the sender, so a non-player sender is told
                    // to name a player instead.
                    if (!(sender instanceof Player)) {
                        sender.sendMessage("§4Error: §c/hdb random §o[player] [category]");
                        return true;
                    }
                    // One random head from the whole database; its item comes from getHead(false,
                    // 0, false, false) and goes through Head.removeLore before it is added.
                    Head h = hdbm.getRandomHead();
                    ((Player) sender).getInventory().addItem(Head.removeLore(h.getHead(false, 0, false, false)));
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("base64")) {
                // Base64 reads the texture of the held item and offers it as clickable chat text;
                // non-player senders get no reply.
                if (sender.hasPermission("headdb.admin")) {
                    if (!(sender instanceof Player)) {
                        return true;
                    }
                    Player p = (Player) sender;
                    if (p.getItemInHand() != null) {
                        String b64 = "";
                        // Any exception from getB64 leaves b64 empty, so a failure and an item
                        // without a custom texture both get the not-holding text.
                        try {
                            b64 = HeadUtil.getB64(p.getItemInHand());
                        } catch (Exception e) {
                        }
                        if (b64.equals("")) {
                            sender.sendMessage("§4Error: §cYou aren't holding a custom head");
                            return true;
                        }
                        // Exclusive heads may not have their texture copied
                        for (Category cat : hdbm.categories) {
                            for (Head h : cat.heads) {
                                // Every head in every category is scanned; a block needs the same
                                // base64 string and tags containing Exclusive.
                                if (b64.equals(h.b64) && h.tags.contains("Exclusive")) {
                                    sender.sendMessage("§4Error: §cThis is an exclusive head, please contact Velmora if you want to use this one");
                                    return true;
                                }
                            }
                        }
                        TextComponent message = new TextComponent(lang.getText("messages.prefix") + "§b§nClick to copy Base64 code");
                        message.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder("§cClick to copy").create()));
                        // SUGGEST_COMMAND puts the base64 text into the player's chat input when
                        // clicked, so it can be copied from there; the hover shows a short hint.
                        message.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                b64));
                        p.spigot().sendMessage(message);
                    }
                    return true;
                }
            }

            // Reached by unknown first arguments and by admin-only subcommands run without
            // headdb.admin; players see a usage list that depends on whether they have
            // headdb.admin.
            if (!(sender instanceof Player)) {
                main.getLogger().info("Error: /hdb reload|open|give|random");
            } else {
                if (!sender.hasPermission("headdb.admin")) {
                    sender.sendMessage("§4Error: §c/hdb search§7|§cinfo");
                } else {
                    sender.sendMessage("§4Error: §c/hdb search§7|§cinfo§7|§copen§7|§creload§7|§cgive§7|§crandom§7|§cbase64");
                }
            }

            return true;
        } else if ((cmd.getName().equalsIgnoreCase("headdb") || cmd.getName().equalsIgnoreCase("hdb")) && args.length >= 2) {
            if (args[0].equalsIgnoreCase("random")) {
                // random with exactly two arguments: args[1] is a player name or @a.
                if (args.length == 2) {
                    if (sender.hasPermission("headdb.admin")) {
                        // The head is picked once before the @a check, so with @a every online
                        // player gets the same head.
                        Head h = hdbm.getRandomHead();
                        if (args[1].equalsIgnoreCase("@a")) {
                            for (Player pl : Bukkit.getOnlinePlayers()) {
                                pl.getInventory().addItem(Head.removeLore(h.getHead(false, 0, false, false)));
                            }
                            sender.sendMessage(lang.getText("messages.prefix") + "§agiven §2everyone§a a random head");
                            return true;
                        }
                        // getPlayer gives null when no online player matches, so contains fails
                        // and the not-online text is sent; the confirmation repeats args[1] as
                        // typed.
                        if (!Bukkit.getServer().getOnlinePlayers().contains(Bukkit.getServer().getPlayer(args[1]))) {
                            sender.sendMessage(lang.getText("messages.prefix") + "§cPlayer is not online!");
                            return true;
                        }
                        sender.sendMessage(lang.getText("messages.prefix") + "§agiven §2" + args[1] + "§a a random head");
                        Bukkit.getServer().getPlayer(args[1]).getInventory().addItem(Head.removeLore(h.getHead(false, 0, false, false)));
                        return true;
                    }
                } else if (args.length >= 3 && sender.hasPermission("headdb.admin")) {
                    // Arguments from index 2 on are joined with spaces into a category name, and
                    // the trailing space is cut: /hdb random Alex Farm Animals gives "Farm
                    // Animals".
                    String category = "";
                    int i = 0;
                    for (String s : args) {
                        if (i > 1) {
                            category += s + " ";
                        }
                        i++;
                    }
                    category = category.substring(0, category.length() - 1);

                    // This head is used only for a single named player; with @a the loop picks a
                    // fresh head for each player.
                    Head h = hdbm.getRandomHead(category);
                    if (args[1].equalsIgnoreCase("@a")) {
                        // Every player gets a separately picked head
                        for (Player pl : Bukkit.getOnlinePlayers()) {
                            Head playerHead = hdbm.getRandomHead(category);
                            pl.getInventory().addItem(Head.removeLore(playerHead.getHead(false, 0, false, false)));
                        }
                        sender.sendMessage(lang.getText("messages.prefix") + "§agiven §2everyone§a a random head");
                        return true;
                    }
                    if (!Bukkit.getServer().getOnlinePlayers().contains(Bukkit.getServer().getPlayer(args[1]))) {
                        sender.sendMessage(lang.getText("messages.prefix") + "§cPlayer is not online!");
                        return true;
                    }
                    sender.sendMessage(lang.getText("messages.prefix") + "§agiven §2" + args[1] + "§a a random head");
                    Bukkit.getServer().getPlayer(args[1]).getInventory().addItem(Head.removeLore(h.getHead(false, 0, false, false)));
                    return true;
                }
                // Reached when the sender lacks headdb.admin, with two or with more arguments;
                // nothing is sent.
                return true;
            } else if (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("g")) {
                if (sender.hasPermission("headdb.admin")) {
                    // args[1] is the head ID or name; underscores become spaces before the lookup,
                    // so Red_Apple is looked up as Red Apple.
                    String id = args[1];
                    Head request;
                    // The amount defaults to 1; a non-numeric third argument shows the usage and
                    // stops, and a parsed number goes to setAmount unchanged.
                    int amount = 1;
                    if (args.length >= 3) {
                        try {
                            amount = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage("§4Error: §c/hdb give [ID/name] [amount] [player]");
                            return true;
                        }
                    }


                    // A player sender gets the head unless a fourth argument names a target or @a;
                    // the head is resolved before any target is checked.
                    if (sender instanceof Player) {
                        Player p = (Player) sender;
                        request = hdbm.getHead(id.replace("_", " "));
                        if (request == null) {
                            sender.sendMessage(lang.getText("messages.prefix") + "§cInvalid head!");
                            return true;
                        }

                        if (args.length >= 4) {
                            // One stack is built with the amount, then passed through removeLore
                            // for each target.
                            ItemStack stack = request.getHead(false, 0, false, false);
                            stack.setAmount(amount);
                            if (args[3].equalsIgnoreCase("@a")) {
                                for (Player pl : Bukkit.getOnlinePlayers()) {
                                    pl.getInventory().addItem(Head.removeLore(stack));
                                }
                                sender.sendMessage(lang.getText("messages.prefix") + "§agiven §2everyone §a" + amount + "x §2" + request.name);
                            } else {
                                if (!Bukkit.getServer().getOnlinePlayers().contains(Bukkit.getServer().getPlayer(args[3]))) {
                                    sender.sendMessage(lang.getText("messages.prefix") + "§cPlayer is not online!");
                                    return true;
                                }
                                Bukkit.getServer().getPlayer(args[3]).getInventory().addItem(Head.removeLore(stack));
                                sender.sendMessage(lang.getText("messages.prefix") + "§agiven §2" + args[3] + " §a" + amount + "x §2" + request.name);
                            }
                        } else {
                            ItemStack stack = request.getHead(false, 0, false, false);
                            stack.setAmount(amount);
                            p.getInventory().addItem(Head.removeLore(stack));
                            sender.sendMessage(lang.getText("messages.prefix") + "§agiven §2yourself §a" + amount + "x §2" + request.name);
                        }
                    } else {
                        // The console must name a target in args[3]; here the target is checked
                        // before the head lookup, and the replies use no colour codes apart from
                        // the prefix.
                        if (args.length >= 4) {
                            if (!Bukkit.getServer().getOnlinePlayers().contains(Bukkit.getServer().getPlayer(args[3]))) {
                                sender.sendMessage("Player is not online!");
                                return true;
                            }
                            request = hdbm.getHead(id.replace("_", " "));
                            if (request == null) {
                                sender.sendMessage("Invalid head!");
                                return true;
                            }
                            ItemStack stack = request.getHead(false, 0, false, false);
                            stack.setAmount(amount);
                            Bukkit.getServer().getPlayer(args[3]).getInventory().addItem(Head.removeLore(stack));
                            sender.sendMessage(lang.getText("messages.prefix") + "given " + args[3] + " " + amount + "x " + request.name);
                        } else {
                            sender.sendMessage("§4Error: §c/hdb give [ID/name] [amount] [player]");
                        }
                    }
                    return true;
                }
                // A give without headdb.admin gets the basic usage text and then reaches the final
                // return true.
                sender.sendMessage("§4Error: §c/hdb search§7|§cinfo");
            } else if (args[0].equalsIgnoreCase("open") || args[0].equalsIgnoreCase("o")) {
                if (sender.hasPermission("headdb.admin")) {
                    // A command block using @p targets the player nearest to it; any other sender,
                    // or a command block naming a player, treats args[1] as a player name.
                    if (sender instanceof BlockCommandSender && args[1].equalsIgnoreCase("@p")) {
                        BlockCommandSender ps = (BlockCommandSender) sender;
                        // Offset by 0.5 on each axis so distance is measured from the block's
                        // centre, not its corner.
                        Location loc = ps.getBlock().getLocation().add(0.5, 0.5, 0.5);

                        // Pick the online player nearest to the command block, in its world
                        Player closest = null;
                        double distance = Double.MAX_VALUE;
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            // Players in other worlds are skipped; the distance is recomputed on
                            // each new best, so the smallest one found is kept.
                            if (player.getWorld() == loc.getWorld() && player.getLocation().distance(loc) < distance) {
                                closest = player;
                                distance = player.getLocation().distance(loc);
                            }
                        }
                        // With no player in the block's world, closest stays null.
                        if (closest == null) {
                            sender.sendMessage(lang.getText("messages.prefix") + "§cPlayer is not online!");
                            return true;
                        }
                        if (args.length == 2) {
                            hdbm.openMainInventory(closest);
                            return true;
                        }
                        // Arguments from index 2 on form the category or search text, joined the
                        // same way as for random.
                        String search = "";
                        int i = 0;
                        for (String s : args) {
                            if (i > 1) {
                                search += s + " ";
                            }
                            i++;
                        }
                        search = search.substring(0, search.length() - 1);

                        // A category matches on its display name or its enum constant name, both
                        // ignoring case, and opens at page 1; with no match the text is searched
                        // instead, also at page 1.
                        for (Category cat : hdbm.categories) {
                            if (cat.name.equalsIgnoreCase(search) || cat.cat.name().equalsIgnoreCase(search)) {
                                hdbm.openInventory(cat.cat, 1, closest);
                                return true;
                            }
                        }
                        hdbm.openSearchInventory(search, 1, closest);

                    } else if (Bukkit.getServer().getOnlinePlayers().contains(Bukkit.getServer().getPlayer(args[1]))) {
                        if (args.length == 2) {
                            hdbm.openMainInventory(Bukkit.getServer().getPlayer(args[1]));
                            return true;
                        }
                        String search = "";
                        int i = 0;
                        for (String s : args) {
                            if (i > 1) {
                                search += s + " ";
                            }
                            i++;
                        }
                        search = search.substring(0, search.length() - 1);

                        for (Category cat : hdbm.categories) {
                            if (cat.name.equalsIgnoreCase(search) || cat.cat.name().equalsIgnoreCase(search)) {
                                hdbm.openInventory(cat.cat, 1, Bukkit.getServer().getPlayer(args[1]));
                                return true;
                            }
                        }
                        hdbm.openSearchInventory(search, 1, Bukkit.getServer().getPlayer(args[1]));
                    } else {
                        sender.sendMessage(lang.getText("messages.prefix") + "§cPlayer is not online!");
                    }

                }
                // Without headdb.admin, open ends here with no message.
                return true;
            } else if (args[0].equalsIgnoreCase("search") || args[0].equalsIgnoreCase("s")) {
                // A non-player cannot open menus, so only a usage line is logged.
                if (!(sender instanceof Player)) {
                    main.getLogger().info("Error: /hdb reload|open|update|give|random");
                } else {
                    // Every argument after search is joined with single spaces: /hdb search red
                    // apple searches for "red apple".
                    String search = "";
                    int i = 0;
                    for (String s : args) {
                        if (i > 0) {
                            search += s + " ";
                        }
                        i++;
                    }
                    search = search.substring(0, search.length() - 1);

                    Category category = null;
                    // Compares the enum's lower-cased toString with the lower-cased search text;
                    // the loop does not stop early, so the last matching category is kept.
                    for (Category cat : hdbm.categories) {
                        if (cat.cat.toString().toLowerCase().equals(search.toLowerCase())) {
                            category = cat;
                        }
                    }
                    if (category == null) {
                        hdbm.openSearchInventory(search, 1, (Player) sender);
                        return true;
                    }
                    // A category holding no heads falls back to a text search instead of an empty
                    // menu.
                    if (category.getSize() == 0) {
                        hdbm.openSearchInventory(search, 1, (Player) sender);
                        return true;
                    }
                    hdbm.openInventory(category.cat, 1, (Player) sender);
                }
                return true;
            }
        }


        // Reached by cases not handled above, such as heads with two or more arguments, an unknown
        // subcommand with two or more arguments, or a give without headdb.admin.
        return true;
    }
}
