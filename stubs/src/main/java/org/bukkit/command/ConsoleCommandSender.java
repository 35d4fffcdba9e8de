// Stand-in for the Bukkit 1.12 API (org.bukkit.command.ConsoleCommandSender): a declaration.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
