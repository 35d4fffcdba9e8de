/*
 * Suggests subcommand names from three fixed lists, chosen by sender type and permission.
 */
package me.syrolor.hdb.command;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TabCompleter implements org.bukkit.command.TabCompleter {
    /**
     * Suggested to non-player senders.
     */
    List<String> tabConsole = Arrays.asList("reload", "open", "give", "random");
    List<String> tabAdmin = Arrays.asList("search", "info", "open", "reload", "give", "random", "base64");
    List<String> tabPlayer = Arrays.asList("search", "info");

    /**
     * Players without headdb.open or headdb.admin get an empty list. Non-players get tabConsole at
     * every argument position. Players get tabAdmin or tabPlayer for the first argument only, and
     * an empty list after it. The chosen list is returned whole, not filtered by what has been
     * typed.
     */
    public List<String> onTabComplete(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (!player.hasPermission("headdb.open") && !player.hasPermission("headdb.admin")) {
                return Lists.newArrayList();
            }
        }

        if (!(sender instanceof Player)) {
            return tabConsole;

        } else {
            if (args.length == 0 || args.length == 1) {
                if (sender.hasPermission("headdb.admin")) {
                    return tabAdmin;
                } else {
                    return tabPlayer;
                }
            }
        }
        return Lists.newArrayList();
    }
}
