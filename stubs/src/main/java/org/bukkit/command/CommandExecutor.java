// Stand-in for the Bukkit 1.12 API (org.bukkit.command.CommandExecutor): a declaration.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
