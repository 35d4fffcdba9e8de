// Stand-in server (not Bukkit API): the console, which may do everything; what it is sent goes to
// the server log.
package org.bukkit.craftbukkit.v1_12_R1.command;

import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;

public class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final Logger logger;

    public CraftConsoleCommandSender(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void sendMessage(String message) {
        logger.info(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
