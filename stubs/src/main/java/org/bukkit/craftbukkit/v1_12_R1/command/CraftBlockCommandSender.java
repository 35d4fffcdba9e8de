// Stand-in server (not Bukkit API): a command block at a location, which may do everything.
package org.bukkit.craftbukkit.v1_12_R1.command;

import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.BlockCommandSender;

public class CraftBlockCommandSender implements BlockCommandSender {
    private final Logger logger;
    private final Location location;

    public CraftBlockCommandSender(Logger logger, Location location) {
        this.logger = logger;
        this.location = location;
    }

    @Override
    public Block getBlock() {
        return new Block() {
            @Override
            public Location getLocation() {
                return location.clone();
            }
        };
    }

    @Override
    public void sendMessage(String message) {
        logger.info("[@] " + message);
    }

    @Override
    public String getName() {
        return "@";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        // Every permission is granted, even one whose default is false, which Bukkit's permission
        // handling would deny to an op.
        return true;
    }
}
