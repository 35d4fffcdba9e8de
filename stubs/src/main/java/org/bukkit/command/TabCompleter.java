// Stand-in for the Bukkit 1.12 API (org.bukkit.command.TabCompleter): a declaration.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
