// Stand-in for the Bukkit 1.12 API (org.bukkit.command.CommandSender): a declaration.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean isOp();

    boolean hasPermission(String name);
}
