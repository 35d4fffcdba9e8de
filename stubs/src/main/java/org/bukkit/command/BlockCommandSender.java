// Stand-in for the Bukkit 1.12 API (org.bukkit.command.BlockCommandSender): a declaration.
package org.bukkit.command;

import org.bukkit.block.Block;

public interface BlockCommandSender extends CommandSender {
    Block getBlock();
}
