package me.syrolor.hdb.api;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread once the head database has been loaded.
 */
public class DatabaseLoadEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private int amount;

    public DatabaseLoadEvent(int amount) {
        this.amount = amount;
    }

    /**
     * The number of heads loaded.
     */
    public int getAmount() {
        return amount;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
